/*
 * Answers a launcher's create-shortcut request by offering a choice between an e-mail shortcut and
 * a Dropbox shortcut, then starting the matching configuration activity with a new shortcut id.
 * That child stores its settings under the id and returns result code 1. onActivityResult then
 * reads the label and type back from ShortcutPrefs and returns a shortcut intent with a coloured
 * icon to the launcher. The activity finishes after any child result, and at once if it was
 * started with another action.
 */
package com.quavonex.netmemocommon.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.quavonex.netmemocommon.ActivityNetMemo;
import com.quavonex.netmemocommon.DrawableRes;
import com.quavonex.netmemocommon.LayoutRes;
import com.quavonex.netmemocommon.ViewIds;
import com.quavonex.netmemocommon.utils.ShortcutPrefs;

public class ActivityShortcutConfiguration extends Activity {

  /**
   * Taken from currentTimeMillis in onCreate; it keys every setting of the shortcut and travels in
   * each intent as an extra.
   */
  long shortcutId;

  final void openEmailConfig() {

    Intent configurator = new Intent(this, ActivityShortcutConfiguration_Email.class);
    configurator.putExtra("com.quavonex.netmemoshortcutid", shortcutId);

    startActivityForResult(configurator, 5);

  }

   /**
   * Create the shortcut intent and return it to the parent activity
   * @param shortcutLabel label for the shortcut icon
   * @param shortcutType 1 for an e-mail shortcut, anything else for Dropbox. Used to decide what icon to use
   */
  private void createShortcut(String shortcutLabel, int shortcutType) {

    Intent shortcutIntent = new Intent(this, ActivityNetMemo.class);
    shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The launched intent carries the same id, so ActivityNetMemo receives which shortcut was
    // tapped.
    shortcutIntent.putExtra("com.quavonex.netmemoshortcutid", shortcutId);

    Intent intent = new Intent();
    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutLabel);

    ShortcutPrefs prefManager = new ShortcutPrefs(this);
    int iconColor = prefManager.getIconColor(shortcutId);
    Intent.ShortcutIconResource iconResource;
    // Type 1 picks the plain icons and any other type the _db ones; colour 2 or 3 picks that
    // variant and any other colour the c1 icon. Example: type 1 with colour 3 gives icon_c3.
    switch(shortcutType) {
      case 1:
        switch(iconColor) {
          case 2:
            iconResource = Intent.ShortcutIconResource.fromContext(this,
                DrawableRes.icon_c2);
            break;
          case 3:
            iconResource = Intent.ShortcutIconResource.fromContext(this,
                DrawableRes.icon_c3);
            break;
          default:
            iconResource = Intent.ShortcutIconResource.fromContext(this,
                DrawableRes.icon_c1);
        }
      break;
      default:
        switch(iconColor) {
          case 2:
            iconResource = Intent.ShortcutIconResource.fromContext(this,
                DrawableRes.icon_c2_db);
            break;
          case 3:
            iconResource = Intent.ShortcutIconResource.fromContext(this,
                DrawableRes.icon_c3_db);
            break;
          default:
            iconResource = Intent.ShortcutIconResource.fromContext(this,
                DrawableRes.icon_c1_db);
        }
    }

    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
    // Only this replaces the RESULT_CANCELED set in onCreate.
    this.setResult(RESULT_OK, intent);

    return;

  }

  final void openDropboxConfig() {

    Intent configurator = new Intent(this, ActivityShortcutConfiguration_Dropbox.class);
    configurator.putExtra("com.quavonex.netmemoshortcutid", shortcutId);

    startActivityForResult(configurator, 6);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    // Both child activities set 1 after saving. The request code is not checked, and any other
    // result leaves the cancel from onCreate in place.
    if(resultCode == 1) {
      // Child activity set up and saved a "shortcut"
      // Retrieve that and create the widget
      ShortcutPrefs p = new ShortcutPrefs(this);
      String label = p.getLabel(shortcutId);
      createShortcut(label, p.getShortcutType(shortcutId));
    }
    // Finishing here hands whichever result is set back to the launcher.
    this.finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Milliseconds since the epoch, so each opening of the configurator gets a new id as long as
    // openings are at least a millisecond apart.
    shortcutId = System.currentTimeMillis();


    Intent intent = getIntent();
    if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {

      // Set first, so that backing out without completing a child returns a cancel to the
      // launcher.
      this.setResult(Activity.RESULT_CANCELED);

      setContentView(LayoutRes.layout_shortcut_configurator_main);

      final Button emailButton = (Button)findViewById(ViewIds.shortcut_configurator_button_main_email);
      emailButton.setOnClickListener(new ConfigEmailClickListener(this));

      final Button dropboxButton = (Button)findViewById(ViewIds.shortcut_configurator_button_main_dropbox);
      dropboxButton.setOnClickListener(new ConfigDropboxClickListener(this));

    } else {
      this.finish();
    }

  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop()
  {
     super.onStop();
  }
}
