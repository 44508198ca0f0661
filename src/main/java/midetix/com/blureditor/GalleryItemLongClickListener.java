/*
 * On a long press in the gallery list, builds a menu for the video at that position and shows it.
 * GalleryMenuClickListener then acts on the chosen entry by matching its text.
 */
package midetix.com.blureditor;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.io.File;

class GalleryItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final VideoGalleryActivity activity;
    GalleryItemLongClickListener(VideoGalleryActivity act)
    {
        activity=act;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                activity,
                android.R.layout.select_dialog_item);
        arrayAdapter.add(activity.getString(R.string.txtDelete));

        // Share and Rename are offered only while the file exists on disk. Delete is always
        // listed, so the entry for a missing file can still be removed.
        if (new File(activity.videos.get(position).path).exists()) {
            arrayAdapter.add(activity.getString(R.string.txtShare));
            arrayAdapter.add(activity.getString(R.string.txtRename));
        }


        builder.setAdapter(arrayAdapter, new GalleryMenuClickListener(this,arrayAdapter,position));
        builder.show();

        // Returning true consumes the long press, so no normal item click follows.
        return true;
    }
}
