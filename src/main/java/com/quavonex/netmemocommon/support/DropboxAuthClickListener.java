/*
 * Toggles the Dropbox link from the authenticator screen's button: it unlinks when linked and
 * otherwise starts the SDK's authentication.
 */
package com.quavonex.netmemocommon.support;

import android.view.View;

import com.dropbox.client2.android.AndroidAuthSession;

class DropboxAuthClickListener implements View.OnClickListener 
{
	final ActivityDropboxAuthenticator authenticator;

	DropboxAuthClickListener(ActivityDropboxAuthenticator authenticator)
	{
		this.authenticator=authenticator;
	}

	@Override
	public void onClick(View v)
	{
		// linked holds the state last shown by updateLinkView; authentication completes in
		// ActivityDropboxAuthenticator.onResume when the user returns.
		if (authenticator.linked)
		{
			authenticator.unlinkDropbox();
		}
		else
		{
			((AndroidAuthSession) authenticator.dropboxApi.getSession()).startAuthentication(authenticator);
		}
	}
    
}
