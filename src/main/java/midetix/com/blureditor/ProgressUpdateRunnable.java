/*
 * Moves the seek bar and elapsed-time label to the video's current position, and reposts the
 * activity's progress updater every 100 ms while the video plays.
 */
package midetix.com.blureditor;

import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

class ProgressUpdateRunnable implements Runnable {
    final CropAreaSelectionWithPreviewActivity activity;

    ProgressUpdateRunnable(CropAreaSelectionWithPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.findViewById(R.id.mediaSeekBar) != null) {
            ((SeekBar) activity.findViewById(R.id.mediaSeekBar)).setProgress(((VideoView) activity.findViewById(R.id.videoView)).getCurrentPosition());
            ((TextView) activity.findViewById(R.id.txtVideoProgress)).setText(activity.formatDuration(((VideoView) activity.findViewById(R.id.videoView)).getCurrentPosition()));
        }
        // Rescheduling stops once playback stops, so the loop ends by itself on pause or
        // completion.
        if (((VideoView) activity.findViewById(R.id.videoView)).isPlaying())
            activity.findViewById(R.id.mediaSeekBar).postDelayed(activity.progressUpdater, 100);
    }
}
