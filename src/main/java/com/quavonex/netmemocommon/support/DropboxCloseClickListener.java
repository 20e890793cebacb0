/*
 * Closes the Dropbox authenticator screen when its close button is clicked, whatever the link
 * state.
 */
package com.quavonex.netmemocommon.support;

import android.view.View;

class DropboxCloseClickListener implements View.OnClickListener
{
	final ActivityDropboxAuthenticator authenticator;

	DropboxCloseClickListener(ActivityDropboxAuthenticator authenticator)
	{
		this.authenticator=authenticator;
	}
	
	@Override
	public void onClick(View v) 
	{
			authenticator.finish();	
	}

}
