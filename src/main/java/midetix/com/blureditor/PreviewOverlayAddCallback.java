/*
 * Showcase listener. On dismissal it fills the given confirmation view with the blur-preview
 * texts, hides its checkbox and adds it to the main layout, centred; on completion it only calls
 * markShowcaseShown.
 */
package midetix.com.blureditor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import midetix.showcase.PreviewEvent;
import midetix.showcase.PreviewListener;

class PreviewOverlayAddCallback implements PreviewListener {
    final BlurAreaSelectionWithPreviewActivity activity;
    final View view;

    PreviewOverlayAddCallback(BlurAreaSelectionWithPreviewActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onComplete() {
        activity.markShowcaseShown();
    }

    @Override
    public void onShown(PreviewEvent previewEvent) {
    }

    @Override
    public void onDismissed(PreviewEvent previewEvent) {
        ((TextView) view.findViewById(R.id.tvHeader)).setText(R.string.txtBlurPreviewHeader);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(R.string.txtWatchBlurPreviewMessage);
        // Uses the same texts and hidden checkbox as the preview dialog in PreviewClickListener,
        // but the view is shown inline rather than in a Dialog.
        view.findViewById(R.id.chkRemember).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.btnNegative)).setText(R.string.txtSave);
        ((TextView) view.findViewById(R.id.btnPositive)).setText(R.string.txtWatchPreview);
        ((ViewGroup) activity.findViewById(R.id.mainView)).addView(view);
        // The params are read after addView, so they come from mainView; the cast requires
        // mainView to be a RelativeLayout.
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) view.getLayoutParams());
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        view.setLayoutParams(params);
    }
}
