/*
 * Handles the "watch preview" button of the watch-or-save dialog: calls resetPreview, then
 * dismisses the dialog.
 */
package midetix.com.blureditor;

import android.app.Dialog;
import android.view.View;

class PreviewWatchDialogListener implements View.OnClickListener {
    final PreviewClickListener previewClick;
    final Dialog dialog;

    PreviewWatchDialogListener(PreviewClickListener previewClick, Dialog dialog) {
        this.previewClick = previewClick;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        previewClick.activity.resetPreview();
        dialog.dismiss();
    }
}
