/*
 * Saves the settings dialog when Save is pressed. It maps the checked radio button to a speed
 * string and sends an analytics event with it. It then writes that speed and the quality seek bar
 * value to default shared preferences, under the custom or normal keys chosen by the "customBlur"
 * extra.
 */
package midetix.com.blureditor;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.google.android.gms.analytics.HitBuilders;

class SaveSettingsListener implements DialogInterface.OnClickListener {

	final BlurSettingsClickListener outer;
	final View view;

	SaveSettingsListener(BlurSettingsClickListener blurSettingsClickListener, View view) {
		this.outer = blurSettingsClickListener;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String value;

		// The middle button is stored as "Medium". BlurSettingsClickListener reads that back
		// through its default case, so the slow button is checked again.
		if (((RadioButton) this.view.findViewById(R.id.fastPresetSpeed)).isChecked()) {
			value = "Fast";
		} else if (((RadioButton) this.view.findViewById(R.id.superSlowPresetSpeed)).isChecked()) {
			value = "Slow";
		} else {
			value = "Medium";
		}

		((BlurEditorApplication) this.outer.activity.getApplicationContext()).getTracker().send(
				new HitBuilders.EventBuilder().setCategory("Action").setAction("Selected blur speed " + value).build());

		int videoQuality = ((SeekBar) this.view.findViewById(R.id.skbVideoQuality)).getProgress();

		PreferenceManager.getDefaultSharedPreferences(this.outer.activity)
				.edit()
				.putInt(this.outer.activity.getString(this.outer.activity.getIntent().hasExtra("customBlur") ? R.string.pref_key_custom_blur_quality
						: R.string.pref_key_normal_blur_quality), videoQuality)
				.putString(this.outer.activity.getString(this.outer.activity.getIntent().hasExtra("customBlur") ? R.string.pref_key_custom_blur_speed
						: R.string.pref_key_normal_blur_speed), value).commit();

		dialog.dismiss();
	}
}
