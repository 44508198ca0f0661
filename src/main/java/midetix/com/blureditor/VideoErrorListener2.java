/*
 * Handles a preview playback error: it closes any progress dialog, names the error, logs it to
 * analytics and shows an alert whose button ends the activity.
 */
package midetix.com.blureditor;

import android.app.AlertDialog;
import android.media.MediaPlayer;

import com.google.android.gms.analytics.HitBuilders;

class VideoErrorListener2 implements MediaPlayer.OnErrorListener {
    final CropAreaSelectionWithPreviewActivity activity;

    VideoErrorListener2(CropAreaSelectionWithPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //Hide the progress dialog if it is showing.
        try {
            activity.progressDialog.dismiss();
        } catch (Exception e) {
        }
        // The name comes from what, and from extra only when what is MEDIA_ERROR_UNKNOWN; any
        // other what value leaves the name empty.
        String errorDesc = "";
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                errorDesc = errorDesc + "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                errorDesc = errorDesc + "MEDIA_ERROR_SERVER_DIED";
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                // An unknown error with an unrecognised extra is still named MEDIA_ERROR_UNKNOWN.
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        errorDesc = errorDesc + "MEDIA_ERROR_MALFORMED";
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        errorDesc = errorDesc + "MEDIA_ERROR_TIMED_OUT";
                        break;
                    default:
                        errorDesc = errorDesc + "MEDIA_ERROR_UNKNOWN";
                }
        }
        //Log the error
        try {
            ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Error")
                    .setAction("Blur Video:Error occurred while creating the Video preview:" + errorDesc)
                    .build());
        } catch (Exception e) {
        }
        // The OK button's listener stops playback and finishes the activity with result code 5.
        new AlertDialog.Builder(activity).setMessage(R.string.txtVideoPreviewCreationError)
                .setPositiveButton(R.string.txtOK, new ErrorDialogClickListener(this))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        // Returning true marks the error as handled, so the media player does not also call the
        // completion listener.
        return true;
    }
}
