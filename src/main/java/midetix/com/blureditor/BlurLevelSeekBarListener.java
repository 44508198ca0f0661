package midetix.com.blureditor;

import android.widget.SeekBar;

/**
 * Each BlurBackgroundTask reads its radius from this seek bar when it is created, so a change here
 * needs a new task to take effect.
 */
class BlurLevelSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final BlurAreaSelectionWithPreviewActivity activity;

	BlurLevelSeekBarListener(BlurAreaSelectionWithPreviewActivity blurAreaSelectionWithPreviewActivity) {

		this.activity = blurAreaSelectionWithPreviewActivity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// While the video is paused the preview is not refreshed by playback,
		// so start a blur task here unless one is already running.
		if (!this.activity.isVideoPlaying() && !this.activity.blurRunning)
			this.activity.runBlurTask();

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
