/*
 * Puts a set of stored preferences back to their starting values and closes. The notification and
 * animation shown-flags go back to false, and the saved ACTION_PICK and ACTION_VIEW strings become
 * empty. The overwrite reminder is turned on and overwrite is turned off, then a success toast
 * appears and the activity finishes.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class ManageSpaceActivity extends Activity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The work runs in onStart, so it repeats each time the activity starts. Every write uses
        // its own editor and apply.
        getSharedPreferences("appprefrences", MODE_PRIVATE).edit().putBoolean("goProInstaNotificationShown", false).apply();
        getSharedPreferences("appprefrences", MODE_PRIVATE).edit().putBoolean("freeArtAndFundBlurVideosNotificationShown", false).apply();
        getSharedPreferences("appprefrences", MODE_PRIVATE).edit().putBoolean("freeStyleBlurVideosNotificationShown", false).apply();
        getSharedPreferences("appprefrences", MODE_PRIVATE).edit().putBoolean("blurWithEffectAnimationShown", false).apply();
        getSharedPreferences("appprefrences", MODE_PRIVATE).edit().putString(Intent.ACTION_PICK, "").apply();
        getSharedPreferences("appprefrences", MODE_PRIVATE).edit().putString(Intent.ACTION_VIEW, "").apply();

        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_show_overwrite_reminder", true).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_video_overwrite", false).apply();

        Toast.makeText(this, R.string.txtDataClearSuccessMessage, Toast.LENGTH_LONG).show();

        this.finish();
    }
}
