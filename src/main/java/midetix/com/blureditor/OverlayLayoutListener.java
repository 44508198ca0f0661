/*
 * Runs once after the video view is laid out, to place the crop overlay. It builds the video's
 * on-screen rectangle from the measured position and size. It then shows the overlay over that
 * area with a fresh crop window locked to a fixed aspect ratio, attaches the seek bar listener and
 * unregisters itself.
 */
package midetix.com.blureditor;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

import midetix.com.blureditor.ui.OverlayView;

class OverlayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CropAreaSelectionWithPreviewActivity activity;

    OverlayLayoutListener(CropAreaSelectionWithPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Width plus left equals right, so this matches the view's own bounds. It needs measured
        // sizes, which is why it waits for layout.
        Rect videoDisplayArea = new Rect(activity.findViewById(R.id.videoView).getLeft(),
                activity.findViewById(R.id.videoView).getTop(),
                activity.findViewById(R.id.videoView).getWidth() + activity.findViewById(R.id.videoView).getLeft(),
                activity.findViewById(R.id.videoView).getHeight() + activity.findViewById(R.id.videoView).getTop());
        activity.findViewById(R.id.overlayView).setVisibility(View.VISIBLE);
        ((OverlayView) activity.findViewById(R.id.overlayView)).setBitmapRect(videoDisplayArea);
        ((OverlayView) activity.findViewById(R.id.overlayView)).resetCropWindow();
        ((OverlayView) activity.findViewById(R.id.overlayView)).setFixedAspectRatio(true);
        ((SeekBar) activity.findViewById(R.id.mediaSeekBar)).setOnSeekBarChangeListener(new VideoSeekBarListener(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.findViewById(R.id.videoView).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            activity.findViewById(R.id.videoView).getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // Asks for a redraw of the video view once the overlay is set up.
        activity.findViewById(R.id.videoView).invalidate();
    }
}
