/*
 * Reacts to the showcase walkthrough. While it is shown, the preview frame turns black and the
 * overlay displays a fixed sample CropRect(20, 20, 300, 300). On completion the frame gets its
 * light background back, the rectangle is cleared and the activity records the showcase as shown.
 */
package midetix.com.blureditor;

import android.graphics.Color;
import android.view.View;

import midetix.showcase.PreviewEvent;
import midetix.showcase.PreviewListener;
import midetix.com.blureditor.ui.OverlayView;

class PreviewStateListener implements PreviewListener {

	final BlurAreaSelectionWithPreviewActivity activity;

	PreviewStateListener(BlurAreaSelectionWithPreviewActivity blurAreaSelectionWithPreviewActivity) {
		this.activity = blurAreaSelectionWithPreviewActivity;
	}

	@Override
	public void onShown(PreviewEvent event) {

		this.activity.findViewById(R.id.frmPreview).setBackgroundColor(Color.BLACK);
		this.activity.findViewById(R.id.overlayView).setVisibility(View.VISIBLE);
		((OverlayView) this.activity.findViewById(R.id.overlayView)).setPreviewRectangle(new CropRect(20, 20, 300, 300));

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
