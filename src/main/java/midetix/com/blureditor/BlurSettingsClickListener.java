/*
 * Opens the blur settings dialog. It inflates the preset screen and fills its speed radio buttons
 * and quality seek bar from default shared preferences. The same inflated view goes to
 * QualitySeekBarListener, which mirrors the seek bar into the quality label, and to
 * SaveSettingsListener, which writes the choices back on Save. The keys depend on whether the
 * intent has the "customBlur" extra, so custom and normal blur keep separate settings.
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

class BlurSettingsClickListener implements View.OnClickListener {

	final BlurAreaSelectionWithPreviewActivity activity;
	
	BlurSettingsClickListener(BlurAreaSelectionWithPreviewActivity blurAreaSelectionWithPreviewActivity) {
		this.activity = blurAreaSelectionWithPreviewActivity;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		View view = View.inflate(this.activity, R.layout.video_preset_setting_screen, null);
		
		SharedPreferences defaultSharedPrefrences = PreferenceManager.getDefaultSharedPreferences(this.activity);
		
		// A stored "Fast" checks the fast button and "Slow" checks the super-slow one. Any other
		// string falls to the default and checks the slow button, including the "Medium" that
		// SaveSettingsListener writes. With nothing stored, the value is taken as "Fast".
		switch (defaultSharedPrefrences.getString(this.activity.getString(this.activity.getIntent().hasExtra("customBlur") ? R.string.pref_key_custom_blur_speed : R.string.pref_key_normal_blur_speed), "Fast")) {
		case "Fast":
			((RadioButton) view.findViewById(R.id.fastPresetSpeed)).setChecked(true);
			break;
		case "Slow":
			((RadioButton) view.findViewById(R.id.superSlowPresetSpeed)).setChecked(true);
			break;
		default:
			((RadioButton) view.findViewById(R.id.slowPresetSpeed)).setChecked(true);
			break;
		}

		// Quality is 20 when nothing is stored, and the label below is set to the same number so
		// it matches the seek bar.
		int quality = defaultSharedPrefrences.getInt(this.activity.getString(this.activity.getIntent().hasExtra("customBlur") ? R.string.pref_key_custom_blur_quality : R.string.pref_key_normal_blur_quality), 20);
		((SeekBar) view.findViewById(R.id.skbVideoQuality)).setProgress(quality);

		((SeekBar) view.findViewById(R.id.skbVideoQuality)).setOnSeekBarChangeListener(new QualitySeekBarListener(this, view));
		view.findViewById(R.id.settingQualiltyExplaination).setClickable(true);
		((TextView) view.findViewById(R.id.settingQualiltyExplaination)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) view.findViewById(R.id.settingQualiltyExplaination)).setText(Html.fromHtml(this.activity.getString(R.string.txtVideoQualityExplaination)));
		((TextView) view.findViewById(R.id.txtVideoQuality)).setText(String.valueOf(quality));
		builder.setPositiveButton(R.string.txtSave, new SaveSettingsListener(this, view));
		builder.setNegativeButton("Cancel", new DismissDialogListener(this));
		builder.setView(view);
		builder.create().show();

	}
}
