/*
 * Handles media player errors on the preview screen. It closes the progress dialog and turns the
 * error code into a name. For a named error it sends an analytics event and shows an alert whose
 * OK button, through ErrorDialogOkListener, releases the player and finishes the activity.
 */
package midetix.com.blureditor;

import android.app.AlertDialog;
import android.media.MediaPlayer;

import com.google.android.gms.analytics.HitBuilders;

class VideoErrorListener implements MediaPlayer.OnErrorListener {

	final BlurAreaSelectionWithPreviewActivity activity;

	VideoErrorListener(BlurAreaSelectionWithPreviewActivity blurAreaSelectionWithPreviewActivity) {
		this.activity = blurAreaSelectionWithPreviewActivity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		String error = "";
		
		try {
			this.activity.progressDialog.dismiss();
		}
		catch (Exception ex) {}

		// Only the codes listed here produce a name. Any other value of what leaves error empty, so
		// nothing is tracked and no dialog is shown.
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			error = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			error = "MEDIA_ERROR_SERVER_DIED";
			break;
		// For MEDIA_ERROR_UNKNOWN, the extra code refines the name to malformed or timed out. Any
		// other extra is still named MEDIA_ERROR_UNKNOWN.
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			switch (extra) {
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				error = "MEDIA_ERROR_MALFORMED";
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				error = "MEDIA_ERROR_TIMED_OUT";
				break;
			default:
				error = "MEDIA_ERROR_UNKNOWN";
				break;
			}

			break;
		}

		if (error.length() > 0) {

			try {
				((BlurEditorApplication) this.activity.getApplication()).getTracker().send(
						new HitBuilders.EventBuilder().setCategory("Error").setAction("Blur Video:" + "Error occurred while creating the Video preview:" + error).build());
			}
			catch (Exception ex) {}

			new AlertDialog.Builder(this.activity).setMessage(R.string.txtVideoPreviewCreationError)
					.setPositiveButton(R.string.txtOK, new ErrorDialogOkListener(this))
					.setIcon(android.R.drawable.ic_dialog_alert).show();
		}
		// Returning true tells MediaPlayer the error was handled, so it does not go on to call the
		// completion listener.
		return true;
	}
}
