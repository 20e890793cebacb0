package com.quavonex.netmemocommon;

import android.view.View;

/**
 * Main screen tip label: a clickable tip opens the upgrade page.
 */
class NetMemoTipClickListener implements View.OnClickListener {

	final ActivityNetMemo memo;

	NetMemoTipClickListener(final ActivityNetMemo memo) {
		this.memo = memo;
	}

	@Override
	public void onClick(final View v) {
		// Opens the page on every click, whatever tip the label shows.
		memo.openUpgradePage();
	}
}
