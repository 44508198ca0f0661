/*
 * Keeps the quality number in the settings dialog in step with its seek bar. Only changes made by
 * the user update the label; the first value is written by BlurSettingsClickListener itself.
 */
package midetix.com.blureditor;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class QualitySeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final BlurSettingsClickListener outer;
	final View view;

	QualitySeekBarListener(BlurSettingsClickListener blurSettingsClickListener, View view) {
		this.outer = blurSettingsClickListener;
		this.view = view;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {

			((TextView) this.view.findViewById(R.id.txtVideoQuality)).setText(String.valueOf(progress));

		}
	}
}
