/*
 * On OK, blanks the default app saved under the chooser listener's action key, so the next
 * showAppChooser call shows the list again; apply writes asynchronously.
 */
package midetix.com.blureditor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;

class ClearLastAppListener implements DialogInterface.OnClickListener{

	final ResolveClickListener listener;
	
	ClearLastAppListener(ResolveClickListener listener){
		this.listener = listener;
	}
	
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.context.getSharedPreferences("appprefrences", Context.MODE_PRIVATE).edit().putString(listener.prefKey, "").apply();
	}
}
