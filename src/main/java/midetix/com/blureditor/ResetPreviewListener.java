/*
 * A showcase listener that, unlike PreviewStateListener, shows no sample rectangle. When shown and
 * on completion it restores the light preview background and clears the overlay's rectangle. On
 * completion it also records the showcase as shown.
 */
package midetix.com.blureditor;

import android.graphics.Color;

import midetix.showcase.PreviewEvent;
import midetix.showcase.PreviewListener;
import midetix.com.blureditor.ui.OverlayView;

class ResetPreviewListener implements PreviewListener {

	final BlurAreaSelectionWithPreviewActivity activity;

	ResetPreviewListener(BlurAreaSelectionWithPreviewActivity blurAreaSelectionWithPreviewActivity) {
		this.activity = blurAreaSelectionWithPreviewActivity;
	}

	@Override
	public void onShown(PreviewEvent event) {

		this.activity.findViewById(R.id.frmPreview).setBackgroundColor(Color.parseColor("#FAFAFA"));
		((OverlayView) this.activity.findViewById(R.id.overlayView)).clearPreviewRectangle();

	}

	@Override
	public void onDismissed(PreviewEvent event) {
	}

	@Override
	public void onComplete() {

		this.activity.findViewById(R.id.frmPreview).setBackgroundColor(Color.parseColor("#FAFAFA"));
		((OverlayView) this.activity.findViewById(R.id.overlayView)).clearPreviewRectangle();

		this.activity.markShowcaseShown();

	}

}
