package com.quavonex.netmemocommon;

import android.view.View;

/**
 * Main screen button that opens the upgrade page.
 */
class NetMemoThirdClickListener implements View.OnClickListener {

	final ActivityNetMemo memo;

	NetMemoThirdClickListener(final ActivityNetMemo memo) {
		this.memo = memo;
	}

	@Override
	public void onClick(final View v) {
		memo.openUpgradePage();
	}
}
