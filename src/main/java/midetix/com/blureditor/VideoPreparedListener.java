/*
 * Once the media player has prepared the preview, records the video's size and duration and sets
 * the seek bar's range to the duration. It then lets the activity go on with setup and wait for
 * layout.
 */
package midetix.com.blureditor;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.VideoView;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final CropAreaSelectionWithPreviewActivity activity;

    VideoPreparedListener(CropAreaSelectionWithPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //If the call reaches this method, means the platform was able to extract the video's media file information
        //like encoding formats and resolution
        if (!((FullScreenVideoView) activity.findViewById(R.id.videoView)).hasVideoSize())
            ((FullScreenVideoView) activity.findViewById(R.id.videoView)).setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        VideoItem selectedVideo = (VideoItem) activity.getIntent().getSerializableExtra("selectedVideo");
        // A stored duration of 0 is filled in from the player and written back to the intent, so
        // later reads of the extra see it.
        if (selectedVideo.durationMillis == 0) {
            selectedVideo.durationMillis = mp.getDuration();
            activity.getIntent().putExtra("selectedVideo", selectedVideo);
        }
        ((SeekBar) activity.findViewById(R.id.mediaSeekBar)).setMax(((VideoView) activity.findViewById(R.id.videoView)).getDuration());

        activity.videoWidth = mp.getVideoWidth();
        activity.videoHeight = mp.getVideoHeight();

        // The size fields are set first, so they are in place when onVideoReady and waitForLayout
        // run.
        activity.onVideoReady();

        activity.waitForLayout();
    }
}
