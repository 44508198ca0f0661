/*
 * Waits for the image view's first layout, then unregisters itself and sets up the crop view once,
 * when sizes are known.
 */
package midetix.com.blureditor;

import android.os.Build;
import android.view.ViewTreeObserver;

class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CropImageActivity activity;

    ImageLayoutListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // The removal method was renamed in Jelly Bean, so older releases need the deprecated
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            activity.findViewById(R.id.imageView).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
            activity.findViewById(R.id.imageView).getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.setupCropView();
    }
}
