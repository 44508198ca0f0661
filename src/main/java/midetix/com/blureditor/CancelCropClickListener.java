/*
 * Handles the cancel tap on the image crop screen by closing it with a cancelled result and no
 * result data.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.view.View;

class CancelCropClickListener implements View.OnClickListener {
    final CropImageActivity activity;

    CancelCropClickListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
