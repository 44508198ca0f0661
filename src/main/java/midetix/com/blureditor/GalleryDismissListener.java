/*
 * When the attached dialog is dismissed and VideoGalleryActivity's app-rater flag is set, drops
 * the activity's rater dialog reference and clears the flag.
 */
package midetix.com.blureditor;

import android.content.DialogInterface;

class GalleryDismissListener implements DialogInterface.OnDismissListener {
    final VideoGalleryActivity activity;

    GalleryDismissListener(VideoGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.activity.appRaterShown) {
            this.activity.appRaterDialog = null;
            this.activity.appRaterShown = false;
        }
    }
}
