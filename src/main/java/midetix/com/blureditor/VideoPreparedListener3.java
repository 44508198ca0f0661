/*
 * Runs once the preview player is prepared. It fills in a missing duration on the selected
 * VideoItem, sizes the seek bar and stores the video dimensions. It then applies a pending seek
 * and autoplay request, tells the activity the preview is ready and loads ads.
 */
package midetix.com.blureditor;

import android.media.MediaPlayer;
import android.widget.SeekBar;

class VideoPreparedListener3 implements MediaPlayer.OnPreparedListener {
    final BlurAreaSelectionWithEffectsActivity activity;

    VideoPreparedListener3(BlurAreaSelectionWithEffectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        //	Player Ready. Change the seek bar max to Video Duration
        activity.mediaPrepared = true;
        VideoItem item = (VideoItem) activity.getIntent().getSerializableExtra("selectedVideo");
        // The updated item is put back into the intent so that later reads of "selectedVideo" see
        // the duration.
        if (item.durationMillis == 0) {
            item.durationMillis = mediaPlayer.getDuration();
            activity.getIntent().putExtra("selectedVideo", item);
        }

        ((SeekBar) activity.findViewById(R.id.mediaSeekBar)).setMax(activity.getDuration());

        activity.videoWidth = mediaPlayer.getVideoWidth();
        activity.videoHeight = mediaPlayer.getVideoHeight();

        // A pending position of 0 means no seek, so a request for position 0 is skipped.
        if (activity.pendingSeekPosition != 0) {
            activity.seekVideo((int) activity.pendingSeekPosition);
        }

        if (activity.playWhenReady)
            activity.playVideo();

        activity.onPreviewReady();
        activity.loadAdsWhenLaidOut();

        // Both requests are cleared after use so that a later prepare does not repeat them.
        activity.playWhenReady=false;
        activity.pendingSeekPosition = 0;

    }
}
