/*
 * Shows a loading dialog that is indeterminate and not cancelable, stored on the activity. Then it
 * prepares the media player on the texture view's SurfaceTexture.
 */
package midetix.com.blureditor;

import android.app.ProgressDialog;
import android.view.TextureView;

class PreviewLoadRunnable implements Runnable {
    final BlurAreaSelectionWithPreviewActivity activity;

    PreviewLoadRunnable(BlurAreaSelectionWithPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // PreviewStartRunnable later dismisses this dialog through activity.progressDialog.
        activity.progressDialog = ProgressDialog.show(activity, "",
                activity.getString(R.string.txtLoadingVideo), true, false);
        activity.prepareMediaPlayer(((TextureView) activity.findViewById(R.id.video_texture)).getSurfaceTexture());
    }
}
