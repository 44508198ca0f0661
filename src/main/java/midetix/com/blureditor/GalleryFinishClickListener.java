/*
 * View click handler that finishes the VideoGalleryActivity it was built with, closing the gallery
 * screen.
 */
package midetix.com.blureditor;

import android.view.View;

class GalleryFinishClickListener implements View.OnClickListener {
    final VideoGalleryActivity activity;
    
    GalleryFinishClickListener(VideoGalleryActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
