/*
 * Lets the user edit a saved e-mail shortcut on a preference screen bound to a per-shortcut
 * SharedPreferences file. onCreate clears that file, copies the shortcut's address, subject, body,
 * suffix, recording and icon settings into it from ShortcutPrefs, and disables the label and icon
 * fields. Edits stay in this copy until Back or the update button runs validationState. Only a 0
 * result copies them back through applyPreferences; otherwise a dialog offers to retry or to
 * discard the working file.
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
import com.quavonex.netmemocommon.utils.MessageFormatter;
import com.quavonex.netmemocommon.utils.ShortcutPrefs;

import java.util.HashMap;
import java.util.Map;

public class ActivityShortcutUpdate_Email extends PreferenceActivity {
    /**
     * Id taken from the launching intent extras, 0 when the key is absent.
     */
    private long m_lShortcutId = 0;

    /**
     * Working file name, the shortcut data prefix followed by the id, so id 7 appends "7".
     * EmailUpdateDiscardListener reads it directly.
     */
    String m_sSharedPrefsName;

    /**
     * Writes the working values back into ShortcutPrefs and sets the type to email.
     * onBackPressed calls it only after validation passes.
     */
    private void applyPreferences() {
        // Strings go across unchanged, with "" for missing keys. The preference widgets store the
        // two numbers as text, so they are parsed here and must be valid ints. A missing length
        // gives 20 and a missing colour gives 1.
        SharedPreferences prefs = getSharedPreferences(m_sSharedPrefsName, MODE_PRIVATE);
        ShortcutPrefs shortcutPrefs = new ShortcutPrefs(this);
        shortcutPrefs.setShortcutTypeEmail(m_lShortcutId);

        String sEmailAddress = prefs.getString(getString(R.string.prefs_key_shortcut_destination_email), "");
        shortcutPrefs.setEmail(m_lShortcutId, sEmailAddress);
        String sLabel = prefs.getString(getString(R.string.prefs_key_shortcut_email_label), "");
        shortcutPrefs.setLabel(m_lShortcutId, sLabel);
        String sSubject = prefs.getString(getString(R.string.prefs_key_shortcut_email_subject), "");
        shortcutPrefs.setEmailSubject(m_lShortcutId, sSubject);
        String sBody = prefs.getString(getString(R.string.prefs_key_shortcut_email_body), "");
        shortcutPrefs.setEmailBody(m_lShortcutId, sBody);

        boolean bAutoDate = prefs.getBoolean(getString(R.string.prefs_key_shortcut_email_datetimesuffix), false);
        shortcutPrefs.setEmailSuffixFlag(m_lShortcutId, bAutoDate);
        String sFooter = prefs.getString(getString(R.string.prefs_key_shortcut_email_extrasuffix), "");
        shortcutPrefs.setEmailExtraSuffix(m_lShortcutId, sFooter);
        boolean bCustomLengthEnabled = prefs.getBoolean(getString(R.string.prefs_key_shortcut_custom_length_enabled), false);
        shortcutPrefs.setCustomRecordingEnabled(m_lShortcutId, bCustomLengthEnabled);
        int nCustomLengthValue = Integer.parseInt(prefs.getString(getString(R.string.prefs_key_shortcut_custom_length_value), "20"));
        shortcutPrefs.setCustomRecordingLength(m_lShortcutId, nCustomLengthValue);
        int nColorChoice = Integer.parseInt(prefs.getString(getString(R.string.prefs_key_shortcut_icon_color), "1"));
        shortcutPrefs.setIconColor(m_lShortcutId, nColorChoice);
    }

    /**
     * Wipes the named file; exceptions are swallowed so discarding always reaches finish.
     */
    final void clearPreferences(String sSharedPrefsName) {
        try {
            getSharedPreferences(sSharedPrefsName, MODE_PRIVATE).edit().clear().commit();
        } catch (Exception e) {
        }
    }

    /**
     * The positive listener does nothing beyond closing the dialog, which keeps the user on the
     * screen to correct the field. The negative listener clears the working file and finishes.
     */
    private void showErrorDialog(String sMessage, String sPositiveText, String sNegativeText) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(sMessage);
        dialog.setPositiveButton(sPositiveText, new EmailUpdateDismissListener(this));
        dialog.setNegativeButton(sNegativeText, new EmailUpdateDiscardListener(this));
        AlertDialog dlg = dialog.create();
        dlg.show();

    }

    /**
     * Seeds the working file so the screen opens on the current values. Length and colour are
     * written as strings, so a length of 30 becomes "30", the text applyPreferences parses back.
     * The commit must happen before the screen is bound in onCreate.
     */
    private void storeShortcutPrefs() {
        SharedPreferences.Editor e = getSharedPreferences(m_sSharedPrefsName, MODE_PRIVATE).edit();
        ShortcutPrefs shortcutPrefs = new ShortcutPrefs(this);
        e.putString(getString(R.string.prefs_key_shortcut_email_label), shortcutPrefs.getLabel(m_lShortcutId));
        e.putString(getString(R.string.prefs_key_shortcut_destination_email), shortcutPrefs.getEmail(m_lShortcutId));
        e.putString(getString(R.string.prefs_key_shortcut_email_body), shortcutPrefs.getEmailBody(m_lShortcutId));
        e.putString(getString(R.string.prefs_key_shortcut_email_subject), shortcutPrefs.getEmailSubject(m_lShortcutId));
        e.putBoolean(getString(R.string.prefs_key_shortcut_email_datetimesuffix), shortcutPrefs.isEmailSuffixFlag(m_lShortcutId));
        e.putString(getString(R.string.prefs_key_shortcut_email_extrasuffix), shortcutPrefs.getEmailExtraSuffix(m_lShortcutId));
        e.putBoolean(getString(R.string.prefs_key_shortcut_custom_length_enabled), shortcutPrefs.isCustomRecordingEnabled(m_lShortcutId));
        e.putString(getString(R.string.prefs_key_shortcut_custom_length_value), String.valueOf(shortcutPrefs.getCustomRecordingLength(m_lShortcutId)));
        e.putString(getString(R.string.prefs_key_shortcut_icon_color), String.valueOf(shortcutPrefs.getIconColor(m_lShortcutId)));
        e.commit();
    }

    /**
     * Returns 0 when valid, -1 when MessageFormatter finds no valid address in the destination
     * field, and -2 when an address is found but the label is empty. The address check wraps the
     * label check, so a bad address with an empty label gives -1. Missing keys read as "".
     */
    private int validationState() {
        SharedPreferences prefs = getSharedPreferences(m_sSharedPrefsName, MODE_PRIVATE);
        int nReturn = 0;
        if (MessageFormatter.containsValidEmailAddress(prefs.getString(getString(R.string.prefs_key_shortcut_destination_email), ""))) {
            if (prefs.getString(getString(R.string.prefs_key_shortcut_email_label), "").compareTo("") == 0) {
                nReturn = -2;
            }
        } else {
            nReturn = -1;
        }
        return nReturn;
    }

    /**
     * Shows the label saved in ShortcutPrefs, which matches the working copy because the label
     * field is disabled.
     */
    private void showInfoDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        ShortcutPrefs shortcutPrefs = new ShortcutPrefs(this);
        dialog.setTitle("Shortcut preferences");
        dialog.setMessage("These are preferences for the shortcut labelled:\n'" + shortcutPrefs.getLabel(m_lShortcutId) + "' \n\nIf you need to change the main Netmemo app preferences, please open the Netmemo application directly (not via a custom shortcut).");
        dialog.setNeutralButton("Ok", new EmailUpdateOkListener(this));
        AlertDialog dlg = dialog.create();
        dlg.show();
    }


    /**
     * Needs the inflated screen, since findPreference finds nothing before
     * addPreferencesFromResource.
     */
    private void configureUpdateScreen() {
        //Label has been captured previously, so disable further editing of it here.
        EditTextPreference labelPreference = (EditTextPreference) findPreference(getResources().getString(R.string.prefs_key_shortcut_email_label));
        labelPreference.setEnabled(false);
        labelPreference.setSummary("Shortcut label cannot be modified after creation");
        //Icon has been chosen previously, so disable further editing of it here.
        ListPreference iconPreference = (ListPreference) findPreference(getResources().getString(R.string.prefs_key_shortcut_icon_color));
        iconPreference.setEnabled(false);
        iconPreference.setSummary("Shortcut icon cannot be modified after creation");
        //change text for creation - create shortcut button is now for updating, not creating!
        PreferenceCategory createShortcutCategory = (PreferenceCategory) findPreference(getResources().getString(R.string.prefs_key_create_shortcut_category));
        createShortcutCategory.setTitle("Click below to update shortcut");
        Preference createShortcutPreference = findPreference(getString(R.string.prefs_key_shortcut_email_create_button));
        createShortcutPreference.setTitle("Click to update shortcut");
        createShortcutPreference.setSummary("Clicking [BACK] will also update the shortcut");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Result 0 is set up front, so any exit other than a successful save reports no update.
        setResult(0);
        Bundle originalBundle = getIntent().getExtras();
        if (originalBundle != null) {
            m_lShortcutId = originalBundle.getLong("com.quavonex.netmemoshortcutid", 0);
            m_sSharedPrefsName = getString(R.string.shared_prefs_shortcut_data) + m_lShortcutId;
            // Clearing before the copy drops keys left from an earlier session.
            clearPreferences(m_sSharedPrefsName);
            storeShortcutPrefs();
            // The name must be set before the XML is inflated, so that each preference reads and
            // writes this working file rather than the default one.
            getPreferenceManager().setSharedPreferencesName(m_sSharedPrefsName);
            addPreferencesFromResource(R.xml.app_shortcut_prefs_email);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            configureUpdateScreen();

            // An exception here is swallowed, which leaves the button without a handler while Back
            // still validates and saves.
            try {
                Preference createShortcutPreference = findPreference(getString(R.string.prefs_key_shortcut_email_create_button));
                createShortcutPreference.setOnPreferenceClickListener(new EmailUpdatePreferenceClickListener(this));
            } catch (Exception ex) {
                //Do nothing
            }

            showInfoDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen finishes without applying edits; the working file keeps them until
        // the next onCreate clears it.
        finish();
        super.onPause();
    }



    @Override
    public void onBackPressed () {
        // EmailUpdatePreferenceClickListener also calls this, so the button and Back share one
        // save path. On an error result the activity stays open behind the dialog.
        switch (validationState()) {
            case -1: {
                showErrorDialog("You must provide at least one valid e-mail address for this shortcut.", "Try again", "Discard changes");
                break;
            }
            case -2: {
                showErrorDialog("You must provide a non-empty label for this shortcut.", "Try again", "Discard");
                break;
            }
            case 0: {
                applyPreferences();
                // Result 1 replaces the 0 set in onCreate to report the update.
                setResult(1);
                Map<String, String> eventParameters = new HashMap<String, String>();
                eventParameters.put("Shortcut type", "Email");
                // Logs an analytics event under the flurry_event_id_shortcut_created resource,
                // with the shortcut type as its parameter.
                FlurryAgent.onEvent(getString(R.string.flurry_event_id_shortcut_created), eventParameters);
                finish();
                super.onBackPressed();
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each session opened here is closed by the matching onStop.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }


}
