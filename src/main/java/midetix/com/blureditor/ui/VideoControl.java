package midetix.com.blureditor.ui;

/**
 * What PlayerControls needs from the player it drives.
 */
public interface VideoControl {
    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    int getBufferPercentage();

    int getCurrentPosition2();

    int getDuration2();

    boolean isPlaying2();

    /** Called after the controls hide themselves. */
    void onControlsHidden();

    void seekTo2(int position);

    void pausePlayback();

    void startPlayback();
}
