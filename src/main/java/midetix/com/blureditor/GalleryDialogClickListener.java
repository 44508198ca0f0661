/*
 * Dialog button handler that dismisses the dialog first and then finishes VideoGalleryActivity,
 * closing the gallery screen.
 */
package midetix.com.blureditor;

import android.content.DialogInterface;

class GalleryDialogClickListener implements DialogInterface.OnClickListener {
    final VideoGalleryActivity activity;

    GalleryDialogClickListener(VideoGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.finish();
    }
}
