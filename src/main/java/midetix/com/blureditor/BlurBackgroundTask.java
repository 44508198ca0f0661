package midetix.com.blureditor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.SeekBar;

import midetix.com.blureditor.ui.OverlayView;
import midetix.com.blureditor.util.BitmapDecoder;

/**
 * Scales a frame and blurs it off the UI thread. blurRunning stays true while a task runs, so callers
 * skip starting another one.
 */
public class BlurBackgroundTask extends AsyncTask<Void, Void, Bitmap> {

	private Bitmap bitmap;
	private int width = 0;
	private int height = 0;
    private int blurRadius = 0;
	final BlurAreaSelectionWithPreviewActivity activity;

	BlurBackgroundTask(BlurAreaSelectionWithPreviewActivity blurAreaSelectionWithPreviewActivity,Bitmap bitmap,int w,int h) {
        super();
		this.activity = blurAreaSelectionWithPreviewActivity;
		this.bitmap = bitmap;
		this.width = w;
		this.height = h;
        // The radius is read once, at construction, as the seek bar progress times 5, e.g. 4 gives
        // 20.
        this.blurRadius = ((SeekBar) this.activity.findViewById(R.id.blur_level_seekbar)).getProgress() * 5;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// This is set on the UI thread before the background step, so any check of blurRunning sees
		// the task as running straight away.
		this.activity.blurRunning = true;

		if (this.activity.blurer == null) {
			this.activity.blurer = new com.enrique.stackblur.c();
		}
	}

	protected  Bitmap blurInBackground(Void... params){
		Bitmap blurredBackgroundImage = null;
		try {

			if (this.bitmap != null) {

				// A target width of 1 or less is not blurred
				if (this.width <= 1) {
					return null;
				}

				Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.bitmap, this.width, this.height, true);

				blurredBackgroundImage = BitmapDecoder.blur(this.activity.blurer, scaledBitmap, this.blurRadius);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return blurredBackgroundImage;
	}

	protected void showBlurredBackground(Bitmap result){
		super.onPostExecute(result);
		// A null result, from no bitmap, a width of 1 or less, or a failure, keeps the current
		// blur background.
		if (result != null) {
			try {
				((OverlayView) this.activity.findViewById(R.id.overlayView)).setBlurBackground(result);
			} catch (Throwable ex) {
				// Cleared before rethrowing, so a failed display does not block later blur tasks.
				this.activity.blurRunning = false;
				throw ex;
			}
		}

		this.activity.blurRunning = false;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return blurInBackground(params);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		showBlurredBackground(bitmap);
	}
}
