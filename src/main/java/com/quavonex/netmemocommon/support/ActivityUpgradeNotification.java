/*
 * Shows the what's-new screen for the running app flavour and records that it has been shown.
 * onCreate picks a layout by package name. The base package gets showNetmemoNotification with an
 * upgrade link, the three pro packages get showNetmemoPlusNotification with the installed version
 * in its header, and any other package gets no content view. The shown flag is stored under
 * notificationHasBeenShown_270 in the upgradenotificationflag preferences. The exit and upgrade
 * listeners and checkUpgradeNotification set it through markNotificationShown.
 */
package com.quavonex.netmemocommon.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavonex.netmemocommon.LayoutRes;
import com.quavonex.netmemocommon.ViewIds;

public class ActivityUpgradeNotification extends Activity 
{
	/**
	 * Fills four text sections, leaving the fourth blank, and wires the upgrade button to
	 * UpgradeLinkClickListener and the exit button to UpgradeExitClickListener.
	 */
	private void showNetmemoNotification()
	{
		setContentView(LayoutRes.layout_upgrade_notification_netmemo);
		
	   	TextView text=(TextView)findViewById(ViewIds.layout_upgrade_notification_section1);
	    text.setText("What's new? Several stability improvements in Netmemo. Netmemo+, however, has a couple of cool new features, have a look below.");

	   	text=(TextView)findViewById(ViewIds.layout_upgrade_notification_section2);
	    text.setText("Create an unlimited number of Netmemo shortcuts on your home screen, one for each destination address you need.");

	   	text=(TextView)findViewById(ViewIds.layout_upgrade_notification_section3);
	    text.setText("Upload recordings directly into your Dropbox.");	
	   	
	   	text=(TextView)findViewById(ViewIds.layout_upgrade_notification_section4);
	   	text.setText("");
	    
	   	ScrollView scrollview=(ScrollView)findViewById(ViewIds.layout_upgrade_notification_netmemo_scrollview);
	   	// invalidate asks the scroll view to redraw with the new section text.
	   	scrollview.invalidate();
	    
	    Button early_upgrade=(Button)findViewById(ViewIds.layout_upgrade_notification_upgrade_button);
	    early_upgrade.setOnClickListener(new UpgradeLinkClickListener(this));
	    
	    Button exitButton=(Button)findViewById(ViewIds.layout_upgrade_notification_exitbutton);
	    exitButton.setOnClickListener(new UpgradeExitClickListener(this));
	    
	}
	

	/**
	 * Static so the listeners and checkUpgradeNotification can call it with any Context; commit
	 * writes synchronously, and writing true again changes nothing.
	 */
	public static void markNotificationShown(Context context)
	{
	    SharedPreferences app_state=context.getSharedPreferences("upgradenotificationflag", Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit=app_state.edit();
	    
	    edit.putBoolean("notificationHasBeenShown_270", true);
	    edit.commit();	
	}

	
	/**
	 * Uses the same four sections as showNetmemoNotification but with the Plus layout, no upgrade
	 * button, a filled fourth section and a version suffix in the header.
	 */
	private void showNetmemoPlusNotification()
	{
		setContentView(LayoutRes.layout_upgrade_notification_netmemo_plus);

		
		// Get current version
		
		String version="";
		// If the package info lookup throws, the header has no suffix; with a versionName of 1.2
		// it reads "This update (1.2) brings you two new features:".
		try
		{
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			version=" ("+pinfo.versionName+")";
		}
		catch(Exception e)
		{
		}
		
		
	   	TextView text=(TextView)findViewById(ViewIds.layout_upgrade_notification_section1);
	    text.setText("This update"+version+" brings you two new features:");

	   	text=(TextView)findViewById(ViewIds.layout_upgrade_notification_section2);
	    text.setText("Create an unlimited number of Netmemo shortcuts on your home screen, one for each destination address you need.");

	   	text=(TextView)findViewById(ViewIds.layout_upgrade_notification_section3);
	    text.setText("Upload recordings directly into your Dropbox.");	
	   	
	   	text=(TextView)findViewById(ViewIds.layout_upgrade_notification_section4);
	   	text.setText("To create home screen shorcuts, do as you normally do when adding a widget/shortcut on your version of Android OS. You can link Netmemo to your Dropbox in Preferences.");

	    
	   	ScrollView scrollview=(ScrollView)findViewById(ViewIds.layout_upgrade_notification_netmemoplus_scrollview);
	   	scrollview.invalidate();

	    Button exitButton=(Button)findViewById(ViewIds.layout_upgrade_notification_exitbutton);
	    exitButton.setOnClickListener(new UpgradePlusExitClickListener(this));
	}
	
	
	/**
	 * For the base package, sets the flag only when it is not yet set. For the three pro packages,
	 * sets it on every call. Other packages are left alone. upgradeNotif is never reassigned, so
	 * the method returns false in every case.
	 */
	public static boolean checkUpgradeNotification(Context context)
	{
		boolean upgradeNotif=false;

		String packageName=context.getPackageName();

	    SharedPreferences app_state=context.getSharedPreferences("upgradenotificationflag", Context.MODE_PRIVATE);
	    boolean hasBeenShown=app_state.getBoolean("notificationHasBeenShown_270", false);
		 	    
		// compareTo returning 0 means the package name matches exactly.
		if(packageName.compareTo("com.quavonex.netmemo")==0)
		{
			if(!hasBeenShown)
			{
				markNotificationShown(context);
			}
		}
		else if(packageName.compareTo("com.quavonex.netmemopro")==0 || packageName.compareTo("com.quavonex.netmemoprored")==0 || packageName.compareTo("com.quavonex.netmemoproblue")==0)
		{
			markNotificationShown(context);
		}

		
		return upgradeNotif;
	}
	
	@Override
	public void finish()
	{
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String packageName=this.getPackageName();

		
		if(packageName.compareTo("com.quavonex.netmemo")==0)
		{
			showNetmemoNotification();
		}
		else if(packageName.compareTo("com.quavonex.netmemopro")==0 || packageName.compareTo("com.quavonex.netmemoprored")==0 || packageName.compareTo("com.quavonex.netmemoproblue")==0)
		{
			showNetmemoPlusNotification();
		}
	}

	/**
	 * Finishes whenever the screen loses the foreground, so the notice does not come back when the
	 * user returns.
	 */
	@Override
	protected void onPause()
	{
		this.finish();
		
		super.onPause();
	}
	
}
