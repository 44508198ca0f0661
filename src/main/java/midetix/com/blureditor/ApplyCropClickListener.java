/*
 * Handles the apply-crop tap: it reads the video view's on-screen bounds and passes the selected
 * video's path, with the displayed width and height, to the activity's crop computation.
 */
package midetix.com.blureditor;

import android.graphics.Rect;
import android.view.View;

class ApplyCropClickListener implements View.OnClickListener {
    final CropAreaSelectionWithPreviewActivity activity;

    ApplyCropClickListener(CropAreaSelectionWithPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only this rectangle's width and height are used, so its position on screen does not
        // matter.
        Rect videoDisplayArea = new Rect(activity.findViewById(R.id.videoView).getLeft(),
                activity.findViewById(R.id.videoView).getTop(),
                activity.findViewById(R.id.videoView).getRight(),
                activity.findViewById(R.id.videoView).getBottom());
        activity.computeCropArea(((VideoItem) activity.getIntent().getSerializableExtra("selectedVideo")).path, videoDisplayArea.width(), videoDisplayArea.height());
    }
}
