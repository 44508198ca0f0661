/*
 * Runs on the seek bar's handler to refresh the playback position and drive the blur preview.
 * While the video plays it reposts the activity's progressRunnable every 100 ms. Without the
 * "customBlur" extra it only starts a blur when none is running. With it, preview mode walks
 * blurModels by previewIndex and switches the blur on and off by time. Recording mode appends a
 * SavedCropState each time the crop window edges move and closes the time range of the previous
 * area.
 */
package midetix.com.blureditor;

import android.widget.SeekBar;
import android.widget.TextView;

import com.edmodo.cropper.cropwindow.edge.Edge;

import midetix.com.blureditor.ui.OverlayView;
import midetix.com.blureditor.util.ShareUtils;

class ProgressUpdateTask implements Runnable {

	final BlurAreaSelectionWithPreviewActivity activity;

	ProgressUpdateTask(BlurAreaSelectionWithPreviewActivity blurAreaSelectionWithPreviewActivity) {
		this.activity = blurAreaSelectionWithPreviewActivity;
	}

	@Override
	public void run() {

		// Update the progress only while the seek bar is present
		if(this.activity.findViewById(R.id.mediaSeekBar) != null) {
			((SeekBar) this.activity.findViewById(R.id.mediaSeekBar)).setProgress(this.activity.getVideoPosition());
			((TextView) this.activity.findViewById(R.id.txtVideoProgress)).setText(this.activity.formatDuration(this.activity.getVideoPosition()));
		}
		
		// The loop ends on its own once playback stops, because nothing is posted while
		// isVideoPlaying is false.
		if(this.activity.isVideoPlaying())
			this.activity.findViewById(R.id.mediaSeekBar).postDelayed(this.activity.progressRunnable, 100);

		if (this.activity.getIntent().hasExtra("customBlur")) {

			if (((OverlayView) this.activity.findViewById(R.id.overlayView)).isInPreviewMode()) {

				if (!this.activity.blurRunning && ((OverlayView) this.activity.findViewById(R.id.overlayView)).isCropChanged())
					this.activity.runBlurTask();

				// Times in blurModels are in seconds, so the position in milliseconds is divided
				// by 1000; for example, 2500 ms gives 2.5.
				float currentVideoPositionInSeconds = (float) this.activity.getVideoPosition() / 1000;

				// Before the current area's start the blur is off. After its end, previewIndex
				// moves to the next area and shows its rectangle, or the blur stays off past the
				// last area. In between, the blur is on.
				if (this.activity.blurModels.get(this.activity.previewIndex).videoInfo.startTime > currentVideoPositionInSeconds) {
					((OverlayView) this.activity.findViewById(R.id.overlayView)).setBlurBackground(false);
				} else if (this.activity.blurModels.get(this.activity.previewIndex).videoInfo.endTime < currentVideoPositionInSeconds) {

					// This keeps previewIndex at size - 1 or below, so get(previewIndex) stays in
					// range.
					if (this.activity.blurModels.size() - 1 > this.activity.previewIndex) {
						this.activity.previewIndex++;
						((OverlayView) this.activity.findViewById(R.id.overlayView)).setPreviewRectangle(this.activity.blurModels.get(this.activity.previewIndex).cropArea);
					} else {
						((OverlayView) this.activity.findViewById(R.id.overlayView)).setBlurBackground(false);
					}
				} else {
					((OverlayView) this.activity.findViewById(R.id.overlayView)).setBlurBackground(true);
				}
			} else {

				if (this.activity.isBlurRecording()) {

					((OverlayView) this.activity.findViewById(R.id.overlayView)).setBlurBackground(true);

					if (!this.activity.blurRunning)
						this.activity.runBlurTask();

					// The rectangle is read from the static Edge coordinates of the crop window.
					CropRect newCropRect = new CropRect(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());

					if (!this.activity.lastBlurRect.equals(newCropRect)) {

						SavedCropState snapshot = new SavedCropState();
						snapshot.videoInfo = new TimeRange();
						snapshot.cropArea = newCropRect;

						if (this.activity.blurModels.size() > 0) {

							// If the last recorded area has no end time yet, it ends at the
							// current position of the video
							SavedCropState lastModel = this.activity.blurModels.get(this.activity.blurModels.size() - 1);
							// An endTime of 0 marks the last area as still open.
							if (lastModel.videoInfo.endTime == 0) {
								// For example, a position of 3456 ms becomes 3.456 before
								// ShareUtils.roundFloat(..., 2). The new area's start is worked
								// out the same way just below, so the two areas meet.
								lastModel.videoInfo.endTime = ShareUtils.roundFloat(this.activity.getVideoPosition() / 1000f, 2);
								this.activity.blurModels.set(this.activity.blurModels.size() - 1, lastModel);
							}

							snapshot.videoInfo.startTime = ShareUtils.roundFloat(this.activity.getVideoPosition() / 1000f, 2);

						} else {
							// The first area always starts at 0, even if recording began later in
							// the video.
							snapshot.videoInfo.startTime = 0;
						}
						this.activity.blurModels.add(snapshot);

						// Remember the last recorded rectangle so an unchanged one is not added again
						this.activity.lastBlurRect = newCropRect;

					}

				} else {
					((OverlayView) this.activity.findViewById(R.id.overlayView)).setBlurBackground(false);
				}
			}
		} else {
			if (!this.activity.blurRunning)
				this.activity.runBlurTask();
		}
	}
}
