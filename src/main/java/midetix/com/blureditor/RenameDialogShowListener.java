/*
 * Attaches RenameConfirmListener to the rename dialog's positive button once the dialog is shown,
 * replacing the dialog's own auto-dismissing handler. It also carries the dialog and input field
 * that the confirm listener reads.
 */
package midetix.com.blureditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

class RenameDialogShowListener implements DialogInterface.OnShowListener {
    final GalleryMenuClickListener clickListener;
    final AlertDialog dialog;
    final EditText text;
    RenameDialogShowListener(GalleryMenuClickListener parent,AlertDialog dlg,EditText txt)
    {
        clickListener=parent;
        dialog=dlg;
        text=txt;
    }

    public void onShow(DialogInterface dialogInterface) {

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new RenameConfirmListener(this));
    }


}
