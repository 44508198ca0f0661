/*
 * Starts playback, schedules PreviewPlayRunnable 200 ms later on the texture view, and dismisses
 * the loading dialog that PreviewLoadRunnable opened.
 */
package midetix.com.blureditor;

class PreviewStartRunnable implements Runnable {
    final BlurAreaSelectionWithPreviewActivity activity;

    PreviewStartRunnable(BlurAreaSelectionWithPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.playVideo();
        activity.findViewById(R.id.video_texture).postDelayed(new PreviewPlayRunnable(this), 200);
        // Any exception from dismiss is ignored, including a null progressDialog.
        try {
            activity.progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }
}
