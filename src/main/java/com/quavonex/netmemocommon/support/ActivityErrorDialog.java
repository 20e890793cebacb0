/*
 * Shows an error message passed as the EXTRA_TEXT char sequence of the starting intent, with a
 * button that closes the screen through ErrorDialogCloseListener.
 */
package com.quavonex.netmemocommon.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.quavonex.netmemocommon.LayoutRes;
import com.quavonex.netmemocommon.ViewIds;

public class ActivityErrorDialog extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.layout_errordialog);

		TextView errorLabel=(TextView)findViewById(ViewIds.label_error);

		// Requires the starting intent to carry extras; when getExtras returns null, this line
		// throws.
		errorLabel.setText(this.getIntent().getExtras().getCharSequence(Intent.EXTRA_TEXT));


		Button closeButton=(Button)findViewById(ViewIds.exitbutton);
		closeButton.setOnClickListener(new ErrorDialogCloseListener(this));
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Finishing on pause means the dialog is gone once the user leaves it and is not shown
		// again on return.
		this.finish();
	}
};
