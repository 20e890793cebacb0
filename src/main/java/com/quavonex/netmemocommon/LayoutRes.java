package com.quavonex.netmemocommon;

/**
 * Mirrors the R.layout ids of the screens in the support and shortcut packages, which set their
 * content views through this class.
 */
public final class LayoutRes {
	/**
	 * Values are copied from R when this class loads, so a layout renamed or removed in the
	 * resources makes this class fail to compile.
	 */
	public final static int layout_dropbox_authentication = R.layout.layout_dropbox_authentication;
	public final static int layout_errordialog = R.layout.layout_errordialog;
	public final static int layout_intro = R.layout.layout_intro;
	public final static int layout_shortcut_configurator_main = R.layout.layout_shortcut_configurator_main;
	public final static int layout_tipsandtricks = R.layout.layout_tipsandtricks;
	public final static int layout_upgrade_notification_netmemo = R.layout.layout_upgrade_notification_netmemo;
	public final static int layout_upgrade_notification_netmemo_plus = R.layout.layout_upgrade_notification_netmemo_plus;
}
