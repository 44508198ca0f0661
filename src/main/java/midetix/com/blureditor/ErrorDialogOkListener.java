/*
 * Handles OK on the video error dialog: it releases the activity's media player, ignoring any
 * exception, then finishes the activity with result code 5 and its intent.
 */
package midetix.com.blureditor;

import android.content.DialogInterface;

class ErrorDialogOkListener implements DialogInterface.OnClickListener {

	final VideoErrorListener owner;

	ErrorDialogOkListener(VideoErrorListener videoErrorListener) {
		this.owner = videoErrorListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		try {
			this.owner.activity.mediaPlayer.release();
		}
		catch (Exception e){}
		
		this.owner.activity.setResult(5, this.owner.activity.getIntent());
		this.owner.activity.finish();
	}
}
