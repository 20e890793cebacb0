/*
 * Click handler that passes a record click to the activity's checkResumeState rather than starting
 * a recording itself.
 */
package com.quavonex.netmemocommon;

import android.view.View;

class NetMemoRecordClickListener implements View.OnClickListener {
	
	final ActivityNetMemo memo;
	
	NetMemoRecordClickListener(final ActivityNetMemo memo) {
		this.memo = memo;
	}
	
	@Override
	public void onClick(final View v) {
		memo.checkResumeState();
	}
}
