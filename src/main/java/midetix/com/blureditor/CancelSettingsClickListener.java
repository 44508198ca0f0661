/*
 * Negative button of the crop settings dialog; it only dismisses the dialog, so no preference is
 * written.
 */
package midetix.com.blureditor;

import android.content.DialogInterface;

class CancelSettingsClickListener implements DialogInterface.OnClickListener {
    final CropSettingsClickListener owner;

    CancelSettingsClickListener(CropSettingsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
