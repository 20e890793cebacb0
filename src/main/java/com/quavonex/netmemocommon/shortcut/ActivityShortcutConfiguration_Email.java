/*
 * Edits the settings of one e-mail shortcut in a preference screen backed by a SharedPreferences
 * file named by a string resource plus the shortcut id. onCreate sets result 0 and wipes that
 * file. Pressing back validates the address and the label. Invalid input brings up a dialog and
 * keeps the screen open, while valid input is copied into ShortcutPrefs, result 1 goes back to the
 * parent and an analytics event is logged. onPause finishes the activity, so moving away drops
 * unsaved settings.
 */
package com.quavonex.netmemocommon.shortcut;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.flurry.android.FlurryAgent;
import com.quavonex.netmemocommon.StringRes;
import com.quavonex.netmemocommon.XmlRes;
import com.quavonex.netmemocommon.utils.MessageFormatter;
import com.quavonex.netmemocommon.utils.ShortcutPrefs;

import java.util.HashMap;
import java.util.Map;

public class ActivityShortcutConfiguration_Email extends PreferenceActivity {

  private long shortcutId = 0;
  String prefsName;

  /**
   * Copies each field from the screen's file into ShortcutPrefs under shortcutId; a field that was
   * never set is stored as an empty string or false.
   */
  private void saveShortcut() {

    SharedPreferences prefs = getSharedPreferences(this.prefsName, MODE_PRIVATE);

    ShortcutPrefs manager = new ShortcutPrefs(this);

    manager.setShortcutTypeEmail(this.shortcutId);
    String emailAddress = prefs.getString(getString(StringRes.prefs_key_shortcut_destination_email), "");
    manager.setEmail(shortcutId, emailAddress);

    String label = prefs.getString(getString(StringRes.prefs_key_shortcut_email_label), "");
    manager.setLabel(shortcutId, label);

    String emailSubject = prefs.getString(getString(StringRes.prefs_key_shortcut_email_subject), "");
    manager.setEmailSubject(shortcutId, emailSubject);

    String emailBody = prefs.getString(getString(StringRes.prefs_key_shortcut_email_body), "");
    manager.setEmailBody(shortcutId, emailBody);

    boolean datetimeSuffix = prefs.getBoolean(getString(StringRes.prefs_key_shortcut_email_datetimesuffix), false);
    manager.setEmailSuffixFlag(shortcutId, datetimeSuffix);

    String extraSuffix = prefs.getString(getString(StringRes.prefs_key_shortcut_email_extrasuffix), "");
    manager.setEmailExtraSuffix(shortcutId, extraSuffix);

    boolean customRecordingLength = prefs.getBoolean(getString(StringRes.prefs_key_shortcut_custom_length_enabled), false);
    manager.setCustomRecordingEnabled(shortcutId, customRecordingLength);

    // parseInt throws if the stored string is not an integer; 20 and 1 are used when no value was
    // stored.
    int recordingLength = Integer.parseInt(prefs.getString(getString(StringRes.prefs_key_shortcut_custom_length_value), "20"));
    manager.setCustomRecordingLength(shortcutId, recordingLength);

    int iconColor = Integer.parseInt(prefs.getString(getString(StringRes.prefs_key_shortcut_icon_color), "1"));
    manager.setIconColor(shortcutId, iconColor);

  }

  /**
   * Any exception raised while clearing is swallowed.
   */
  final void clearPrefs(String prefsName) {
    try {

      SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

      SharedPreferences.Editor edit = prefs.edit();
      edit.clear();
      edit.commit();
    } catch (Exception e) {

    }
  }

  private void showErrorDialog(String message, String option1, String option2) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message);
    // The positive button gets the dismiss listener and the negative button the discard listener,
    // each built with this activity.
    builder.setPositiveButton(option1, new EmailConfigDismissListener(this));
    builder.setNegativeButton(option2, new EmailConfigDiscardListener(this));
    AlertDialog al = builder.create();
    al.show();
  }

  /**
   * Returns -1 when the address text fails MessageFormatter's check, -2 when the label is empty
   * and 0 otherwise; the address is checked first.
   */
  private int validateSettings() {
    SharedPreferences prefs = getSharedPreferences(this.prefsName, MODE_PRIVATE);
    String address = prefs.getString(getString(StringRes.prefs_key_shortcut_destination_email), "");
    if(!MessageFormatter.containsValidEmailAddress(address)){
      return -1;
    } else if (prefs.getString(getString(StringRes.prefs_key_shortcut_email_label), "").compareTo("") == 0) {
      return -2;
    }
    return 0;
  }

  @Override
  public void onBackPressed() {
    int validity = this.validateSettings();

    switch (validity) {

      // The error cases do not call super.onBackPressed, so back keeps the screen open until the
      // input is fixed or discarded.
      case (-1): {
        showErrorDialog("You must provide at least one valid e-mail address for this shortcut.", "Try again", "Discard");
        break;
      }

      case (-2): {
        showErrorDialog("You must provide a non-empty label for this shortcut.", "Try again", "Discard");
        break;
      }

      case (0): {
        this.saveShortcut();
        // Replaces the 0 set in onCreate with the code the parent checks before it builds the
        // shortcut.
        this.setResult(1);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Shortcut type", "Email");
        FlurryAgent.onEvent(getString(StringRes.flurry_event_id_shortcut_created), parameters);
        this.finish();
        super.onBackPressed();
        break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 0 is RESULT_CANCELED, so the parent sees a cancel unless a valid back press later sets 1.
    this.setResult(0);

    Bundle savedState = getIntent().getExtras();

    if (savedState != null) {

      // Unlike the Dropbox screen, an id of 0 is not rejected; it still forms a prefs name ending
      // in 0.
      shortcutId = savedState.getLong("com.quavonex.netmemoshortcutid", 0);

      prefsName = getString(StringRes.shared_prefs_shortcut_data) + shortcutId;
      // Wiped before the screen is built, so no values from an earlier session under this id
      // appear.
      clearPrefs(prefsName);

      // Must come before addPreferencesFromResource, so the inflated preferences use the
      // per-shortcut file.
      getPreferenceManager().setSharedPreferencesName(prefsName);
      addPreferencesFromResource(XmlRes.app_shortcut_prefs_email);

      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

      // A missing button preference throws here; the exception is ignored and the create button
      // gets no handler.
      try {
        Preference createButton = findPreference(getString(StringRes.prefs_key_shortcut_email_create_button));
        createButton.setOnPreferenceClickListener(new EmailConfigPreferenceClickListener(this));
      } catch (Exception e) {

      }

    } else {
      this.finish();
    }
  }

    @Override
    protected void onPause() {
      // Leaving the screen finishes it, so unsaved settings are dropped and a later opening starts
      // from a wiped file.
      this.finish();
      super.onPause();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Starts an analytics session that onEndSession in onStop closes.
        FlurryAgent.onStartSession(this, getString(StringRes.flurry_id));
    }

    @Override
    protected void onStop()
    {
       super.onStop();

       FlurryAgent.onEndSession(this);
    }
}
