/*
 * Seeks the effects preview when the user drags the media seek bar. It pauses playback first and
 * updates the elapsed-time label with formatTime.
 */
package midetix.com.blureditor;

import android.widget.SeekBar;
import android.widget.TextView;

class EffectsSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final EffectsPreviewLayoutListener layoutListener;

    EffectsSeekBarListener(EffectsPreviewLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made in code (fromUser false) are ignored, so the bar moving during
        // playback never triggers a seek.
        if (fromUser) {
            if (layoutListener.activity.isVideoPlaying()) {
                // Pauses, then passes the play/pause button to onPlayPauseVideo, in that order.
                layoutListener.activity.pauseVideo();
                layoutListener.activity.onPlayPauseVideo(layoutListener.activity.findViewById(R.id.btnPlayPause));
            }
            layoutListener.activity.seekVideo(progress);
            ((TextView) layoutListener.activity.findViewById(R.id.txtVideoProgress)).setText(layoutListener.activity.formatTime(progress));

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
