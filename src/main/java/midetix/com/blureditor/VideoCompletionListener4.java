/*
 * When playback ends, rewinds to the start, resets the seek bar and the elapsed time text, and
 * then runs the play/pause handler.
 */
package midetix.com.blureditor;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

class VideoCompletionListener4 implements MediaPlayer.OnCompletionListener {
    final BlurAreaSelectionWithEffectsActivity activity;

    VideoCompletionListener4(BlurAreaSelectionWithEffectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.seekVideo(0);
        ((SeekBar) activity.findViewById(R.id.mediaSeekBar)).setProgress(0);
        ((TextView) activity.findViewById(R.id.txtVideoProgress)).setText(activity.formatTime(activity.getCurrentPosition()));
        // Passing the button view invokes the same handler that a tap on the button would.
        activity.onPlayPauseVideo(activity.findViewById(R.id.btnPlayPause));
    }
}
