/*
 * Confirm handler for deleting a gallery video. It deletes the file at path, then removes the
 * matching MediaStore video row, rescans the path, drops the list item at position and logs
 * success. If File.delete fails, only an error event is logged. The dialog is dismissed in both
 * outcomes.
 */
package midetix.com.blureditor;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import midetix.com.blureditor.util.ShareUtils;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final VideoGalleryActivity activity;
    final String path;
    /**
     * Used both as an index into activity.videos and as the adapter position to remove, so both
     * must refer to the same entry.
     */
    final int position;
    DeleteConfirmListener(VideoGalleryActivity act, String p, int pos)
    {
        activity=act;
        path=p;
        position=pos;
    }

    public void onClick(DialogInterface dialog, int which) {
        File videoFile = new File(path);
        if (videoFile.delete()) {
            try {

                String[] projection=new String[]{
                        MediaStore.Video.Media._ID
                };
                String filepath=videoFile.getAbsolutePath();
                String[] selectionArgs=new String[]{
                        filepath
                };
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // Looks up the MediaStore row whose _data column equals the absolute path. Only
                // the _ID column is fetched, and only the first match is deleted.
                Cursor c=activity.getContentResolver().query(videoUri,projection,"_data = ?",selectionArgs,null);
                try {
                    if (c != null && c.moveToFirst()) {
                        long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                        activity.getContentResolver().delete(deleteUri, null, null);
                    }
                } finally {
                    c.close();
                }
            } catch (Exception e) {
                // removing the media store entry is best effort
            }
            // Records on the activity that a media scan was requested for this change.
            activity.mediaScanPending = true;
            // The path is read from videos before removeItem runs below, while position still
            // refers to this entry.
            ShareUtils.scanMedia(activity, new String[]{activity.videos.get(position).path});
            ((VideoListAdapter)((ListView)activity.findViewById(R.id.lstGallery)).getAdapter()).removeItem(position);


            ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Info")
                    .setAction("Video deleted successfully.")
                    .build());
        } else {
            ((BlurEditorApplication) activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Error")
                    .setAction("Video did not delete.")
                    .build());
        }
        dialog.dismiss();
    }
}
