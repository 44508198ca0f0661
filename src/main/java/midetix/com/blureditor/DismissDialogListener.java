/*
 * Handles the Cancel button of the settings dialog: it only dismisses the dialog, so no preference
 * is written.
 */
package midetix.com.blureditor;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	final BlurSettingsClickListener outer;

	DismissDialogListener(BlurSettingsClickListener blurSettingsClickListener) {
		this.outer = blurSettingsClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
