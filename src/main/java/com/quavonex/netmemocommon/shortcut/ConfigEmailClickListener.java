/*
 * Forwards each view click to openEmailConfig on the ActivityShortcutConfiguration passed in,
 * holding no other state.
 */
package com.quavonex.netmemocommon.shortcut;

import android.view.View;

class ConfigEmailClickListener implements View.OnClickListener {
	final ActivityShortcutConfiguration configuration;

    ConfigEmailClickListener(ActivityShortcutConfiguration configuration) {
		this.configuration = configuration;
	}

    @Override
    public void onClick(View v) {
        configuration.openEmailConfig();
    }
}
