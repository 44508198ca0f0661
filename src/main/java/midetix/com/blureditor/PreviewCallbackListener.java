/*
 * Showcase listener that calls markShowcaseShown when the showcase completes; shown and dismissed
 * events do nothing.
 */
package midetix.com.blureditor;

import midetix.showcase.PreviewEvent;
import midetix.showcase.PreviewListener;

class PreviewCallbackListener implements PreviewListener {
    final BlurAreaSelectionWithPreviewActivity activity;

    PreviewCallbackListener(BlurAreaSelectionWithPreviewActivity activity) {
        this.activity = activity;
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

    }
}
