/*
 * Handles OK in the rename dialog. It builds the new path from the typed name in the same folder
 * and rejects it with an inline error if a file already exists there. Otherwise it renames the
 * file, updates the list entry, rescans both paths and closes the dialog. It reaches the activity,
 * position and input through the chain of parent listeners. A failed rename only logs an error and
 * leaves the dialog open.
 */
package midetix.com.blureditor;

import android.view.View;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import midetix.com.blureditor.util.ShareUtils;

import java.io.File;

class RenameConfirmListener implements View.OnClickListener {
    final RenameDialogShowListener showListener;
    RenameConfirmListener(RenameDialogShowListener parent)
    {
        showListener=parent;
    }

    public void onClick(View v) {
        File videoFile = new File(showListener.clickListener.longClickListener.activity.videos.get(showListener
                .clickListener.position).path);
        // The typed text becomes the whole file name, extension included. For example, parent dir
        // and input clip.mp4 give dir/clip.mp4.
        File renamedFile = new File(videoFile.getParent() + "/" + showListener.text.getText().toString());

        if (renamedFile.exists()) {
            // The error is shown on the input field and the dialog stays open, so the user can
            // type another name.
            showListener.text.setError(showListener.clickListener.longClickListener.activity.getString(R.string.messageFileAlreadyExist));
        } else {
            if (videoFile.renameTo(renamedFile)) {
                showListener.clickListener.longClickListener.activity.mediaScanPending=true;
                showListener.text.setError(null);
                ((VideoListAdapter)((ListView)showListener.clickListener.longClickListener.activity
                        .findViewById(R.id.lstGallery)).getAdapter()).
                        setVideoPath(showListener.clickListener.position, renamedFile.getAbsolutePath());
                // Both the old and new paths are scanned, so the media index can drop the old
                // entry and pick up the new one.
                ShareUtils.scanMedia(showListener.clickListener.longClickListener.activity
                                .getApplicationContext(),
                        new String[]{videoFile.getAbsolutePath(), renamedFile.getAbsolutePath()});
                // The dialog is dismissed by hand because the OK button's automatic dismiss was
                // replaced.
                showListener.dialog.dismiss();
                ((BlurEditorApplication) showListener.clickListener.longClickListener.activity
                        .getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Info")
                        .setAction("Video renamed successfully.")
                        .build());
            } else {
                ((BlurEditorApplication) showListener.clickListener.longClickListener.activity
                        .getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction("Video did not rename successfully.")
                        .build());
            }
        }

    }
}
