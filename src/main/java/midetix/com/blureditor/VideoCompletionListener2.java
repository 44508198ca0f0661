/*
 * When the preview reaches its end, rewinds the video, resets the seek bar and time label to the
 * start, and hands the play/pause button to the activity's handler. The label shows the position
 * read back after the seek.
 */
package midetix.com.blureditor;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

class VideoCompletionListener2 implements MediaPlayer.OnCompletionListener {
    final CropAreaSelectionWithPreviewActivity activity;

    VideoCompletionListener2(CropAreaSelectionWithPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ((VideoView) activity.findViewById(R.id.videoView)).seekTo(0);
        ((SeekBar) activity.findViewById(R.id.mediaSeekBar)).setProgress(0);
        ((TextView) activity.findViewById(R.id.txtVideoProgress)).setText(activity.formatDuration(((VideoView) activity.findViewById(R.id.videoView)).getCurrentPosition()));
        activity.onPlayPauseVideo(activity.findViewById(R.id.btnPlayPause));
    }
}
