/*
 * Sizes the video texture and its background frame to the preview frame once layout has measured
 * it. It reads the selected video's width, height and rotation into the activity and swaps the
 * dimensions for quarter-turn rotations. The first time, it also fills the effects toolbar with a
 * horizontal list. The texture is fitted inside the frame at its aspect ratio and centred inside a
 * square background frame by margins. Then the seek bar gets an EffectsSeekBarListener, and
 * setupTouchPreview runs last, once the sizes are final.
 */
package midetix.com.blureditor;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.io.File;

class EffectsPreviewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BlurAreaSelectionWithEffectsActivity activity;

    EffectsPreviewLayoutListener(BlurAreaSelectionWithEffectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        int mLeftOffset = 0;
        int mTopOffset = 0;
        // ensure we don't leak the listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.findViewById(R.id.frmPreview).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            activity.findViewById(R.id.frmPreview).getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        int parentImageWidth = activity.findViewById(R.id.frmPreview).getWidth();
        int parentImageHeight = activity.findViewById(R.id.frmPreview).getHeight();

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        // The video path comes from the "selectedVideo" intent extra. Integer.parseInt throws
        // NumberFormatException if the width or height key is absent and returns null; a file
        // with no rotation tag is shown as stored.
        metaRetriever.setDataSource(activity, Uri.fromFile(new File(((VideoItem) activity.getIntent().getSerializableExtra("selectedVideo")).path)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and up, rotation comes from the file. Below that, rotation keeps its
            // current value unless probeVideoSize supplies one.
            String rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            activity.videoRotation = rotation == null ? 0 : Integer.parseInt(rotation);
            activity.videoHeight = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            activity.videoWidth = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } else {
            // probeVideoSize packs its result into a CropRect: width in left, height in top and
            // rotation in flags.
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
        // Failures in release are ignored; every value needed has already been read.
        try {
            metaRetriever.release();
        } catch (Exception ignored) {
        }

        // swap width and height for videos rotated by a quarter turn
        if (activity.videoRotation == 90 || activity.videoRotation == 270) {
            // Swaps the two values without a temporary: with height 1080 and width 1920, height
            // becomes 3000, width 3000-1920=1080, then height 3000-1080=1920.
            activity.videoHeight = activity.videoHeight + activity.videoWidth;
            activity.videoWidth = activity.videoHeight - activity.videoWidth;
            activity.videoHeight = activity.videoHeight - activity.videoWidth;
        }
        int finalWidth = 0, finalHeight = 0;
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.hswEffectsToolBar);

        // The adapter is built only on the first pass, so later calls keep it. The boolean passed
        // is true when the video is taller than it is wide.
        if (rv.getAdapter() == null) {
            rv.setAdapter(new VideoEffectAdapter(activity, activity.videoWidth < activity.videoHeight));
            rv.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rv.setLayoutManager(mLayoutManager);

        }
        // Landscape case: the width starts at the frame width, capped at the frame height so it
        // fits a square, and height = width*ratio. Example: a 1080x1500 frame and a 1920x1080
        // video give width 1080, ratio 0.5625, height 607, a 1080x1080 background and a top offset
        // of (1080-607)/2=236.
        if (activity.videoWidth > activity.videoHeight) {
            finalWidth = parentImageWidth;
            while (finalWidth > parentImageHeight) {
                finalWidth--;
            }
            float ratio = activity.videoHeight / (float) activity.videoWidth;
            finalHeight = (int) (finalWidth * ratio);
            while (finalHeight > parentImageHeight) {
                finalWidth--;
                finalHeight = (int) (finalWidth * ratio);
            }
            // The background frame is a centred square whose side is finalWidth; the texture sits
            // inside it with mTopOffset as its top and bottom margins.
            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                    finalWidth, finalWidth);
            videoParams.gravity = Gravity.CENTER;
            videoParams.setMargins(0, 0, 0, 0);
            activity.findViewById(R.id.backgroundFrame).setLayoutParams(videoParams);
            mTopOffset = (finalWidth - finalHeight) / 2;
        } else if (activity.videoHeight > activity.videoWidth) {
            finalHeight = parentImageHeight;
            while (finalHeight > parentImageWidth) {
                finalHeight--;
            }
            float ratio = activity.videoWidth / (float) activity.videoHeight;
            finalWidth = (int) (finalHeight * ratio);
            while (finalWidth > parentImageWidth) {
                finalHeight--;
                finalWidth = (int) (finalHeight * ratio);

            }
            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                    finalHeight, finalHeight);
            videoParams.gravity = Gravity.CENTER;
            videoParams.setMargins(0, 0, 0, 0);
            activity.findViewById(R.id.backgroundFrame).setLayoutParams(videoParams);
            mLeftOffset = (finalHeight - finalWidth) / 2;
        } else {
            // A square video takes the largest square that fits the frame, centred by gravity.
            finalWidth = Math.min(parentImageWidth, parentImageHeight);
            // In the square case the background frame keeps its earlier layout params and both
            // offsets stay 0.
            finalHeight = finalWidth;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(finalWidth,
                finalHeight);
        // Margins are equal on opposite sides, so with CENTER gravity the texture stays centred in
        // its parent.
        params.setMargins(mLeftOffset, mTopOffset, mLeftOffset, mTopOffset);
        params.gravity = Gravity.CENTER;
        activity.textureView.setLayoutParams(params);
        activity.findViewById(R.id.video_texture).invalidate();
        ((SeekBar) activity.findViewById(R.id.mediaSeekBar)).setOnSeekBarChangeListener(new EffectsSeekBarListener(this));
        activity.setupTouchPreview();
    }
}
