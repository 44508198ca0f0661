package midetix.com.blureditor.ui;

/**
 * What PlayerControls needs from the player it drives.
 */
public interface VideoControl {
    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    int getBufferPercentage();

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    /** Called after the controls hide themselves. */
    void onControlsHidden();

    void seekTo(int position);

    void pausePlayback();

    void startPlayback();
}
