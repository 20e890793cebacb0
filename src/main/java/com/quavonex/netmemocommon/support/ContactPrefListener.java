package com.quavonex.netmemocommon.support;

import android.content.Intent;
import android.os.Build;
import android.preference.Preference;

/**
 * Contact entry: opens the feedback e-mail, built as on the main screen, with the device info
 * below the space left for the message.
 */
class ContactPrefListener implements Preference.OnPreferenceClickListener
{
	final Prefs prefs;

	ContactPrefListener(Prefs prefs)
	{
		this.prefs=prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Netmemo feedback");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, buildDeviceInfo());
		emailIntent.setType("multipart/mixed");
		prefs.startActivity(emailIntent);
		return true;
	}

	private String buildDeviceInfo()
	{
		String result;
		result = "\n\n\n";

		try {
			result = result + "Netmemo version: " + prefs.getPackageManager().getPackageInfo(prefs.getPackageName(), 0).versionName + "\n";
			result = result + "Netmemo type: [" + prefs.getPackageName() + "]" + "\n";
		} catch (Exception e) {} // Do nothing

		result = result + "Model: " + Build.MODEL + "\n";
		result = result + "Brand: " + Build.BRAND + "\n";
		result = result + "Manufacturer: " + Build.MANUFACTURER + "\n";
		result = result + "CPU: " + Build.CPU_ABI + "\n";
		result = result + "Board: " + Build.BOARD;

		return result;
	}
}
