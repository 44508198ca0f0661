/*
 * Handles the OK button of the preview error dialog shown by VideoErrorListener4: it releases the
 * activity's media player, sets result code 5 with the launching intent and closes the activity.
 */
package midetix.com.blureditor;

import android.content.DialogInterface;

class ErrorDialogOkListener2 implements DialogInterface.OnClickListener {
    final VideoErrorListener4 errorListener;

    ErrorDialogOkListener2(VideoErrorListener4 errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Release failures are swallowed so that the result is still set and the activity still
        // finishes.
        try {
            errorListener.activity.mediaPlayer.release();
        } catch (Exception ex) {
        }
        errorListener.activity.setResult(5, errorListener.activity.getIntent());
        errorListener.activity.finish();
    }
}
