package midetix.com.blureditor;

import android.content.DialogInterface;
import android.widget.VideoView;

/**
 * OK button of the preview error dialog.
 */
class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    final VideoErrorListener2 errorListener;

    ErrorDialogClickListener(VideoErrorListener2 errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Stop video view so that its resources can be freed up
        try {
            ((VideoView) errorListener.activity.findViewById(R.id.videoView)).stopPlayback();
        } catch (Exception e) {

        }
        //Report the fatal error to the calling activity
        errorListener.activity.setResult(5, errorListener.activity.getIntent());
        // The result must be set before finish, or the caller will not receive code 5.
        errorListener.activity.finish();
    }
}
