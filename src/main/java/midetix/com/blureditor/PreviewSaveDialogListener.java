package midetix.com.blureditor;

import android.app.Dialog;
import android.view.View;

/**
 * Handles the "save" dialog button: takes the same applyCropAreaFromTexture path used when no dialog is
 * shown, then closes the dialog.
 */
class PreviewSaveDialogListener implements View.OnClickListener {
    final PreviewClickListener previewClick;
    final Dialog dialog;

    PreviewSaveDialogListener(PreviewClickListener previewClick, Dialog dialog) {
        this.previewClick = previewClick;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        previewClick.activity.applyCropAreaFromTexture();
        dialog.dismiss();
    }
}
