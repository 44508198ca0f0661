package midetix.com.blureditor;

import android.media.MediaPlayer;
import android.widget.SeekBar;

/**
 * Applies the work that had to wait until the player was prepared: it fills in a missing duration,
 * sizes the seek bar and replays a seek or play requested earlier.
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {

	final BlurAreaSelectionWithPreviewActivity activity;
	
	PreparedListener(BlurAreaSelectionWithPreviewActivity blurAreaSelectionWithPreviewActivity) {
		
		this.activity = blurAreaSelectionWithPreviewActivity;
		
	}
	
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {

		activity.mediaPrepared = true;

		VideoItem selectedVideo = (VideoItem) this.activity.getIntent().getSerializableExtra("selectedVideo");
		// The selected video item may not carry a duration
		if(selectedVideo.durationMillis == 0) {
			// so we will get it from the MediaPlayer.
			selectedVideo.durationMillis = mediaPlayer.getDuration();
			// and store it back on the video item passed to this activity.
			this.activity.getIntent().putExtra("selectedVideo", selectedVideo);
		}

		((SeekBar) this.activity.findViewById(R.id.mediaSeekBar)).setMax(this.activity.getVideoDuration());
		
		this.activity.videoWidth = mediaPlayer.getVideoWidth();
		this.activity.videoHeight = mediaPlayer.getVideoHeight();
		
		if(this.activity.pendingSeekPosition != 0)
			this.activity.seekVideo((int)this.activity.pendingSeekPosition);
		
		if(this.activity.pendingPlay)
			this.activity.playVideo();

		this.activity.showStartupDialogs();
		
		this.activity.onLayoutReady();
		
		// These are cleared only at the end, so each pending request runs once per prepare.
		this.activity.pendingPlay = false;
		this.activity.pendingSeekPosition = 0;
	}
}
