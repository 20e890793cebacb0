/*
 * Edits the settings of one Dropbox shortcut in a preference screen backed by its own
 * SharedPreferences file, named by a string resource plus the shortcut id. That file is wiped in
 * onCreate, so each run starts empty. Pressing back validates the folder and the label. On failure
 * a dialog appears and the screen stays open; on success the values are copied into ShortcutPrefs,
 * result code 1 is set for the parent and an analytics event is logged. onPause finishes the
 * activity, so moving away abandons the settings.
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
import com.quavonex.netmemocommon.utils.DropboxHelper;
import com.quavonex.netmemocommon.utils.ShortcutPrefs;

import java.util.HashMap;
import java.util.Map;

public class ActivityShortcutConfiguration_Dropbox extends PreferenceActivity {


  private long shortcutId = 0;
  String prefsName;

  /**
   * Returns -1 for an invalid folder path, -2 for an empty label and 0 otherwise; the folder is
   * checked first, so a bad folder with an empty label gives -1.
   */
  private int validateSettings() {
    SharedPreferences prefs = getSharedPreferences(this.prefsName, MODE_PRIVATE);
  String folderName = prefs.getString(getString(StringRes.prefs_key_shortcut_dropbox_destination_folder), "");
  if(!DropboxHelper.isValidFolderPath(folderName)){
    return -1;
  } else if (prefs.getString(getString(StringRes.prefs_key_shortcut_drobox_label), "").compareTo("") == 0) {
    return -2;
  }
  return 0;
  }

  /**
   * Any exception raised while clearing is ignored.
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
    builder.setPositiveButton(option1, new DropboxConfigDismissListener(this));
    builder.setNegativeButton(option2, new DropboxConfigDiscardListener(this));
    AlertDialog al = builder.create();
    al.show();
  }

  private void saveShortcut() {

    SharedPreferences prefs = getSharedPreferences(this.prefsName, MODE_PRIVATE);

    ShortcutPrefs manager = new ShortcutPrefs(this);

    manager.setShortcutTypeDropbox(this.shortcutId);
    String destinationFolder = prefs.getString(getString(StringRes.prefs_key_shortcut_dropbox_destination_folder), "");
    // The folder is stored in the form DropboxHelper normalizes it to, not as typed.
    destinationFolder = DropboxHelper.normalizeFolderPath(destinationFolder);
    manager.setDropboxFolder(shortcutId, destinationFolder);

    String label = prefs.getString(getString(StringRes.prefs_key_shortcut_drobox_label), "");
    manager.setLabel(shortcutId, label);

    boolean customRecordingLength = prefs.getBoolean(getString(StringRes.prefs_key_shortcut_custom_length_enabled), false);
    manager.setCustomRecordingEnabled(shortcutId, customRecordingLength);

    // The screen stores these as strings, so parseInt throws if a stored value is not an integer;
    // 20 and 1 are used when nothing was stored.
    int recordingLength = Integer.parseInt(prefs.getString(getString(StringRes.prefs_key_shortcut_custom_length_value), "20"));
    manager.setCustomRecordingLength(shortcutId, recordingLength);

    int iconColor = Integer.parseInt(prefs.getString(getString(StringRes.prefs_key_shortcut_icon_color), "1"));
    manager.setIconColor(shortcutId, iconColor);

  }


  @Override
  public void onBackPressed() {

    int validity = this.validateSettings();

    switch (validity) {

      // The error cases do not call super.onBackPressed, so back does not leave the screen.
      case (-1): {
        showErrorDialog("The folder name you provided is not a valid path name.", "Try again", "Discard");
        break;
      }

      case (-2): {
        showErrorDialog("You must provide a non-empty label for this shortcut.", "Try again", "Discard");
        break;
      }

      case (0): {
        this.saveShortcut();
        // 1 is the result code the parent checks before it builds the shortcut.
        this.setResult(1);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Shortcut type", "Dropbox");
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

    Bundle savedState = getIntent().getExtras();

    if (savedState != null) {

      shortcutId = savedState.getLong("com.quavonex.netmemoshortcutid", 0);

      // A missing or zero id ends the activity without showing any settings.
      if (shortcutId == 0) {
        finish();
      } else {
        prefsName = getString(StringRes.shared_prefs_shortcut_data) + shortcutId;

        // wipe all shortcut settings before displaying the configuration screen
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        prefs.edit().clear().commit();

        // Must come before addPreferencesFromResource, so the inflated preferences read and write
        // the per-shortcut file.
        getPreferenceManager().setSharedPreferencesName(prefsName);
        addPreferencesFromResource(XmlRes.app_shortcut_prefs_dropbox);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // If the button preference is missing, the resulting exception is ignored and the create
        // button gets no handler.
        try {
          Preference createButton = findPreference(getString(StringRes.prefs_key_shortcut_dropbox_create_button));
          createButton.setOnPreferenceClickListener(new DropboxConfigPreferenceClickListener(this));
        } catch (Exception e) {

        }
      }
    } else {
      this.finish();
    }
  }

    @Override
    protected void onPause() {
      // Leaving the screen ends it; because onCreate wipes the file, a later opening starts from
      // empty settings.
      this.finish();
      super.onPause();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Each onStart opens an analytics session that onStop closes.
        FlurryAgent.onStartSession(this, getString(StringRes.flurry_id));
    }

    @Override
    protected void onStop()
    {
       super.onStop();

       FlurryAgent.onEndSession(this);
    }
}
