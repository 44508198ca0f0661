/*
 * Closes out the blur segment list before the preview. If the play/pause tag is "s",
 * onPlayPauseVideo toggles it first. A last segment with endTime 0 is closed at the video length.
 * A first segment from 0 that ends by one second is dropped. With no segments at all, one
 * whole-video segment covering the current crop window is added. In custom-blur mode outside
 * preview mode, a dialog offers watch or save through PreviewWatchDialogListener and
 * PreviewSaveDialogListener.
 */
package midetix.com.blureditor;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.edmodo.cropper.cropwindow.edge.Edge;

import midetix.com.blureditor.ui.OverlayView;
import midetix.com.blureditor.util.ShareUtils;

/**
 * Handles the preview button. It closes out the recorded blur segments, then either asks whether
 * to watch the blur preview or save, or goes straight to applyCropAreaFromTexture.
 */
class PreviewClickListener implements View.OnClickListener {
    final BlurAreaSelectionWithPreviewActivity activity;

    PreviewClickListener(BlurAreaSelectionWithPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Tag "s" is the value PreviewPlayRunnable sets after starting playback; it is toggled
        // here before the segments are read.
        if (activity.findViewById(R.id.btnPlayPause).getTag().toString().equals("s")) {
            activity.onPlayPauseVideo(activity.findViewById(R.id.btnPlayPause));
        }
        if (activity.blurModels.size() > 0) {
            SavedCropState state = activity.blurModels.get(activity.blurModels.size() - 1);
            // An endTime of 0 is treated as still open. It is set to the duration in seconds
            // rounded to two places, e.g. 12340 ms gives 12.34.
            if (state.videoInfo.endTime == 0) {
                state.videoInfo.endTime = ShareUtils.roundFloat(activity.getVideoDuration() / 1000f, 2);
                activity.blurModels.set(activity.blurModels.size() - 1, state);
            }
            SavedCropState firstState = activity.blurModels.get(0);
            // This check runs after the close above: a segment from 0 to 0.8 s is removed, while
            // one from 0 to 1.2 s is kept, even when it is the only segment.
            if (firstState.videoInfo.startTime == 0 && firstState.videoInfo.endTime <= 1) {
                activity.blurModels.remove(0);
            }

        } else {
            SavedCropState state = new SavedCropState();
            state.videoInfo = new TimeRange();
            state.videoInfo.startTime = 0;
            state.videoInfo.endTime = ShareUtils.roundFloat(activity.getVideoDuration() / 1000f, 2);
            // The Edge coordinates give the crop window's current bounds, passed as left, top,
            // right, bottom.
            state.cropArea = new CropRect(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
            activity.blurModels.add(state);

        }
        // hasExtra checks only that "customBlur" is present, not its value.
        if (!((OverlayView) activity.findViewById(R.id.overlayView)).isInPreviewMode() && activity.getIntent().hasExtra("customBlur")) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View dialogView = View.inflate(activity, R.layout.confirmation_dialoge, null);
            ((TextView) dialogView.findViewById(R.id.tvHeader)).setText(R.string.txtBlurPreviewHeader);
            ((TextView) dialogView.findViewById(R.id.tvMessage)).setText(R.string.txtWatchBlurPreviewMessage);
            dialogView.findViewById(R.id.chkRemember).setVisibility(View.GONE);
            ((TextView) dialogView.findViewById(R.id.btnNegative)).setText(R.string.txtSave);
            ((TextView) dialogView.findViewById(R.id.btnPositive)).setText(R.string.txtWatchPreview);
            dialogView.findViewById(R.id.btnPositive).setOnClickListener(new PreviewWatchDialogListener(this, dialog));
            dialogView.findViewById(R.id.btnNegative).setOnClickListener(new PreviewSaveDialogListener(this, dialog));
            dialog.setCancelable(true);
            dialog.setContentView(dialogView);
            dialog.show();
        } else {
            // Takes the same path as the dialog's Save button.
            activity.applyCropAreaFromTexture();
        }
    }
}
