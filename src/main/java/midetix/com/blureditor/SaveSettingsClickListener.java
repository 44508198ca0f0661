/*
 * Save button of the crop settings dialog. It reads the checked speed button and the quality seek
 * bar from the dialog view, writes both to the default shared preferences, logs the chosen speed
 * and closes the dialog.
 */
package midetix.com.blureditor;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.google.android.gms.analytics.HitBuilders;

class SaveSettingsClickListener implements DialogInterface.OnClickListener {
    final CropSettingsClickListener owner;
    final View dialogView;

    SaveSettingsClickListener(CropSettingsClickListener owner, View dialogView) {
        this.owner = owner;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String encodingSpeedPreset;
        // Names match what the settings dialog reads back: the super-slow button stores Slow, and
        // the slow button or no checked button stores Medium.
        if (((RadioButton) dialogView.findViewById(R.id.fastPresetSpeed)).isChecked()) {
            encodingSpeedPreset = "Fast";
        } else if (((RadioButton) dialogView.findViewById(R.id.superSlowPresetSpeed)).isChecked()) {
            encodingSpeedPreset = "Slow";
        } else {
            encodingSpeedPreset = "Medium";
        }

        int videoQuality = ((SeekBar) dialogView.findViewById(R.id.skbVideoQuality)).getProgress();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(owner.activity);
        // commit writes synchronously, so the values are stored before the dialog closes.
        pref.edit().putInt(owner.activity.getString(R.string.pref_key_crop_quality), videoQuality)
                .putString(owner.activity.getString(R.string.pref_key_crop_speed), encodingSpeedPreset).commit();
        ((BlurEditorApplication) owner.activity.getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Selected crop speed " + encodingSpeedPreset)
                .build());
        dialog.dismiss();
    }
}
