/*
 * On cancelling the attached dialog, clears VideoGalleryActivity's rater dialog reference and
 * shown flag if the flag is set. Dialog.cancel also triggers dismissal, so the dismiss listener
 * then finds the flag already false.
 */
package midetix.com.blureditor;

import android.content.DialogInterface;

class GalleryCancelListener implements DialogInterface.OnCancelListener {
    final VideoGalleryActivity activity;
    
    GalleryCancelListener(VideoGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.activity.appRaterShown) {
            this.activity.appRaterDialog = null;
            this.activity.appRaterShown = false;
        }
    }
}
