/*
 * Builds and shows the crop settings dialog. It preloads the radio buttons and quality seek bar
 * from the default shared preferences and wires a seek bar listener that mirrors the value into a
 * label. It also attaches a save button that writes the choices back and a cancel button that only
 * dismisses. The same dialog view goes to the seek bar and save listeners, so they read the same
 * widgets.
 */
package midetix.com.blureditor;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

class CropSettingsClickListener implements View.OnClickListener {
    final CropAreaSelectionWithPreviewActivity activity;

    CropSettingsClickListener(CropAreaSelectionWithPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.video_preset_setting_screen, null);

        String presetPreferenceKey = activity.getString(R.string.pref_key_crop_speed);
        // An unset speed preference counts as Fast.
        String speedPreference = PreferenceManager.getDefaultSharedPreferences(activity).getString(presetPreferenceKey, "Fast");
        // Stored names and buttons do not match by id: Slow checks the super-slow button and
        // Medium checks the slow button. Any unrecognised value also checks the slow button, which
        // the save listener stores back as Medium.
        switch (speedPreference) {
            case "Slow": {
                ((RadioButton) view.findViewById(R.id.superSlowPresetSpeed)).setChecked(true);
                break;
            }
            case "Fast": {
                ((RadioButton) view.findViewById(R.id.fastPresetSpeed)).setChecked(true);
                break;
            }
            case "Medium": {
                ((RadioButton) view.findViewById(R.id.slowPresetSpeed)).setChecked(true);
                break;
            }
            default: {
                ((RadioButton) view.findViewById(R.id.slowPresetSpeed)).setChecked(true);
            }
        }

        String videoQualityPreferenceKey = activity.getString(R.string.pref_key_crop_quality);
        // Quality defaults to 20 when nothing is stored.
        int videoQuality = PreferenceManager.getDefaultSharedPreferences(activity).getInt(videoQualityPreferenceKey, 20);
        ((SeekBar) view.findViewById(R.id.skbVideoQuality)).setProgress(videoQuality);
        ((SeekBar) view.findViewById(R.id.skbVideoQuality)).setOnSeekBarChangeListener(new QualitySeekBarListener2(this, view));
        view.findViewById(R.id.settingQualiltyExplaination).setClickable(true);
        ((TextView) view.findViewById(R.id.settingQualiltyExplaination)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) view.findViewById(R.id.settingQualiltyExplaination)).setText(Html.fromHtml(activity.getString(R.string.txtVideoQualityExplaination)));
        ((TextView) view.findViewById(R.id.txtVideoQuality)).setText(String.valueOf(videoQuality));

        builder.setPositiveButton(R.string.txtSave, new SaveSettingsClickListener(this, view));
        builder.setNegativeButton(R.string.txtCancel, new CancelSettingsClickListener(this));
        builder.setView(view);

        builder.create().show();
    }
}
