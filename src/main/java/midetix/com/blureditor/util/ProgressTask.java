package midetix.com.blureditor.util;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Runs the action off the UI thread, then dismisses the progress dialog through the handler.
 */
class ProgressTask implements Runnable {

	final Runnable action;
	final ProgressDialog dialog;
	final Handler handler;

	ProgressTask(Runnable action, ProgressDialog dialog, Handler handler) {
		this.action = action;
		this.dialog = dialog;
		this.handler = handler;
	}

	@Override
	public void run() {
		action.run();
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}
}
