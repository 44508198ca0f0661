/*
 * Pauses the video and then runs the activity's play/pause button handler, passing that button's
 * view.
 */
package midetix.com.blureditor;

class PlayPauseTask implements Runnable {
    final BlurAreaSelectionWithEffectsActivity activity;

    PlayPauseTask(BlurAreaSelectionWithEffectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pauseVideo();
        activity.onPlayPauseVideo(activity.findViewById(R.id.btnPlayPause));
    }
}
