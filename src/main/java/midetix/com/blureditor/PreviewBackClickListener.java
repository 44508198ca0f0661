/*
 * Handles the back button of the blur area screen. In preview mode it goes back to editing: it
 * shows the tools again, may toggle playback, rewinds to zero and sets the recording toggle from
 * the first recorded area. It then clears the recorded areas and starts a fresh blur. Outside
 * preview mode it sends an analytics event and finishes the activity as cancelled.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import midetix.com.blureditor.ui.OverlayView;

class PreviewBackClickListener implements View.OnClickListener {

	final BlurAreaSelectionWithPreviewActivity activity;

	PreviewBackClickListener(BlurAreaSelectionWithPreviewActivity blurAreaSelectionWithPreviewActivity) {
		this.activity = blurAreaSelectionWithPreviewActivity;
	}

	@Override
	public void onClick(View v) {

		// Leaving the preview mode restores the editing tools, rewinds the video
		// and clears the recorded blur areas; otherwise the screen is closed.
		if (((OverlayView) this.activity.findViewById(R.id.overlayView)).isInPreviewMode()) {
			this.activity.findViewById(R.id.btnSettings).setVisibility(View.VISIBLE);
			this.activity.findViewById(R.id.cropAreaToolBar).setVisibility(View.VISIBLE);
			this.activity.findViewById(R.id.llBlurLevel).setVisibility(View.VISIBLE);
			this.activity.findViewById(R.id.btnBlurSwitch).setVisibility(View.VISIBLE);
			((OverlayView) this.activity.findViewById(R.id.overlayView)).setInPreviewMode(false);
			// onPlayPauseVideo is called to toggle playback before the rewind only when the play
			// button's tag is "s".
			if (this.activity.findViewById(R.id.btnPlayPause).getTag().toString().equals("s"))
				this.activity.onPlayPauseVideo(this.activity.findViewById(R.id.btnPlayPause));

			this.activity.seekVideo(0);
			((SeekBar) this.activity.findViewById(R.id.mediaSeekBar)).setProgress(0);
			((TextView) this.activity.findViewById(R.id.txtVideoProgress)).setText(this.activity.formatDuration(this.activity
					.getVideoPosition()));
			
			// blurModels must hold at least one area here, because get(0) is read with no size
			// check. If the first area starts at 0, its rectangle is shown and the tag is set to
			// start recording. Otherwise the tag is set to stop.
			if (this.activity.blurModels.get(0).videoInfo.startTime == 0) {
				((OverlayView) this.activity.findViewById(R.id.overlayView)).setPreviewRectangle(this.activity.blurModels.get(0).cropArea);
				this.activity.findViewById(R.id.btnBlurSwitch).setTag("startblurrecording");
			} else {
				this.activity.findViewById(R.id.btnBlurSwitch).setTag("stopblurrecording");
			}

			this.activity.onStopStartRecording(this.activity.findViewById(R.id.btnBlurSwitch));
			
			// The areas are cleared only after the toggle above and after index 0 has been read.
			// lastBlurRect and previewIndex are reset so a new recording starts from nothing.
			this.activity.blurModels.clear();
			this.activity.lastBlurRect = new CropRect();
			this.activity.previewIndex = 0;

			((TextView) this.activity.findViewById(R.id.tvHeader)).setText(R.string.txtBlurArea);

			this.activity.runBlurTask();

		} else {

			((BlurEditorApplication) this.activity.getApplication()).getTracker().send(
					new HitBuilders.EventBuilder().setCategory("Action").setAction("PressedBackButton").build());
			this.activity.setResult(Activity.RESULT_CANCELED, this.activity.getIntent());
			this.activity.finish();
		}

	}
}
