/*
 * Click handler that forwards every click to the activity's openPreferences and ignores which view
 * was clicked.
 */
package com.quavonex.netmemocommon;

import android.view.View;

class NetMemoPrefsClickListener implements View.OnClickListener {
	
	final ActivityNetMemo memo;
	
	NetMemoPrefsClickListener(final ActivityNetMemo memo) {
		this.memo = memo;
	}
	
	@Override
	public void onClick(final View v) {
		// Open preferences
		memo.openPreferences();
	}
}
