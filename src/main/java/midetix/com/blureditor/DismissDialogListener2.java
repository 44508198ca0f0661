/*
 * Dialog button handler for the gallery screen that only dismisses the dialog; onClick never reads
 * the stored activity.
 */
package midetix.com.blureditor;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final VideoGalleryActivity activity;
    DismissDialogListener2(VideoGalleryActivity act)
    {
        activity=act;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
