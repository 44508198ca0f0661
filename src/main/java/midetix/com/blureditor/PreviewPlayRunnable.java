package midetix.com.blureditor;

/**
 * Runs the blur task only if blurRunning is false. It then sets the "s" tag so onPlayPauseVideo
 * toggles from that state, and offers the square-crop dialog.
 */
class PreviewPlayRunnable implements Runnable {
    final PreviewStartRunnable parent;

    PreviewPlayRunnable(PreviewStartRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (!parent.activity.blurRunning) {
            parent.activity.runBlurTask();
        }
        parent.activity.findViewById(R.id.btnPlayPause).setTag("s");
        parent.activity.onPlayPauseVideo(parent.activity.findViewById(R.id.btnPlayPause));
        parent.activity.showSquareVideoDialog();
    }
}
