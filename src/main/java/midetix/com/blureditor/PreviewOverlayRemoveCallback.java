/*
 * Showcase listener that removes the given view from the main layout and calls markShowcaseShown
 * when the showcase completes or is dismissed; shown events do nothing.
 */
package midetix.com.blureditor;

import android.view.View;
import android.view.ViewGroup;

import midetix.showcase.PreviewEvent;
import midetix.showcase.PreviewListener;

class PreviewOverlayRemoveCallback implements PreviewListener {
    final BlurAreaSelectionWithPreviewActivity activity;
    final View view;

    PreviewOverlayRemoveCallback(BlurAreaSelectionWithPreviewActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onComplete() {
        ((ViewGroup) activity.findViewById(R.id.mainView)).removeView(view);
        activity.markShowcaseShown();
    }

    @Override
    public void onShown(PreviewEvent previewEvent) {
    }

    @Override
    public void onDismissed(PreviewEvent previewEvent) {
        ((ViewGroup) activity.findViewById(R.id.mainView)).removeView(view);
        // If both callbacks fire, the second removeView finds no such child and has no effect,
        // while markShowcaseShown runs again.
        activity.markShowcaseShown();
    }
}
