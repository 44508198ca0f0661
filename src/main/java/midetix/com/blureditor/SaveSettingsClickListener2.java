/*
 * Saves the no-crop settings dialog. It reads the checked speed button and the quality slider from
 * the view inflated by NoCropSettingsClickListener and logs the chosen speed. It then stores both
 * values under the preference keys that dialog reads on its next opening.
 */
package midetix.com.blureditor;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.google.android.gms.analytics.HitBuilders;

class SaveSettingsClickListener2 implements DialogInterface.OnClickListener
{
    final NoCropSettingsClickListener dialogListener;
    final View view;
    SaveSettingsClickListener2(NoCropSettingsClickListener dialogListener, View view)
    {
        this.dialogListener = dialogListener;
        this.view = view;
    }
    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        // "Medium" stands for the middle button, since only the fast and slow buttons are tested.
        // When read back it reaches the default case and rechecks the middle button.
        String speed = "Medium";
        if(((RadioButton)view.findViewById(R.id.fastPresetSpeed)).isChecked())
            speed="Fast";
        else if(((RadioButton)view.findViewById(R.id.superSlowPresetSpeed)).isChecked())
            speed = "Slow";
        ((BlurEditorApplication) dialogListener.activity.getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder().setCategory("Action")
                .setAction("Selected no crop speed "+speed).build());

        // The raw seek bar progress is stored as the quality value, read with a default of 20 when
        // the dialog opens.
        int videoQuality = ((SeekBar) view.findViewById(R.id.skbVideoQuality)).getProgress();

        // commit writes both values in one synchronous edit, so the speed and quality are saved
        // together before the dialog closes.
        PreferenceManager.getDefaultSharedPreferences(dialogListener.activity).edit()
                .putInt(dialogListener.activity.getString(R.string.pref_key_no_crop_quality), videoQuality)
                .putString(dialogListener.activity.getString(R.string.pref_key_blur_no_crop_speed), speed).commit();
        dialog.dismiss();

    }
}
