/*
 * Fits the video texture into the preview frame after layout, then places the blur-selection
 * overlay over exactly the area the video covers. Dimensions and rotation are read from the
 * video's metadata, or from probeVideoSize below API 17, and stored on the activity. Quarter-turn
 * rotations swap them. The overlay then takes the chosen aspect-ratio preset or a fresh crop
 * window, and the seek bar gets a PreviewSeekBarListener. The listener removes itself last.
 */
package midetix.com.blureditor;

import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import midetix.com.blureditor.ui.OverlayView;

import java.io.File;

class PreviewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BlurAreaSelectionWithPreviewActivity activity;

    PreviewLayoutListener(BlurAreaSelectionWithPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        int mLeftOffset = 0;
        int mTopOffset = 0;

        // This pass's frame size. In the landscape and portrait cases these locals are shrunk by
        // the fit loops below.
        int parentImageWidth = activity.findViewById(R.id.frmPreview).getWidth();
        int parentImageHeight = activity.findViewById(R.id.frmPreview).getHeight();

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        // Integer.parseInt throws NumberFormatException if the width or height key is missing.
        metaRetriever.setDataSource(activity, Uri.fromFile(new File(((VideoItem) activity.getIntent().getSerializableExtra("selectedVideo")).path)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A file with no rotation tag is shown as stored.
            String rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            activity.videoRotation = rotation == null ? 0 : Integer.parseInt(rotation);
            activity.videoHeight = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            activity.videoWidth = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } else {
            // probeVideoSize packs width in left, height in top and rotation in flags. If it
            // returns null, the retriever's size is used and the rotation keeps its current value.
            CropRect rect =
                    activity.probeVideoSize(((VideoItem) activity.getIntent().getSerializableExtra("selectedVideo")).path);
            if (rect != null) {
                activity.videoRotation = rect.flags;
                activity.videoHeight = (int) rect.top;
                activity.videoWidth = (int) rect.left;

            } else {
                activity.videoHeight = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                activity.videoWidth = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            }
        }
        try {
            metaRetriever.release();
        } catch (Exception ignored) {
        }

        // swap width and height for videos rotated by a quarter turn
        if (activity.videoRotation == 90 || activity.videoRotation == 270) {
            // Swaps the two values without a temporary: height 1080 and width 1920 become 3000,
            // then 1080, then 1920.
            activity.videoHeight = activity.videoHeight + activity.videoWidth;
            activity.videoWidth = activity.videoHeight - activity.videoWidth;
            activity.videoHeight = activity.videoHeight - activity.videoWidth;
        }
        int finalWidth = 0, finalHeight = 0;
        // Landscape case: the video fills the frame width, and while the height overflows, the
        // width drops one pixel at a time. Example: a 1080x600 frame and a 1920x1080 video give
        // ratio 0.5625; 1080 gives height 607, and the loop stops at width 1068 with height 600
        // and top offset 0.
        if (activity.videoWidth > activity.videoHeight) {
            float ratio = activity.videoHeight / (float) activity.videoWidth;
            finalHeight = (int) (parentImageWidth * ratio);
            while (finalHeight > parentImageHeight) {
                parentImageWidth--;
                finalHeight = (int) (parentImageWidth * ratio);
            }
            // Centres the video vertically; the left offset stays 0 in this case.
            mTopOffset = (parentImageHeight - finalHeight) / 2;
            finalWidth = parentImageWidth;
        } else if (activity.videoHeight > activity.videoWidth) {
            // Portrait mirrors the landscape case: it fills the frame height and shrinks the
            // height until the width fits, then centres the video horizontally.
            float ratio = activity.videoWidth / (float) activity.videoHeight;
            finalWidth = (int) (parentImageHeight * ratio);
            while (finalWidth > parentImageWidth) {
                parentImageHeight--;
                finalWidth = (int) (parentImageHeight * ratio);

            }
            mLeftOffset = (parentImageWidth - finalWidth) / 2;
            finalHeight = parentImageHeight;
        } else {
            // A square video takes the largest square that fits, centred like the others.
            finalWidth = Math.min(parentImageWidth, parentImageHeight);
            finalHeight = finalWidth;
            mLeftOffset = (parentImageWidth - finalWidth) / 2;
            mTopOffset = (parentImageHeight - finalHeight) / 2;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(finalWidth,
                finalHeight);
        // The texture and the overlay rect below use the same offsets, so the selection area
        // matches the video on screen.
        params.setMargins(mLeftOffset, mTopOffset, mLeftOffset, mTopOffset);
        activity.videoTexture.setLayoutParams(params);
        activity.findViewById(R.id.video_texture).invalidate();
        // The video's area in frame coordinates. For example, a 1080x1500 frame with a 1920x1080
        // video gives (0, 446, 1080, 1053).
        final Rect rect = new Rect(mLeftOffset,
                mTopOffset,
                finalWidth + mLeftOffset, finalHeight + mTopOffset);
        activity.findViewById(R.id.overlayView).setVisibility(View.VISIBLE);
        ((OverlayView) activity.findViewById(R.id.overlayView)).setBitmapRect(rect);
        // selectedBlurAreaType holds a view id that is passed to findViewById. A value of 0 means
        // no preset is chosen, so a default crop window is set up.
        if (activity.selectedBlurAreaType != 0) {
            activity.onChangeBlurAreaAspectRatio(activity.findViewById(activity.selectedBlurAreaType));
        } else {
            ((OverlayView) activity.findViewById(R.id.overlayView)).initCropWindow();
        }
        try {
            activity.findViewById(R.id.overlayView).invalidate();
        } catch (Exception e) {
        }
        ((SeekBar) activity.findViewById(R.id.mediaSeekBar)).setOnSeekBarChangeListener(new PreviewSeekBarListener(this));
        // Removal happens only after all the setup, so an exception thrown earlier leaves the
        // listener registered for the next layout pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.findViewById(R.id.frmPreview).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            activity.findViewById(R.id.frmPreview).getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
