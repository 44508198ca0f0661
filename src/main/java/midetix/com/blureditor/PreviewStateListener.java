package midetix.com.blureditor;

import android.graphics.Color;
import android.view.View;

import midetix.preview.PreviewEvent;
import midetix.preview.PreviewListener;
import midetix.com.blureditor.ui.OverlayView;

/**
 * Showcase preview. While it runs, the backdrop is black and a sample rectangle is shown. When it
 * ends, the normal background returns and the showcase is marked as shown.
 */
class PreviewStateListener implements PreviewListener {

	final BlurAreaSelectionWithPreviewActivity activity;

	PreviewStateListener(BlurAreaSelectionWithPreviewActivity blurAreaSelectionWithPreviewActivity) {
		this.activity = blurAreaSelectionWithPreviewActivity;
	}

	@Override
	public void onPreviewStarted(PreviewEvent event) {

		this.activity.findViewById(R.id.frmPreview).setBackgroundColor(Color.BLACK);
		this.activity.findViewById(R.id.overlayView).setVisibility(View.VISIBLE);
		((OverlayView) this.activity.findViewById(R.id.overlayView)).setPreviewRectangle(new CropRect(20, 20, 300, 300));

	}

	@Override
	public void onPreviewEvent(PreviewEvent event) {
	}

	@Override
	public void onPreviewEnded() {

		this.activity.findViewById(R.id.frmPreview).setBackgroundColor(Color.parseColor("#FAFAFA"));
		((OverlayView) this.activity.findViewById(R.id.overlayView)).clearPreviewRectangle();

		this.activity.markShowcaseShown();

	}

}
