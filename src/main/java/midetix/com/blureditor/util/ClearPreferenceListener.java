/*
 * On OK, blanks the default app saved for prefKey in appprefrences, so showAppChooser stops
 * launching it directly; commit writes synchronously on the calling thread.
 */
package midetix.com.blureditor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;

final class ClearPreferenceListener implements DialogInterface.OnClickListener{
	final Context context;
	final String prefKey;
	
	ClearPreferenceListener(Context context, String prefKey){
		this.context = context;
		this.prefKey = prefKey;
	}
	
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		context.getSharedPreferences("appprefrences", Context.MODE_PRIVATE).edit().putString(prefKey, "").commit();
	}
}
