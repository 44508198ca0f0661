/*
 * Confirms the square crop. It stores the dialog's "remember" checkbox under the same preference
 * key as DontShowAgainListener and frees the media player. Then it finishes the activity with
 * RESULT_OK and a "squarecrop" extra.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

class SquareCropConfirmListener implements View.OnClickListener {
    final BlurAreaSelectionWithPreviewActivity activity;
    final View view;
    final Dialog dialog;

    SquareCropConfirmListener(BlurAreaSelectionWithPreviewActivity activity, View view, Dialog dialog) {
        this.activity = activity;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.getSharedPreferences("appprefrences", Context.MODE_PRIVATE).edit().putBoolean("show_crop_to_square_dialog", ((CheckBox) this.view.findViewById(R.id.chkRemember)).isChecked()).apply();
        dialog.dismiss();
        // The player is reset, released and set to null before finishing, so later code sees no
        // player; any error is ignored.
        try {
            if (activity.mediaPlayer != null) {
                activity.mediaPlayer.reset();
                activity.mediaPlayer.release();
                activity.mediaPlayer = null;
            }

        } catch (Exception ignored) {

        }
        // The launch intent is reused as the result, so the caller gets back its own extras plus
        // squarecrop=true.
        Intent returnIntent = activity.getIntent();
        returnIntent.putExtra("squarecrop", true);
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }
}
