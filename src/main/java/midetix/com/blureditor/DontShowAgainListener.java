/*
 * Saves the dialog's "remember" checkbox state to private preferences under the square-crop dialog
 * key, then dismisses the dialog.
 */
package midetix.com.blureditor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

class DontShowAgainListener implements View.OnClickListener {
    final BlurAreaSelectionWithPreviewActivity activity;
    final View view;
    final Dialog dialog;

    DontShowAgainListener(BlurAreaSelectionWithPreviewActivity activity, View view, Dialog dialog) {
        this.activity = activity;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The checkbox is looked up in the view given at construction, not in the clicked view;
        // apply() writes the preference asynchronously.
        activity.getSharedPreferences("appprefrences", Context.MODE_PRIVATE).edit().putBoolean("show_crop_to_square_dialog", ((CheckBox) this.view.findViewById(R.id.chkRemember)).isChecked()).apply();
        dialog.dismiss();
    }
}
