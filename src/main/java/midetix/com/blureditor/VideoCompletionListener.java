/*
 * When playback ends it rewinds the video and the progress display to zero and toggles the play
 * button through onPlayPauseVideo. In preview mode it also restarts the walk over blurModels at
 * index 0 and shows the first area's rectangle if any area exists.
 */
package midetix.com.blureditor;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import midetix.com.blureditor.ui.OverlayView;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

	final BlurAreaSelectionWithPreviewActivity activity;

	VideoCompletionListener(BlurAreaSelectionWithPreviewActivity blurAreaSelectionWithPreviewActivity) {
		this.activity = blurAreaSelectionWithPreviewActivity;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		this.activity.seekVideo(0);
		((SeekBar) this.activity.findViewById(R.id.mediaSeekBar)).setProgress(0);
		((TextView) this.activity.findViewById(R.id.txtVideoProgress)).setText(this.activity.formatDuration(this.activity.getVideoPosition()));
		this.activity.onPlayPauseVideo(this.activity.findViewById(R.id.btnPlayPause));

		// The overlay view may no longer be present, so check it before use.
		if (this.activity.findViewById(R.id.overlayView) != null) {
			if (((OverlayView) this.activity.findViewById(R.id.overlayView)).isInPreviewMode()) {
				// previewIndex is reset even when there are no areas, so ProgressUpdateTask starts
				// from the first area on its next run.
				this.activity.previewIndex = 0;
				if (this.activity.blurModels.size() > 0)
					((OverlayView) this.activity.findViewById(R.id.overlayView)).setPreviewRectangle(this.activity.blurModels.get(0).cropArea);
			}
		}

	}
}
