/*
 * Drives a two-step tip dialog. The first click swaps the opacity tip arrow for the blur intensity
 * arrow, shows the do-not-show-again box and sets the blur tip text. The second click stores the
 * box's state as "blurWithEffectAnimationShown" in the "appprefrences" preferences and dismisses
 * the dialog. It then tags the media controls "shown" and calls onPreviewReady.
 */
package midetix.com.blureditor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class TipDialogClickListener implements View.OnClickListener {
    final BlurAreaSelectionWithEffectsActivity activity;
    final View view;
    final Dialog dialog;

    TipDialogClickListener(BlurAreaSelectionWithEffectsActivity activity, View view, Dialog dialog) {
        this.activity = activity;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The blur arrow's visibility tells which step the dialog is on: GONE means the first
        // click has not happened yet.
        if (view.findViewById(R.id.imgBlurIntensTipArrow).getVisibility() == View.GONE) {
            view.findViewById(R.id.imgOpacityTipArrow).setVisibility(View.GONE);
            view.findViewById(R.id.imgBlurIntensTipArrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.chkDoNotShowAgain).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtBlurTipMessage)).setText(activity.getString(R.string.txt_tip_blur));
        } else {

            // apply writes the preference in the background, so the dialog closes without waiting
            // for storage.
            activity.getSharedPreferences("appprefrences", Context.MODE_PRIVATE).edit().putBoolean("blurWithEffectAnimationShown",
                    ((CheckBox) view.findViewById(R.id.chkDoNotShowAgain)).isChecked()).apply();
            dialog.dismiss();

            activity.findViewById(R.id.mediaControls).setTag("shown");
            activity.onPreviewReady();
        }
    }
}
