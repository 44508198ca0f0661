/*
 * Asks for read access to external storage when any dialog button is pressed, using the activity
 * and request code given at construction. The result comes back to the activity with that code,
 * and below API 16 nothing is requested.
 */
package midetix.com.blureditor;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

class PermissionRequestListener implements DialogInterface.OnClickListener {
    final int requestCode;
    final MainActivity activity;
    PermissionRequestListener(MainActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                requestCode);
    }
}
