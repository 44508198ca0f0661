/*
 * Handles MediaPlayer errors while the preview is built. It closes the progress dialog and maps
 * the error codes to a name. For a named code it sends an analytics event and shows a dialog whose
 * OK button, through ErrorDialogOkListener2, releases the player and ends the activity with result
 * 5. Returning true marks the error as handled, so the player does not go on to call its
 * completion listener.
 */
package midetix.com.blureditor;

import android.app.AlertDialog;
import android.media.MediaPlayer;

import com.google.android.gms.analytics.HitBuilders;

class VideoErrorListener4 implements MediaPlayer.OnErrorListener {
    final BlurAreaSelectionWithEffectsActivity activity;

    VideoErrorListener4(BlurAreaSelectionWithEffectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The progress dialog may be missing or already closed, and any exception is ignored.
        try {
            activity.progressDialog.dismiss();
        } catch (Exception ex) {
        }

        String error = "";
        // Codes not listed leave error empty, so no log entry and no dialog follow. extra is read
        // only under MEDIA_ERROR_UNKNOWN.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                error = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                error = "MEDIA_ERROR_SERVER_DIED";
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        error = "MEDIA_ERROR_TIMED_OUT";
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        error = "MEDIA_ERROR_MALFORMED";
                        break;
                    default:
                        error = "MEDIA_ERROR_UNKNOWN";
                        break;
                }
                break;
        }

        if (error.length() > 0) {

            // Analytics failures are swallowed so that the dialog still appears.
            try {
                ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction("Blur Video:Error occurred while creating the Video preview:" + error).build());
            } catch (Exception ex) {
            }
            // The message is the same for every code; the code name only goes to analytics.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.txtVideoPreviewCreationError)
                    .setPositiveButton(R.string.txtOK, new ErrorDialogOkListener2(this))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }


        return true;
    }
}
