/*
 * On a MediaPlayer error, the player screen dismisses its loading dialog, stops playback and
 * closes with result code 5. A failure during that cleanup is reported to analytics but does not
 * stop the close.
 */
package midetix.com.blureditor;

import android.media.MediaPlayer;

import com.google.android.gms.analytics.HitBuilders;

class VideoErrorListener3 implements MediaPlayer.OnErrorListener {
    final VideoPlayerActivity activity;
    VideoErrorListener3(VideoPlayerActivity act)
    {
        activity=act;

    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            activity.loadingDialog.dismiss();
            mp.stop();
        } catch (Exception ex) {

            ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Error")
                    .setAction("Error occurred while playing Video:"+ex.getMessage())
                    .build());
        }
        activity.setResult(5);
        activity.finish();
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
