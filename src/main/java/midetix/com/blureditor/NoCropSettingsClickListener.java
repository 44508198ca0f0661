/*
 * Opens the no-crop settings dialog. It inflates the settings layout and preloads the speed radio
 * buttons and the quality seek bar from the default shared preferences. Save and Cancel buttons
 * are attached, and SaveSettingsClickListener2 reads the same inflated view to write the choices
 * back under the same preference keys.
 */
package midetix.com.blureditor;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

class NoCropSettingsClickListener implements View.OnClickListener
{
    final BlurAreaSelectionWithEffectsActivity activity;
    NoCropSettingsClickListener( final BlurAreaSelectionWithEffectsActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.video_preset_setting_screen, null);


        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The stored speed string picks the checked radio button. "Default", a missing value or
        // any unknown value such as "Medium" falls to the default case. So the "Medium" that the
        // save listener writes for this button maps back to it.
        String presetType = pref.getString(activity.getString(R.string.pref_key_blur_no_crop_speed), "Default");
        switch (presetType)
        {
            case "Slow":
                ((RadioButton)view.findViewById(R.id.superSlowPresetSpeed)).setChecked(true);
                break;
            case "Fast":
                ((RadioButton)view.findViewById(R.id.fastPresetSpeed)).setChecked(true);
                break;
            case "Default":
            default:
                ((RadioButton)view.findViewById(R.id.slowPresetSpeed)).setChecked(true);
                break;
        }
        // Quality defaults to 20 when none is stored. The seek bar and the numeric label both
        // start from this value so they match before the user moves the slider.
        int videoQuality = PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(activity.getString(R.string.pref_key_no_crop_quality), 20);
        ((SeekBar) view.findViewById(R.id.skbVideoQuality)).setProgress(videoQuality);
        ((SeekBar) view.findViewById(R.id.skbVideoQuality)).setOnSeekBarChangeListener(new QualitySeekBarListener3(this, view));
        // LinkMovementMethod lets links in the HTML explanation text respond to taps.
        view.findViewById(R.id.settingQualiltyExplaination).setClickable(true);
        ((TextView) view.findViewById(R.id.settingQualiltyExplaination)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) view.findViewById(R.id.settingQualiltyExplaination)).setText(Html.fromHtml(activity.getString(R.string.txtVideoQualityExplaination)));
        ((TextView) view.findViewById(R.id.txtVideoQuality)).setText(String.valueOf(videoQuality));



        // The save listener receives the inflated view because the dialog's button callback gets
        // only the dialog, not these widgets.
        builder.setPositiveButton(R.string.txtSave, new SaveSettingsClickListener2(this, view))
                .setNegativeButton("Cancel", new CancelSettingsClickListener2(this));
        builder.setView(view);
        builder.create().show();
    }
}
