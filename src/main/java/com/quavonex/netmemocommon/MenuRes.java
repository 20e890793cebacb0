/*
 * Re-exports the options menu resource id from R for inflating with a MenuInflater.
 */
package com.quavonex.netmemocommon;

public final class MenuRes {
	public final static int options_menu = R.menu.options_menu;
}
