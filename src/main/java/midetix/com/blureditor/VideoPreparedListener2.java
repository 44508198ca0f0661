package midetix.com.blureditor;

import android.media.MediaPlayer;
import android.widget.FrameLayout;

class VideoPreparedListener2 implements MediaPlayer.OnPreparedListener {
    final VideoPlayerActivity activity;

    VideoPreparedListener2(VideoPlayerActivity act) {
        activity = act;
    }

    /**
     * Once the player is prepared, the loading dialog goes and the native ad is set up before
     * playback starts. A video left paused (saved position, not playing) stays paused, as in
     * onResume.
     */
    public void onPrepared(MediaPlayer mp) {
        activity.loadingDialog.dismiss();
        activity.setupNativeAd();

        // The size comes from the player only if the view has none, so an earlier size is kept.
        if (!((FullScreenVideoView) activity.findViewById(R.id.videoView)).hasVideoSize()) {
            ((FullScreenVideoView) activity.findViewById(R.id.videoView)).setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        }
        // Controls bind to the activity as the player and anchor to the surface container before
        // start.
        activity.controls.setMediaPlayer(activity);
        activity.controls.setAnchorView((FrameLayout) activity.findViewById(R.id.videoSurfaceContainer));
        if (activity.wasPlaying || activity.savedPosition == 0)
            ((FullScreenVideoView) activity.findViewById(R.id.videoView)).start();
    }
}
