/*
 * Lets the user edit a saved Dropbox shortcut on a preference screen bound to a per-shortcut
 * SharedPreferences file. onCreate wipes that file, fills it from ShortcutPrefs and locks the
 * label and icon fields, so edits touch only this working copy. Back or the update button runs
 * validationState. A 0 result lets applyPreferences write the copy back to ShortcutPrefs and close
 * the screen; any other result shows a dialog offering to retry or discard.
 */
package com.quavonex.netmemocommon.shortcut;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.flurry.android.FlurryAgent;
import com.quavonex.netmemocommon.R;
import com.quavonex.netmemocommon.utils.DropboxHelper;
import com.quavonex.netmemocommon.utils.ShortcutPrefs;

import java.util.HashMap;
import java.util.Map;

public class ActivityShortcutUpdate_Dropbox extends PreferenceActivity {
    /**
     * Id read from the launching intent; 0 means none was given and onCreate closes the screen.
     */
    private long m_lShortcutId = 0;
    /**
     * Working file name, the shortcut data prefix followed by the id; the discard listener reads
     * it directly.
     */
    String m_sSharedPrefsName;

    /**
     * Returns 0 when valid, -1 when DropboxHelper rejects the folder path, and -2 when the path
     * passes but the label is empty. The folder check comes first, so a bad folder with an empty
     * label gives -1. A missing key reads as "".
     */
    private int validationState() {
        SharedPreferences prefs = getSharedPreferences(m_sSharedPrefsName, MODE_PRIVATE);
        int nReturn = 0;
        if (DropboxHelper.isValidFolderPath(prefs.getString(getString(R.string.prefs_key_shortcut_dropbox_destination_folder), ""))) {
            if (prefs.getString(getString(R.string.prefs_key_shortcut_drobox_label), "").compareTo("") == 0) {
                nReturn = -2;
            }
        } else {
            nReturn = -1;
        }
        return nReturn;
    }

    /**
     * Any exception is swallowed so a discard still goes on to finish the activity.
     */
    final void clearPreferences(String sSharedPrefsName) {
        try {
            getSharedPreferences(sSharedPrefsName, MODE_PRIVATE).edit().clear().commit();
        } catch (Exception e) {
        }
    }

    /**
     * The positive listener does nothing beyond closing the dialog, which leaves the user on the
     * screen to fix the field. The negative one clears the working file and finishes.
     */
    private void showErrorDialog(String sMessage, String sPositiveText, String sNegativeText) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(sMessage);
        dialog.setPositiveButton(sPositiveText, new DropboxUpdateDismissListener(this));
        dialog.setNegativeButton(sNegativeText, new DropboxUpdateDiscardListener(this));
        AlertDialog dlg = dialog.create();
        dlg.show();

    }

    /**
     * Saves the folder in the form normalizeFolderPath returns, not as typed. The preference
     * widgets store numbers as text, so they are parsed back here and must be valid ints. A
     * missing key falls back to 20 for the length and 1 for the colour.
     */
    private void applyPreferences() {
        SharedPreferences prefs = getSharedPreferences(m_sSharedPrefsName, MODE_PRIVATE);

        ShortcutPrefs shortcutPrefs = new ShortcutPrefs(this);
        shortcutPrefs.setShortcutTypeDropbox(m_lShortcutId);
        String sFolderName = DropboxHelper.normalizeFolderPath(prefs.getString(getString(R.string.prefs_key_shortcut_dropbox_destination_folder), ""));
        shortcutPrefs.setDropboxFolder(m_lShortcutId, sFolderName);
        String sLabel = prefs.getString(getString(R.string.prefs_key_shortcut_drobox_label), "");
        shortcutPrefs.setLabel(m_lShortcutId, sLabel);

        boolean bCustomLengthEnabled = prefs.getBoolean(getString(R.string.prefs_key_shortcut_custom_length_enabled), false);
        shortcutPrefs.setCustomRecordingEnabled(m_lShortcutId, bCustomLengthEnabled);
        int nCustomLengthValue = Integer.parseInt(prefs.getString(getString(R.string.prefs_key_shortcut_custom_length_value), "20"));
        shortcutPrefs.setCustomRecordingLength(m_lShortcutId, nCustomLengthValue);

        int nColorChoice = Integer.parseInt(prefs.getString(getString(R.string.prefs_key_shortcut_icon_color), "1"));
        shortcutPrefs.setIconColor(m_lShortcutId, nColorChoice);
    }

    private void showInfoDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        ShortcutPrefs shortcutPrefs = new ShortcutPrefs(this);
        dialog.setTitle("Shortcut preferences");
        dialog.setMessage("These are preferences for the shortcut labelled:\n'" + shortcutPrefs.getLabel(m_lShortcutId) + "' \n\nIf you need to change the main Netmemo app preferences, please open the Netmemo application directly (not via a custom shortcut).");
        dialog.setNeutralButton("Ok", new DropboxUpdateOkListener(this));
        AlertDialog dlg = dialog.create();
        dlg.show();
    }


    /**
     * Fills the working file from ShortcutPrefs so the screen opens on the current values. For
     * example, a length of 30 is written as "30", the text applyPreferences parses back. The
     * commit must happen before the screen is bound.
     */
    private void storeShortcutPrefs() {
        SharedPreferences.Editor e = getSharedPreferences(m_sSharedPrefsName, MODE_PRIVATE).edit();
        ShortcutPrefs shortcutPrefs = new ShortcutPrefs(this);
        e.putString(getString(R.string.prefs_key_shortcut_drobox_label), shortcutPrefs.getLabel(m_lShortcutId));
        e.putString(getString(R.string.prefs_key_shortcut_icon_color), String.valueOf(shortcutPrefs.getIconColor(m_lShortcutId)));
        e.putString(getString(R.string.prefs_key_shortcut_dropbox_destination_folder), shortcutPrefs.getDropboxFolder(m_lShortcutId));
        e.putBoolean(getString(R.string.prefs_key_shortcut_custom_length_enabled), shortcutPrefs.isCustomRecordingEnabled(m_lShortcutId));
        e.putString(getString(R.string.prefs_key_shortcut_custom_length_value), String.valueOf(shortcutPrefs.getCustomRecordingLength(m_lShortcutId)));
        e.commit();
    }

    /**
     * findPreference returns nothing until addPreferencesFromResource has run.
     */
    private void configureUpdateScreen() {
        //Label has been captured previously, so disable further editing of it here.
        EditTextPreference labelPreference = (EditTextPreference) findPreference(getResources().getString(R.string.prefs_key_shortcut_drobox_label));
        labelPreference.setEnabled(false);
        labelPreference.setSummary("Shortcut label cannot be modified after creation");
        //Icon has been chosen previously, so disable further editing of it here.
        ListPreference iconPreference = (ListPreference) findPreference(getResources().getString(R.string.prefs_key_shortcut_icon_color));
        iconPreference.setEnabled(false);
        iconPreference.setSummary("Shortcut icon cannot be modified after creation");
        //change text for creation - create shortcut button is now for updating, not creating!
        PreferenceCategory createShortcutCategory = (PreferenceCategory) findPreference(getResources().getString(R.string.prefs_key_create_shortcut_category));
        createShortcutCategory.setTitle("Click below to update shortcut");
        Preference createShortcutPreference = findPreference(getString(R.string.prefs_key_shortcut_dropbox_create_button));
        createShortcutPreference.setTitle("Click to update shortcut");
        createShortcutPreference.setSummary("Clicking [BACK] will also update the shortcut");
    }

    @Override
    public void onBackPressed () {
        // DropboxUpdatePreferenceClickListener also calls this, so Back and the button share one
        // save path. On an error result the activity stays open behind the dialog.
        switch(validationState()) {
            case -1: {
                showErrorDialog("The folder name you provided is not a valid path name.", "Try again", "Discard changes");
                break;
            }
            case -2: {
                showErrorDialog("You must provide a non-empty label for this shortcut.", "Try again", "Discard changes");
                break;
            }
            case 0: {
                applyPreferences();
                // Result 1 reports an update; the discard listener sets 0.
                setResult(1);
                Map<String, String> eventParameters = new HashMap<String, String>();
                eventParameters.put("Shortcut type", "Dropbox");
                FlurryAgent.onEvent(getString(R.string.flurry_event_id_shortcut_created), eventParameters);
                finish();
                super.onBackPressed();
                break;
            }
        }
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, or with an id of 0, the screen closes and nothing is written.
        Bundle originalBundle = getIntent().getExtras();
        if (originalBundle != null) {
            m_lShortcutId = originalBundle.getLong("com.quavonex.netmemoshortcutid", 0);
            if (m_lShortcutId == 0) {
                finish();
            } else {
                m_sSharedPrefsName = getString(R.string.shared_prefs_shortcut_data) + m_lShortcutId;
                SharedPreferences.Editor e = getSharedPreferences(m_sSharedPrefsName, MODE_PRIVATE).edit();
                // Clearing first drops keys left from an earlier session, so only the values
                // copied by storeShortcutPrefs remain.
                e.clear().commit();
                storeShortcutPrefs();

                // The name must be set before the XML is inflated, so that each preference reads
                // and writes this working file rather than the default one.
                getPreferenceManager().setSharedPreferencesName(m_sSharedPrefsName);
                addPreferencesFromResource(R.xml.app_shortcut_prefs_dropbox);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                configureUpdateScreen();

                try {
                    Preference createShortcutPreference = findPreference(getString(R.string.prefs_key_shortcut_dropbox_create_button));
                    createShortcutPreference.setOnPreferenceClickListener(new DropboxUpdatePreferenceClickListener(this));
                } catch (Exception ex) {
                    //Do nothing
                }
                showInfoDialog();

            }
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends the activity without applying edits; the next onCreate clears
        // what is left.
        finish();
        super.onPause();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Each analytics session opened here is closed by the matching onStop.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
