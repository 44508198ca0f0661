/*
 * Makes the same storage-permission request as RequestStoragePermissionClickListener, but reads
 * the request code from the activity's galleryPermissionCode at click time instead of fixing it at
 * construction. Below Jelly Bean the click does nothing.
 */
package midetix.com.blureditor;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

class StoragePermissionClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    
    StoragePermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            ActivityCompat.requestPermissions(this.activity, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, this.activity.galleryPermissionCode);
    }
}
