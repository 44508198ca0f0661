/*
 * Handles the confirm tap on the image crop screen. When the launching intent carries a nonzero
 * orientation extra, the bitmap now shown is saved behind a progress dialog. Otherwise the crop
 * window's edges are mapped back into the original image's pixels and returned to the caller as
 * four float extras.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.edmodo.cropper.cropwindow.edge.Edge;

import midetix.com.blureditor.util.ShareUtils;

class ConfirmCropClickListener implements View.OnClickListener {
    final CropImageActivity activity;

    ConfirmCropClickListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.getIntent().getIntExtra("orientation", 0) != 0) {
            Bitmap bmp = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
            ShareUtils.showProgressAndRun(activity, "Please wait", "Saving picture", new SaveBitmapRunnable(this, bmp), new Handler());
        } else {
            Intent data = activity.getIntent();
            // Original size over displayed size: an image 2000 pixels wide shown 500 wide gives 4.
            // A missing extra yields 0, which collapses the area to zero.
            float widthScalingFactor = (float) activity.getIntent().getIntExtra("imageWidth", 0) / activity.scaledWidth;
            float heightScalingFactor = (float) activity.getIntent().getIntExtra("imageHeight", 0) / activity.scaledHeight;
            // Edge coordinates are in view space. Subtracting the margin around the displayed
            // image and then scaling gives image pixels: a left edge at 60 with margin 10 and
            // factor 4 gives 200.
            final RectF requiredCropArea = new RectF((Edge.LEFT.getCoordinate() - activity.horizontalMargin) * widthScalingFactor,
                    (Edge.TOP.getCoordinate() - activity.verticalMargin) * heightScalingFactor,
                    (Edge.RIGHT.getCoordinate() - activity.horizontalMargin) * widthScalingFactor,
                    (Edge.BOTTOM.getCoordinate() - activity.verticalMargin) * heightScalingFactor);
            data.putExtra("CropAreaXPosition", requiredCropArea.left);
            data.putExtra("CropAreaYPosition", requiredCropArea.top);
            data.putExtra("CropAreaWidth", requiredCropArea.width());
            data.putExtra("CropAreaHeight", requiredCropArea.height());
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
