/*
 * Callback for MediaScannerConnection.scanFile: when a scan gives no URI, it falls back to
 * broadcasting a scan-file intent for that path and ignores any error the broadcast raises.
 */
package midetix.com.blureditor.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

final class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient{
	final Context context;
	
	MediaScanListener(Context context){
		this.context = context;
	}
	
	@Override
	public void onMediaScannerConnected() {
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		if(uri == null) 
		{
			try {
				Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				i.setData(Uri.fromFile(new File(path)));
				context.sendBroadcast(i);
			} catch (Exception e) {}
		} 
	}	
}
