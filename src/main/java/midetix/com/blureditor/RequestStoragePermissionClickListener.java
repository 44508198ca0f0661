/*
 * Dialog button handler that asks for READ_EXTERNAL_STORAGE on behalf of MainActivity. It uses the
 * request code fixed at construction, so the answer reaches onRequestPermissionsResult under that
 * code.
 */
package midetix.com.blureditor;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

class RequestStoragePermissionClickListener implements DialogInterface.OnClickListener {
    final int requestCode;
    final MainActivity activity;

    RequestStoragePermissionClickListener(MainActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Below Jelly Bean the click does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, requestCode);
    }
}
