/*
 * When playback reaches the end, the player activity closes and reports RESULT_OK to its caller.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.media.MediaPlayer;

class  VideoCompletionListener3 implements MediaPlayer.OnCompletionListener {
    final VideoPlayerActivity activity;
    VideoCompletionListener3(VideoPlayerActivity act) {
        activity=act;

    }


   public void onCompletion(MediaPlayer mp) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
