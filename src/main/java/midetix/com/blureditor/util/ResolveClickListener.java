/*
 * Handles a tap on a row of the showAppChooser dialog, where item indexes the same AppEntry array
 * the adapter takes icons from. It can save the tapped package as the default for the action, then
 * builds the launch intent, runs the callback and starts the activity with or without a result. If
 * no activity is found and an error message is set, it shows an alert whose OK button blanks the
 * saved default through ClearLastAppListener.
 */
package midetix.com.blureditor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CheckBox;

import midetix.com.blureditor.R;

final class ResolveClickListener implements DialogInterface.OnClickListener{
	final CheckBox checkBox;
	final Context context;
	final String prefKey;
	final AppEntry[] items;
	final Intent intent;
	final String type;
	final Uri uri;
	final Runnable callback;
	final int requestCode;
	final String errorMessage;
	
	ResolveClickListener(final CheckBox checkBox, Context context, final String prefKey, final AppEntry[] items, final Intent intent, final String type, final Uri uri, final Runnable callback, final int requestCode, final String errorMessage){
		this.checkBox = checkBox;
		this.context = context;
		this.items = items;
		this.prefKey = prefKey;
		this.intent = intent;
		this.type = type;
		this.uri = uri;
		this.callback = callback;
		this.requestCode = requestCode;
		this.errorMessage = errorMessage;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int item) {
		// The default is saved before the launch, so a failed launch still leaves it stored until
		// the error alert's OK clears it.
		if(checkBox.isChecked())
			context.getSharedPreferences("appprefrences", Context.MODE_PRIVATE).edit().putString(prefKey, items[item].packageName).commit();
		dialog.dismiss();
		// A passed-in intent is changed in place, and prefKey serves as the intent action.
		final Intent intent = this.intent == null ? new Intent() : this.intent;
		intent.setAction(prefKey);
		if(type.length() > 0)
			intent.setType(type);
		if(uri != null)
			intent.setData(uri);
		intent.setClassName(items[item].packageName, items[item].className);
		if(callback != null)
			callback.run();
		try{
			// -1 means no result is wanted. Otherwise the chosen package and class are also stored
			// in a second preferences file, and context must be an Activity for the cast.
			if(requestCode == -1){
				context.startActivity(intent);
			}
			else{
				final SharedPreferences.Editor editor = context.getSharedPreferences("videoeffectgalleryprefrences", Activity.MODE_PRIVATE).edit();
				editor.putString("packageName", items[item].packageName);
				editor.putString("packageClassName", items[item].className);
				editor.apply();
				((Activity)context).startActivityForResult(intent, requestCode);
			}
		}
		catch(ActivityNotFoundException ex){
			// An empty message skips the alert, so the failure passes silently; otherwise %s in
			// the message takes the app label.
			if(errorMessage.length() > 0){
				new AlertDialog.Builder(context)
			    .setMessage(String.format(errorMessage, items[item].label))
			    .setPositiveButton(R.string.txtOK, new ClearLastAppListener(this))
			    .setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		}
	}	
	
}
