/*
 * Static helpers used across the app. The chooser launches a saved default app directly or shows a
 * list built from AppListAdapter and ResolveClickListener. The rest covers media scanning, writing
 * PNG and text files to external storage, removing video thumbnails, a network check, a purchase
 * check and device details. The chooser and its listeners share the appprefrences file, which
 * stores the chosen package name under the intent action; an empty value means no default.
 */
package midetix.com.blureditor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import midetix.com.blureditor.LooperThread;
import midetix.com.blureditor.R;
import midetix.com.blureditor.billing.Purchase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShareUtils{
	/** Shared ad queue thread **/
	public static volatile LooperThread adQueue = new LooperThread("ADQueue");
	
	/**
	 * Rounds floating point number to specified decimal places 
	 **/
	public static float roundFloat(float d, int decimalPlace) {
	    // Float.toString first gives the float's short decimal form, so 2.675f becomes 2.675 and
	    // rounds to 2.68, whereas its exact binary value would round to 2.67. The result is a
	    // float again, so it may still not be exact.
	    BigDecimal bd = new BigDecimal(Float.toString(d));
	    bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
	    return bd.floatValue();
	}
	
	/**
	 * Gets the GCD (greatest common divisor) of two numbers
	 **/
	public static int gcd(int _i1, int _i2){
		int t, i1 = _i1, i2 = _i2;
		
		// Euclid's algorithm: gcd(48, 18) steps through (18, 12), (12, 6) and (6, 0) and returns
		// 6. gcd(x, 0) is x, and because % keeps the dividend's sign, gcd(4, -6) returns -2.
		while (i2 != 0) {
		    t = i1;
		    i1 = i2;
		    i2 = t % i2;
		}
		
		return i1;
	}
	
	/** Retrieve Device information **/
	public static String deviceInfo(){
		// os.arch may be missing, in which case "n/a" is printed.
		return System.getProperty("line.separator") + "--------- Device ---------"
				+ "\nBrand: " + android.os.Build.BRAND
				+ System.getProperty("line.separator") + "Device: " + android.os.Build.DEVICE
				+ System.getProperty("line.separator") + "Model: " + android.os.Build.MODEL
				+ System.getProperty("line.separator") + "Id: " + android.os.Build.ID
				+ System.getProperty("line.separator") + "Product: " + android.os.Build.PRODUCT
				+ System.getProperty("line.separator") + System.getProperty("line.separator") + "ABI:" + (System.getProperty("os.arch") == null ? "n/a" : System.getProperty("os.arch")) 
				+ System.getProperty("line.separator") + "VersionCode:" + android.os.Build.VERSION_CODES.LOLLIPOP
				+ System.getProperty("line.separator") + "--------- Firmware ---------"
				+ System.getProperty("line.separator") + "SDK: " + android.os.Build.VERSION.SDK_INT
				+ System.getProperty("line.separator") + "Release: " + android.os.Build.VERSION.RELEASE
				+ System.getProperty("line.separator") + "Incremental: " + android.os.Build.VERSION.INCREMENTAL
				+ System.getProperty("line.separator");
	}
	
	/**
	 * Launches the application saved as default for the action, or displays an intent chooser dialog
	 * that can save the chosen package as default application to preferences
	 * @param context Package context
	 * @param actionName Action to perform. e.g PICK action
	 * @param uri Data URI for the launched intent
	 * @param contentType mime type to pick. e.g video/*
	 * @param title Chooser dialog title
	 * @param requestCode Activity request code. Pass -1 if not required
	 * @param callback callback to execute before listener calls startActivity
	 * @param pickActivityNotFound Error message to show if Activity is not found
	 * @param baseIntent Base intent to launch; a new one is created if null
	 * **/
	public static void showAppChooser(final Context context, final String actionName, final Uri uri, final String contentType, String title, final int requestCode, final Runnable callback, final String pickActivityNotFound, final Intent baseIntent){
		// Empty when the user has not saved a default app for this action.
		final String packageName = context.getSharedPreferences("appprefrences", Context.MODE_PRIVATE).getString(actionName, "");
				
		final Intent intent = new Intent(actionName); 
		if(contentType.length() > 0)
			intent.setType(contentType);
		final PackageManager manager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, and the uri
		// plays no part in matching.
		List<ResolveInfo> infos = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		// For video content, an entry for this app's own player or gallery activity is put first,
		// so the VIEW and PICK lists are never empty.
		if(contentType.equals("video/*")){
			if(actionName.equals(Intent.ACTION_VIEW)){
				final ResolveInfo videoViewInfo = new ResolveInfo();
				final ActivityInfo videoViewActivityInfo = new ActivityInfo();
	            videoViewActivityInfo.packageName = "midetix.com.blureditor";
	            
	            videoViewActivityInfo.name = "midetix.com.blureditor.VideoPlayerActivity";
	            videoViewActivityInfo.applicationInfo = new ApplicationInfo();
	            videoViewActivityInfo.applicationInfo.className = "midetix.com.blureditor.VideoPlayerActivity";
	            videoViewActivityInfo.applicationInfo.packageName = "midetix.com.blureditor";
	            videoViewInfo.activityInfo = videoViewActivityInfo;
	            infos.add(0, videoViewInfo);
			}
			else if(actionName.equals(Intent.ACTION_PICK)){
				final ResolveInfo videoViewInfo = new ResolveInfo();
				videoViewInfo.icon = R.drawable.ic_launcher;
				final ActivityInfo videoViewActivityInfo = new ActivityInfo();
				videoViewActivityInfo.packageName = "midetix.com.blureditor";
				
				videoViewActivityInfo.name = "midetix.com.blureditor.VideoGalleryActivity";
				videoViewActivityInfo.icon = R.drawable.ic_launcher;
				videoViewActivityInfo.applicationInfo = new ApplicationInfo();
	            videoViewActivityInfo.applicationInfo.className = "midetix.com.blureditor.VideoPlayerActivity";
	            videoViewActivityInfo.applicationInfo.icon = R.drawable.ic_launcher;
	            videoViewActivityInfo.applicationInfo.packageName = "midetix.com.blureditor";
	            videoViewInfo.activityInfo = videoViewActivityInfo;
	            infos.add(0, videoViewInfo);
			}
		}
					
		if(infos.size() <= 0){
			// Callers must catch this when nothing handles the action and type.
			throw new ActivityNotFoundException();
		}
		else{
			// Sized for every match; excluded packages leave their slots null, and since count
			// only advances on a fill, the nulls collect at the end.
			final AppEntry[] activityList = new AppEntry[infos.size()];
			int count = 0;
			for(ResolveInfo rInfo : infos){
				
				String className = rInfo.activityInfo.name;
				if(!rInfo.activityInfo.packageName.toLowerCase().equals("midetix.com.videocrop")){
					// Package names are compared case-insensitively. A match launches directly and
					// returns, but if that launch throws ActivityNotFoundException, an alert
					// offers to clear the default while the loop goes on and the chooser still
					// appears.
					if(packageName.length() > 0 && rInfo.activityInfo.packageName.toLowerCase().equals(packageName.toLowerCase())){
						// A passed-in base intent is reused, so its action, type, data and class
						// are overwritten.
						final Intent cIntent = baseIntent == null ? new Intent() : baseIntent;
						cIntent.setAction(actionName);
						if(contentType.length() > 0)
							cIntent.setType(contentType);
						if(uri != null)
							cIntent.setData(uri);
						cIntent.setClassName(rInfo.activityInfo.packageName, rInfo.activityInfo.name);
						//Callback
						if(callback != null)
							callback.run();
						try{
							if(requestCode == -1){
								context.startActivity(cIntent);
								return;
							}
							else{
								((Activity)context).startActivityForResult(cIntent, requestCode);
								return;
							}
						}
						catch(ActivityNotFoundException ex){
							if(pickActivityNotFound.length() > 0){
								new AlertDialog.Builder(context)
							    .setMessage(String.format(pickActivityNotFound, rInfo.loadLabel(manager)))
							    .setPositiveButton(R.string.txtOK, new ClearPreferenceListener(context, actionName))
							    .setIcon(android.R.drawable.ic_dialog_alert).show();
							}
						}
					}
					
					// This app's own entry gets its player name and launcher icon instead of the
					// package manager's label and icon.
					final String name = rInfo.activityInfo.packageName.toLowerCase().equals("midetix.com.blureditor") ? context.getString(R.string.videoPlayerName) : rInfo.loadLabel(manager).toString();
					final Drawable icon = rInfo.activityInfo.packageName.toLowerCase().equals("midetix.com.blureditor") ? ContextCompat.getDrawable(context, R.drawable.ic_launcher) : rInfo.loadIcon(manager);			
					activityList[count++] = new AppEntry(name, icon, rInfo.activityInfo.packageName, className);
				}
			}
			
			List<AppEntry> existingList = new ArrayList<>(Arrays.asList(activityList));

	         // Removes the null slots, so the adapter counts only real rows.
	         existingList.removeAll(Collections.singleton(null));
			
			// Text comes from the null-free list, while icons come from activityList; because the
			// nulls sit only at its end, the positions match.
			ListAdapter adapter = new AppListAdapter(context, android.R.layout.select_dialog_item, android.R.id.text1, existingList.toArray(new AppEntry[existingList.size()]), context, activityList);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			
			
			
			// If the box is ticked when a row is tapped, ResolveClickListener saves that app as
			// the default for this action.
			final CheckBox checkbox = new CheckBox(context);
			checkbox.setText(R.string.txtUseSameApplication);
			
			builder.setView(checkbox);
			
			// The listener also gets activityList, so a tapped position maps to the same entry the
			// row shows.
			builder.setAdapter(adapter, new ResolveClickListener(checkbox, context, actionName, activityList, baseIntent, contentType, uri, callback, requestCode, pickActivityNotFound));
			
	 		builder.create().show();
		}
	}
	
	public static void showProgressAndRun(Context context, String title, String message, Runnable action, Handler handler){
		
		// Indeterminate and not cancelable; the dialog, action and handler go to ProgressTask on a
		// new thread, and this method returns at once.
		final ProgressDialog dialog = ProgressDialog.show(context, title, message, true, false);
				
		new Thread(new ProgressTask(action, dialog, handler)).start();
	}
	
	public static void scanMedia(final Context context, String[] files){
		// Null MIME types let the scanner infer the type from each file's extension.
		MediaScannerConnection.scanFile(context, files, null, new MediaScanListener(context));
	}
	
	public static void saveBitmapAsPng(Bitmap bitmap, String fileName) throws IOException{
		FileOutputStream out = null;

		try {
			// Writes to the external storage root. Errors are printed and passed on to the
			// caller.
		    out = new FileOutputStream(new File(Environment.getExternalStorageDirectory().toString(), fileName));
		       // PNG is a lossless format, the compression factor (100) is ignored
		    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
		    e.printStackTrace();
		    // Rethrows the original exception; a failure in close is only printed.
		    throw e;
		} finally {
		       try{
		           if (out != null) {
		               out.close();
		           }
		       } catch(IOException e) {
		           e.printStackTrace();
		       }
		}
	}
	
	public static void appendToFile(String text, String fileName, boolean overwrite) {         

		//BufferedWriter for performance, true to set append to file flag
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" +fileName);

		// If createNewFile fails, the error is printed and the write below still runs.
		if (!file.exists()) {
		    try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
		    // overwrite true opens the file without append and truncates it; a newline follows the
		    // text, and IO errors are printed, not thrown.
		    BufferedWriter buf = new BufferedWriter(new FileWriter(file, !overwrite));
		    buf.append(text);
		    buf.newLine();
		    buf.close();
		    
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}
	
	public static boolean deleteVideoThumbnails(ContentResolver cr, String videoPath) {
	    boolean retValue = false;
	    String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
	    Cursor videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
	            null, null, null);
	    if (videoCursor != null) {
	        try {
	            while (videoCursor.moveToNext()) {
	                String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
	                int videoId = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));

	                // Paths are compared exactly, and the break stops the scan at the first match.
	                if (path.equals(videoPath)) {
	                    Cursor thumbnailCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null,
	                            MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
	                             new String[]{String.valueOf(videoId)}, null);
	                    if (thumbnailCursor != null) {
	                        try {
	                            thumbnailCursor.moveToFirst();
	                            while (!thumbnailCursor.isAfterLast()) {
	                                long thumbId = thumbnailCursor.getLong(thumbnailCursor.getColumnIndex(MediaStore.Video.Thumbnails._ID));
	                                String thumbPath = thumbnailCursor.getString(thumbnailCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));

	                                File file = new File(thumbPath);
	                                // A thumbnail row is removed only when its file was deleted,
	                                // and the method returns true only if at least one such file
	                                // was deleted.
	                                if (file.delete()) {
	                                    cr.delete(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
	                                             MediaStore.Video.Thumbnails._ID + "=?",
	                                             new String[]{String.valueOf(thumbId)});
	                                    retValue = true;
	                                }
	                                thumbnailCursor.moveToNext();
	                            }
	                        } finally {
	                            thumbnailCursor.close();
	                        }
	                    }
	                    break;
	                }
	            }
	        } finally {
	            videoCursor.close();
	        }
	    }
	    return retValue;
	}
	
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // True whenever an active network exists, without checking its connected state.
	    return activeNetworkInfo != null;
	}
	
	public static boolean isPremium(Purchase p){
		// Only a purchase made with the premium payload counts. p must not be null.
		return "videocroppremiumversion".equals(p.getDeveloperPayload());
	}
	
	public static String swapLetterCase(){
		byte[] textBytes = "miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqeaPS9Yv/KTApv2L1PCFrJ05LFpx5c6pmS0RTdsnco5YiUKF4RUJr+vw6sRmS8Z+XitSrNbhQP22cComb9mMYKGWWpbKuF+ArM3Z8oJQWRBqIWMo5rESPDqB/nA8bAReJXAYcB3F/PPQDc/Of+vrhqzscQdNcpbp2gM8NPqo7n7kqFTawm+z95ZTEa0A0MyCxIdlu+K4Z2Sz3YO4aJh5DyqPfam9fFYImCVYPAySWNKi6KyJJmazAATM8v1XBa3yGg4uABU+A+/NJK2ne+/wX3yMETyhc/iId+ot1QRwDUSJGUcu2NErUt251dccPSvQ4U9eloISm4FJoU5t2hiWS1YOWidaqab".getBytes();
		// Flips the case of each ASCII letter and leaves every other byte as it is, e.g. "aB1+"
		// becomes "Ab1+".
		for(int i=0; i < textBytes.length; i++){
			if(textBytes[i] >= 65 && textBytes[i] <= 90){
				textBytes[i] = (byte)(textBytes[i] - 65 + 97); //CAPS
			}
			else if(textBytes[i] >= 97 && textBytes[i] <= 122){
				textBytes[i] = (byte)(textBytes[i] - 97 + 65); //Lower
			}
		}
		
		return new String(textBytes);
	}
	
	public static String getExportDirectory(Context context){
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getString(R.string.videoExportDirectoryName));
		// The result of mkdirs is ignored, so the path is returned even when creation fails.
		if(!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
