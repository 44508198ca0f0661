/*
 * Handles the user's seeks in the blur editor. After pausing and seeking, it compares the player
 * position in seconds with the blur segments. In preview mode the overlay shows the rectangle of
 * the segment covering that time. Otherwise the segment list is cut back to that time, so
 * recording continues from there.
 */
package midetix.com.blureditor;

import android.widget.SeekBar;
import android.widget.TextView;

import midetix.com.blureditor.ui.OverlayView;
import midetix.com.blureditor.util.ShareUtils;

class PreviewSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PreviewLayoutListener layoutListener;

    PreviewSeekBarListener(PreviewLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made in code are ignored, so playback moving the bar never edits
        // segments.
        if (fromUser) {
            if (layoutListener.activity.isVideoPlaying()) {
                layoutListener.activity.pauseVideo();
                layoutListener.activity.onPlayPauseVideo(layoutListener.activity.findViewById(R.id.btnPlayPause));
            }
            layoutListener.activity.seekVideo(progress);
            ((TextView) layoutListener.activity.findViewById(R.id.txtVideoProgress)).setText(layoutListener.activity.formatDuration(progress));
            // The position is read back from the player after the seek and turned into seconds to
            // match the segment times.
            float currentTime = layoutListener.activity.getVideoPosition() / 1000f;
            if (((OverlayView) layoutListener.activity.findViewById(R.id.overlayView)).isInPreviewMode()) {
                // Segment 0 covers times before its end, and segment i covers the span between the
                // end of i-1 and its own end. Example: ends 2.0, 5.0, 9.0 and a time of 6.3 select
                // index 2.
                for (int i = 0; i < layoutListener.activity.blurModels.size(); i++) {
                    if (i == 0) {
                        if (layoutListener.activity.blurModels.get(0).videoInfo.endTime > currentTime) {
                            ((OverlayView) layoutListener.activity.findViewById(R.id.overlayView)).setPreviewRectangle(layoutListener.activity.blurModels.get(0).cropArea);
                            layoutListener.activity.previewIndex = 0;
                        }
                    } else {
                        if (layoutListener.activity.blurModels.get(i - 1).videoInfo.endTime < currentTime &&
                                layoutListener.activity.blurModels.get(i).videoInfo.endTime > currentTime) {
                            layoutListener.activity.previewIndex = i;
                            ((OverlayView) layoutListener.activity.findViewById(R.id.overlayView)).setPreviewRectangle(layoutListener.activity.blurModels.get(i).cropArea);

                        }
                    }
                }
            } else {
                // The first branch that matches ends the method by return. Comparisons are strict,
                // so a time exactly on a segment end matches nothing and the list stays as it is.
                for (int i = 0; i < layoutListener.activity.blurModels.size(); i++) {
                    if (i == 0) {
                        // The time falls inside the first segment: its end moves to the current
                        // time, it becomes lastBlurRect, and every later segment is dropped.
                        // Example: ends 4.0 and 8.0 with a seek to 2.5 leave one segment ending at
                        // 2.5.
                        if (layoutListener.activity.blurModels.get(0).videoInfo.endTime > currentTime) {
                            SavedCropState state = layoutListener.activity.blurModels.get(0);
                            state.videoInfo.endTime = ShareUtils.roundFloat(currentTime, 2);
                            layoutListener.activity.blurModels.set(0, state);
                            layoutListener.activity.lastBlurRect = layoutListener.activity.blurModels.get(0).cropArea;
                            ((OverlayView) layoutListener.activity.findViewById(R.id.overlayView)).setPreviewRectangle(state.cropArea);
                            layoutListener.activity.blurModels.subList(1, layoutListener.activity.blurModels.size()).clear();
                            return;
                        }
                    } else {
                        // The time falls in the gap between the end of segment i-1 and the start
                        // of segment i: segment i and all after it are dropped, lastBlurRect
                        // becomes an empty CropRect, and recording stops if it is on.
                        if (layoutListener.activity.blurModels.get(i - 1).videoInfo.endTime < currentTime &&
                                layoutListener.activity.blurModels.get(i).videoInfo.startTime > currentTime) {
                            layoutListener.activity.lastBlurRect = new CropRect();
                            if (layoutListener.activity.isBlurRecording()) {
                                layoutListener.activity.onStopStartRecording(layoutListener.activity.findViewById(R.id.btnBlurSwitch));
                            }
                            layoutListener.activity.blurModels.subList(i, layoutListener.activity.blurModels.size()).clear();
                            return;
                        } else if (layoutListener.activity.blurModels.get(i - 1).videoInfo.endTime < currentTime &&
                                layoutListener.activity.blurModels.get(i).videoInfo.endTime > currentTime) {
                            // The time falls inside segment i: it ends at the current time,
                            // recording is switched on if it was off, and later segments are
                            // dropped.
                            SavedCropState state = layoutListener.activity.blurModels.get(i);
                            state.videoInfo.endTime = ShareUtils.roundFloat(currentTime, 2);
                            layoutListener.activity.blurModels.set(i, state);
                            ((OverlayView) layoutListener.activity.findViewById(R.id.overlayView)).setPreviewRectangle(state.cropArea);
                            if (!layoutListener.activity.isBlurRecording()) {
                                layoutListener.activity.onStopStartRecording(layoutListener.activity.findViewById(R.id.btnBlurSwitch));
                            }
                            if (layoutListener.activity.blurModels.size() > i + 1) {
                                layoutListener.activity.blurModels.subList(i + 1, layoutListener.activity.blurModels.size()).clear();
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
