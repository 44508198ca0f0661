/*
 * Seeks the preview when the user drags the seek bar, pausing playback first if it is running and
 * updating the elapsed-time label.
 */
package midetix.com.blureditor;

import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final OverlayLayoutListener owner;

    VideoSeekBarListener(OverlayLayoutListener owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code, such as those from the progress updater, are ignored so they do
        // not seek the video.
        if (fromUser) {
            //They seeked to another location.
            //If crop video view is playing we need to pause it
            if (((VideoView) owner.activity.findViewById(R.id.videoView)).isPlaying()) {
                ((VideoView) owner.activity.findViewById(R.id.videoView)).pause();
                // The tag is set before the play/pause handler is called, so the handler can see
                // it.
                owner.activity.findViewById(R.id.videoView).setTag("s");
                owner.activity.onPlayPauseVideo(owner.activity.findViewById(R.id.btnPlayPause));
            }
            ((VideoView) owner.activity.findViewById(R.id.videoView)).seekTo(progress);
            ((TextView) owner.activity.findViewById(R.id.txtVideoProgress)).setText(owner.activity.formatDuration(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
