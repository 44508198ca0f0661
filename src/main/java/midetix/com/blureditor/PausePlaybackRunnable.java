/*
 * Pauses the preview video, lets the activity update its play/pause control, then closes the
 * activity's progress dialog.
 */
package midetix.com.blureditor;

import android.widget.VideoView;

class PausePlaybackRunnable implements Runnable {
    final CropAreaSelectionWithPreviewActivity activity;

    PausePlaybackRunnable(CropAreaSelectionWithPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((VideoView) activity.findViewById(R.id.videoView)).pause();
        activity.onPlayPauseVideo(activity.findViewById(R.id.btnPlayPause));
        try {
            // Any failure while dismissing, such as a null dialog, is ignored.
            activity.progressDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
