/*
 * Hosts the preference screen loaded from the prefs XML resource, locked to portrait, and attaches
 * click or change listeners to preferences found by key. Each lookup sits in its own try block, so
 * a missing key or a failed setup skips only that preference. The package-visible final methods
 * are the actions those listeners call: opening links, opening the Dropbox authenticator, clearing
 * the send queue, and showing the privacy and upgrade dialogs. Leaving the screen starts
 * NetMemoService and finishes the activity, and a Flurry session runs from onStart to onStop.
 */
package com.quavonex.netmemocommon.support;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.quavonex.netmemocommon.NetMemoService;
import com.quavonex.netmemocommon.StringRes;
import com.quavonex.netmemocommon.XmlRes;
import com.quavonex.netmemocommon.utils.DropboxHelper;
import com.quavonex.netmemocommon.utils.MemoQueue;

import java.util.HashMap;
import java.util.Map;

public class Prefs extends PreferenceActivity
{
	/**
	 * onCreate reads its link state to choose the summary of the Dropbox authorization button.
	 */
	DropboxHelper dropboxLinker;


	/**
	 * Opens a link given by its string id, as the main screen opens the upgrade page.
	 */
	final void openLink(int urlId)
	{
		Intent i=new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getString(urlId)));
		startActivity(i);
	}

	/**
	 * Starts ActivityDropboxAuthenticator, which restores any stored token and shows the current
	 * link state.
	 */
	final void openDropboxAuth()
	{
		Intent intent=new Intent(getBaseContext(),ActivityDropboxAuthenticator.class);
		startActivity(intent);
	}

	/**
	 * Counts the queue before and after clearing it to report how many memos were removed, then
	 * starts NetMemoService, shows a toast and logs a Flurry event.
	 */
	final void clearSendQueue()
	{
		int countBefore,countAfter;

    	MemoQueue q=new MemoQueue(this);

    	countBefore=q.count();
    	q.clear();
    	countAfter=q.count();
    		    	
        Intent intent = new Intent(this, NetMemoService.class);
        startService(intent);

		int deleted=0;
		String message;

		// A negative difference leaves deleted at 0. Example: 3 before and 0 after gives "Deleted
		// 3 memos from queue", a difference of 1 gives the singular message, and 0 gives "No memos
		// to delete.".
		if((countBefore-countAfter)>=0)
		{
			deleted=(countBefore-countAfter);
		}

		
        if(deleted>0)
        {
        	if(deleted>1)
        	{
        		message="Deleted "+deleted+" memos from queue";
        	}
        	else
        	{
        		message="Deleted 1 memo from queue";
        	}
        }
        else
        {
        	message="No memos to delete.";
        }

        Toast.makeText(this, message,Toast.LENGTH_LONG).show();


		// Logs the deleted count, including 0, as a string parameter of the clear-queue event.
		Map<String, String> args = new HashMap<String, String>();
		args.put("Number of files deleted",String.valueOf(deleted));
		FlurryAgent.onEvent(this.getString(StringRes.flurry_event_id_clear_send_queue_clicked), args);
	}

	/**
	 * Shows a dialog whose single button is handled by PrivacyOkListener, and logs a view event
	 * each time the dialog opens.
	 */
	final void showPrivacyPolicy()
	{
    	AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
	    builder1.setTitle("Netmemo Privacy Policy");
		builder1.setMessage("A Gmail username & password is needed by Netmemo in order to send your recordings without your interaction.\n\nThis data is stored securely on your device where only Netmemo can access it. It is solely used for communication between your local copy of Netmemo and Google's mail servers, and is never communicated back to the developers of Netmemo in any way, shape or form.\n\nNOTE: You can use any active Gmail account you have access to, it does not have to be your primary account or the one used to register your android device.");
		builder1.setNeutralButton("Ok",new PrivacyOkListener(this));
		AlertDialog privacypolicydialog = builder1.create();
		privacypolicydialog.show();

		FlurryAgent.onEvent(this.getString(StringRes.flurry_event_id_privacy_policy_viewed));
	}

	/**
	 * The negative button offers to try the upgrade and the positive button postpones it;
	 * TryUpgradeClickListener and MaybeLaterClickListener handle them.
	 */
	final void showUpgradeDialog()
	{
    	AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
	    builder1.setTitle("Why upgrade to Netmemo+?");
		builder1.setMessage(StringRes.why_upgrade_message);
		builder1.setNegativeButton("Try Netmemo+",new TryUpgradeClickListener(this));
		builder1.setPositiveButton("Maybe later",new MaybeLaterClickListener(this));
		AlertDialog upgrade_dialog=builder1.create();
		upgrade_dialog.show();
	}

	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(XmlRes.prefs);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
		// Built before the Dropbox authorization section below, which reads isLinked from it.
		dropboxLinker = new DropboxHelper(this);

//------------------- UPGRADE -------------
        
		try
        {
			// findPreference returns null for a key absent from the XML; the resulting
			// NullPointerException is swallowed by the empty catch, and the screen goes on without
			// that handler.
			Preference upgrade_b=findPreference("upgrade_pref_button_in_about_section");
        	upgrade_b.setOnPreferenceClickListener(new UpgradeAboutClickListener(this));                	

        }catch(Exception e){}

        
		try
        {
			Preference intro_video=findPreference("intro_video_pref_button_in_about_section");
			intro_video.setOnPreferenceClickListener(new IntroVideoPrefListener(this));                	

        }catch(Exception e){}

        
 //------------------- SEND TO DROPBOX --------------       
           
        try
        {
            // The cast throws if send_to_dropbox is not a CheckBoxPreference; the catch then
            // leaves it without a change listener.
            CheckBoxPreference dropboxbutton = (CheckBoxPreference)findPreference("send_to_dropbox");
            dropboxbutton.setOnPreferenceChangeListener(new SendToDropboxChangeListener(this));

        }catch(Exception e){}

 //------------------ Dropbox authorization button ----------
        
        try
        {
        	Preference dropb_button=findPreference("dropbox_authorization_button");
        	
        	boolean isLinked;
        	// A disabled button keeps its XML summary. An enabled one shows the live link state,
        	// and an isLinked failure leaves the summary unchanged. The click listener is attached
        	// in either case.
        	if(dropb_button.isEnabled())
        	{
			    try
    			{
				    isLinked=dropboxLinker.isLinked();
				    if(isLinked)
				    {
				    	dropb_button.setSummary("Link to Dropbox has been established");
					}
				    else
				    {
						dropb_button.setSummary("Click here to establish link to Dropbox");
					}
    			}
    			catch(Exception e)
    			{
    			}
		    }
			dropb_button.setOnPreferenceClickListener(new DropboxAuthPrefListener(this));

        	
        	
        }catch(Exception e){}

        
        
//------------------ CLEAR QUEUE ---------
        
        try
        {
			Preference queueclear_b=findPreference("clear_queue_button");
			queueclear_b.setOnPreferenceClickListener(new ClearQueuePrefListener(this));                	

        }catch(Exception e){}


//------------------- SHARE WITH FRIENDS --------
        
        
        try
        {
			Preference share=findPreference("prefs_button_share_in_about_section");
			share.setOnPreferenceClickListener(new SharePrefListener(this));                	

        }catch(Exception e){}

        
//------------------ PRIVACY INFO -----------
        
        try
        {
			Preference privacy_info=findPreference("prefs_button_privacy_info");
			privacy_info.setOnPreferenceClickListener(new PrivacyInfoPrefListener(this));                	

        }catch(Exception e){}

//------------------ VERSION INFO ------------
        
        try
        {
			Preference versionButton=findPreference("prefs_key_about");

			
			// Example: a versionName of 1.2 shows "v.1.2"; if the package lookup throws, the about
			// entry keeps its XML summary.
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionButton.setSummary("v."+pinfo.versionName);


        }catch(Exception e){}

//-------------- WHY UPGRADE --------------
        
        try
        {
			Preference why_upgrade=findPreference("why_upgrade_pref_button_in_about_section");
			why_upgrade.setOnPreferenceClickListener(new WhyUpgradePrefListener(this));                	

        }catch(Exception e){}

//---------------- SHOW SHORTCUT TUTORIAL ------------
        
        try
        {
			Preference shortcut_tutorial=findPreference("prefs_button_show_shortcut_tutorial");
			shortcut_tutorial.setOnPreferenceClickListener(new ShortcutTutorialPrefListener(this));                	

        }catch(Exception e){}

        
//---------------- RATE NETMEMO -----------------
        try
        {
			Preference rate_netmemo=findPreference("prefs_button_rate_netmemo");
			rate_netmemo.setOnPreferenceClickListener(new RateNetmemoPrefListener(this));                	

        }catch(Exception e){}

//--------------- CONTACT ----------------
        
        try
        {
			Preference contact=findPreference("prefs_button_contact");
			contact.setOnPreferenceClickListener(new ContactPrefListener(this));                	

        }catch(Exception e){}

    }

    
    /**
     * Each time the screen is left, it starts NetMemoService and finishes, so the next visit
     * rebuilds the screen through onCreate.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        
        Intent intent = new Intent(this, NetMemoService.class);
        startService(intent);

        this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Flurry metrics
        FlurryAgent.onStartSession(this, this.getString(StringRes.flurry_id));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Flurry metrics
        FlurryAgent.onEndSession(this);
    }

}
