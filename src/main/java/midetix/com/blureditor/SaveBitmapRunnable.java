/*
 * Task the confirm listener hands to the progress helper; it saves the given bitmap through that
 * listener's crop activity.
 */
package midetix.com.blureditor;

import android.graphics.Bitmap;

class SaveBitmapRunnable implements Runnable {
    final ConfirmCropClickListener owner;
    final Bitmap bitmap;

    SaveBitmapRunnable(ConfirmCropClickListener owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.activity.saveCroppedBitmap(bitmap);
    }
}
