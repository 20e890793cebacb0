/*
 * Finishes the error dialog activity it was built with when the close button is clicked.
 */
package com.quavonex.netmemocommon.support;

import android.view.View;

class ErrorDialogCloseListener implements View.OnClickListener
{
	final ActivityErrorDialog dialog;

	ErrorDialogCloseListener(ActivityErrorDialog dialog)
	{
		this.dialog=dialog;
	}
	
	@Override
	public void onClick(View v)
	{
		dialog.finish();
	}
};
