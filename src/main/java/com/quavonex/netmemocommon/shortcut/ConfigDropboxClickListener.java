/*
 * Forwards every view click to openDropboxConfig on the ActivityShortcutConfiguration passed in at
 * construction, holding no other state.
 */
package com.quavonex.netmemocommon.shortcut;

import android.view.View;

class ConfigDropboxClickListener implements View.OnClickListener {
    final ActivityShortcutConfiguration configuration;

    ConfigDropboxClickListener(ActivityShortcutConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void onClick(View v) {
        configuration.openDropboxConfig();
    }
}
