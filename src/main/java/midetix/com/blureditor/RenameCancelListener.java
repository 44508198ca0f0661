/*
 * Cancel button of the rename dialog. Calling cancel rather than dismiss also fires any cancel
 * listener set on the dialog; the parent reference is never read.
 */
package midetix.com.blureditor;

import android.content.DialogInterface;

class RenameCancelListener implements DialogInterface.OnClickListener {
    final GalleryMenuClickListener menuListener;
    RenameCancelListener(GalleryMenuClickListener parent)
    {
        menuListener=parent;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
