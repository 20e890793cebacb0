/*
 * Shows a screen that links or unlinks the app with a Dropbox account through the Dropbox Android
 * SDK, and keeps the access token pair in private shared preferences. onCreate reads the app key
 * and secret from string resources, checks the setup, builds a session from any stored token, and
 * wires the link button to DropboxAuthClickListener and the close button to
 * DropboxCloseClickListener. Linking starts the SDK's authentication in another activity. When the
 * user returns, onResume finishes authentication, saves the token and refreshes the view. The
 * linked field mirrors what updateLinkView last showed, and it decides whether a click links or
 * unlinks.
 */
package com.quavonex.netmemocommon.support;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dropbox.client2.session.TokenPair;
import com.quavonex.netmemocommon.StringRes;
import com.quavonex.netmemocommon.ViewIds;
import com.quavonex.netmemocommon.LayoutRes;

public class ActivityDropboxAuthenticator extends Activity 
{
    /**
     * Limits the session to the app's own folder; buildSession passes it to each session it
     * creates.
     */
    final static private Session.AccessType accessType = Session.AccessType.APP_FOLDER;

    /**
     * Package-visible so DropboxAuthClickListener can reach the session; assigned once in
     * onCreate.
     */
    DropboxAPI dropboxApi;

    private String appKey;
    private String appSecret;

    private Button dropboxButton;
    private Button closeButton;

    
	/**
	 * DropboxAuthClickListener reads this to choose between unlinking and starting authentication;
	 * only updateLinkView writes it.
	 */
	boolean linked=false;

	
	
	  /**
	   * Order matters: the SDK session drops its token, then the stored pair is wiped so
	   * buildSession cannot restore it on the next start, then the view switches to the unlinked
	   * text and linked becomes false.
	   */
	  final void unlinkDropbox()
	    {
	        ((AndroidAuthSession) dropboxApi.getSession()).unlink();
	        clearAccessToken();
	        updateLinkView(false);
	    }

	    
	    private void showToast(String msg) 
	    {
	        Toast error = Toast.makeText(this, msg, Toast.LENGTH_LONG);
	        error.show();
	    }

	    /**
	     * Stores the pair under ACCESS_KEY and ACCESS_SECRET in the dropbox_prefs file that
	     * loadAccessToken and clearAccessToken also use; commit writes synchronously.
	     */
	    private void saveAccessToken(String accessKey, String accessSecret)
	    {
	        SharedPreferences prefs = getSharedPreferences("dropbox_prefs", MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putString("ACCESS_KEY", accessKey);
	        editor.putString("ACCESS_SECRET", accessSecret);
	        editor.commit();
	    }

	    /**
	     * Sets the linked field and swaps the button labels and description text; the description
	     * embeds the app name and Dropbox folder name from string resources.
	     */
	    private void updateLinkView(boolean linked)
	    {
	    	this.linked=linked;
	    	
	    	TextView descriptionView = (TextView)findViewById(ViewIds.textview_description);
	    	
	    	if(linked)
	    	{
	    		dropboxButton.setText("Unlink from Dropbox");
		    	
	    		descriptionView.setText("Netmemo is connected to your Dropbox!\n\n"+getString(StringRes.app_name)+" can now upload files into a folder named '"+getString(StringRes.dropbox_folder_name)+"', usually located in the 'Apps' folder in your Dropbox root.\n\nClick 'Unlink' if you wish to revoke this access.\n ");
	    		
	    		closeButton.setText("Continue");
	    	}
	    	else
	    	{
	    		dropboxButton.setText("Link with Dropbox");
	    	
	    		closeButton.setText("Not now");
	    		
	    		descriptionView.setText(getString(StringRes.app_name)+" is not connected to your Dropbox!\n\nTo allow "+getString(StringRes.app_name)+" to upload files into a folder named '"+getString(StringRes.dropbox_folder_name)+"' in your Dropbox, click 'Link' below.\n ");
	    	}
	    }

	    /**
	     * Returns {key, secret} only when both values are stored; if either is missing it returns
	     * null, so a half-written pair counts as no token.
	     */
	    private String[] loadAccessToken()
	    {
	        SharedPreferences prefs = getSharedPreferences("dropbox_prefs", MODE_PRIVATE);
	        String key = prefs.getString("ACCESS_KEY", null);
	        String secret = prefs.getString("ACCESS_SECRET", null);
	        if (key != null && secret != null)
	        {
	        	String[] ret = new String[2];
	        	ret[0] = key;
	        	ret[1] = secret;
	        	return ret;
	        }
	        else
	        {
	        	return null;
	        }
	    }

	    /**
	     * Clears every entry in dropbox_prefs, not only the two token keys.
	     */
	    private void clearAccessToken()
	    {
	        SharedPreferences prefs = getSharedPreferences("dropbox_prefs", MODE_PRIVATE);
	        SharedPreferences.Editor edit=prefs.edit();
	        edit.clear();
	        edit.commit();
	    }

	    
	    /**
	     * With a stored token the session starts already linked; without one it needs
	     * startAuthentication before it is linked.
	     */
	    private AndroidAuthSession buildSession() 
	    {
	        AppKeyPair appKeyPair = new AppKeyPair(appKey, appSecret);
	        AndroidAuthSession session;

	        String[] stored = loadAccessToken();
	        if (stored != null) 
	        {
	            AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
	            session = new AndroidAuthSession(appKeyPair, accessType, accessToken);
	        } 
	        else 
	        {
	            session = new AndroidAuthSession(appKeyPair, accessType);
	        }

	        return session;
	    }

	    /**
	     * Finishes the activity with a toast in two cases: the key or secret begins with "CHANGE",
	     * or no installed activity handles a db-<appKey>:// URI, which the SDK's AuthActivity must
	     * declare in the manifest to receive the callback.
	     */
	    private void verifySetup()
	    {

	        if ((this.appKey).startsWith("CHANGE") || (this.appSecret).startsWith("CHANGE"))
	        {
	            showToast("You must apply for an app key and secret from developers.dropbox.com, and add them to the DBRoulette ap before trying it.");
	            finish();
	            return;
	        }

	        String scheme = "db-" + this.appKey;
	        String uri = scheme + "://1/test";
	        Intent testIntent = new Intent(Intent.ACTION_VIEW);
	        testIntent.setData(Uri.parse(uri));
	        PackageManager pm = getPackageManager();
	        if (0 == pm.queryIntentActivities(testIntent, 0).size())
	        {
	            showToast("URL scheme in your app's " +
	                    "manifest is not set up correctly. You should have a " +
	                    "com.dropbox.client2.android.AuthActivity with the " +
	                    "scheme: " + scheme);
	            finish();
	        }
	    }

	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);

	        // verifySetup and buildSession read these fields, so they must be set before either
	        // call.
	        appKey=this.getString(StringRes.dropb_app_k);
	        appSecret=this.getString(StringRes.dropb_app_s);

			setContentView(LayoutRes.layout_dropbox_authentication);

	        verifySetup();

	        AndroidAuthSession session = buildSession();
	        dropboxApi = new DropboxAPI(session);

	        dropboxButton=(Button)findViewById(ViewIds.button_dropbox);
	        dropboxButton.setOnClickListener(new DropboxAuthClickListener(this));

	        
	        closeButton = (Button)findViewById(ViewIds.button_close_dropbox_authentication);
	        

	    	// Sets the close label from the session's link state; if isLinked throws, the label is
	    	// left as the layout defines it until updateLinkView below sets it.
	    	boolean isLinked;
	    	try
			{
	    		isLinked=((AndroidAuthSession) dropboxApi.getSession()).isLinked();

	    		if(isLinked)
	    		{
	    			closeButton.setText("Continue");
				}
	    		else
	    		{
	    	  		closeButton.setText("Not now");
	    		}
			}
			catch(Exception e)
			{
			}
	        
	        
	      closeButton.setOnClickListener(new DropboxCloseClickListener(this));
	        
			// On any exception the view falls back to the unlinked state, so the next click starts
			// authentication.
			try
			{
				this.updateLinkView(((AndroidAuthSession) dropboxApi.getSession()).isLinked());
			}
			catch(Exception e)
			{
				this.updateLinkView(false);
			}
	    }

	    /**
	     * Runs on first start and again on return from the SDK's authentication activity;
	     * authenticationSuccessful reports whether the SDK received an approval.
	     */
	    @Override
	    protected void onResume() 
	    {
	        super.onResume();

	        AndroidAuthSession session = (AndroidAuthSession) dropboxApi.getSession();

	        if (session.authenticationSuccessful()) 
	        {
	            try {
	                
	                // finishAuthentication can throw IllegalStateException, which is caught below
	                // and shown as a toast; the token is saved only after it succeeds, so
	                // buildSession can restore the link on a later start.
	                session.finishAuthentication();

	                TokenPair tokens = session.getAccessTokenPair();
	                this.saveAccessToken(tokens.key, tokens.secret);

	                this.updateLinkView(true);

	            }
	            catch (IllegalStateException e) 
	            {
	                this.showToast("Couldn't authenticate with Dropbox:" + e.getLocalizedMessage());
	            }

			    // Refreshes the close label from the session; this runs only inside the
			    // successful-authentication branch.
			    boolean isLinked;
				try
				{
					isLinked=session.isLinked();
		            if(isLinked)
		            {
						closeButton.setText("Continue");
					}
		            else
		            {
		           		closeButton.setText("Not now");
					}
				}
				catch(Exception e)
				{
				}

			}
	    }


}
