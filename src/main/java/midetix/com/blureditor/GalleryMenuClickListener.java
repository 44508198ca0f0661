/*
 * Acts on the entry picked from a gallery item's long-press menu, identified by comparing its text
 * with the Delete, Share and Rename strings. Delete goes to the activity's confirmDelete, and
 * Share opens a chooser for an ACTION_SEND intent carrying the file URI. Rename builds a
 * text-input dialog whose OK button is wired only after the dialog is shown, through
 * RenameDialogShowListener and RenameConfirmListener.
 */
package midetix.com.blureditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.util.Date;

class GalleryMenuClickListener implements DialogInterface.OnClickListener {
    final GalleryItemLongClickListener longClickListener;
    final ArrayAdapter<String> adapter;
    /**
     * Index into activity.videos, passed on to the rename listeners through this object.
     */
    final int position;
    GalleryMenuClickListener(
            GalleryItemLongClickListener parent,ArrayAdapter<String> adapter,int position)
    {
        longClickListener=parent;
        this.adapter=adapter;
        this.position=position;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The menu adapter holds exactly the localized strings added by
        // GalleryItemLongClickListener, so matching by text selects the action. An unmatched
        // string does nothing.
        String strName = adapter.getItem(which);
        if (strName.equals(longClickListener.activity.getString(R.string.txtDelete))) {
            ((BlurEditorApplication) longClickListener.activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Delete Video")
                    .build());
            longClickListener.activity.confirmDelete(position);
        }
        else if (strName.equals(longClickListener.activity.getString(R.string.txtShare))) {
            ((BlurEditorApplication) longClickListener.activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Share Video")
                    .build());
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(longClickListener.activity.videos.get(position).path)));
            shareIntent.setType("video/*");
            // Stamps shareStartTime with the current time just before leaving for the share
            // chooser.
            longClickListener.activity.shareStartTime=new Date().getTime();
            // The chooser's result returns to the activity under request code SHARE_REQUEST_CODE.
            longClickListener.activity.startActivityForResult(Intent.createChooser(shareIntent, longClickListener.activity.getString(R.string.share_using)), longClickListener.activity.SHARE_REQUEST_CODE);
        }
        else if (strName.equals(longClickListener.activity.getString(R.string.txtRename))) {
            ((BlurEditorApplication) longClickListener.activity.getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Rename Video")
                    .build());
            AlertDialog.Builder renameDialog = new AlertDialog.Builder(longClickListener.activity);
            renameDialog.setTitle(R.string.txtRename);
            renameDialog.setMessage(R.string.txtEnterNewName);

            final EditText input = new EditText(longClickListener.activity);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            // Pre-fills the current file name, extension included, and selects it all so that
            // typing replaces it.
            input.setText(new File(longClickListener.activity.videos.get(position).path).getName());
            input.selectAll();
            renameDialog.setView(input);

            // The null listener is a placeholder. onShow later replaces this button's click
            // handler, which removes AlertDialog's automatic dismiss so the dialog can stay open
            // when the name is taken.
            renameDialog.setPositiveButton(R.string.txtOK, null);
            renameDialog.setNegativeButton(R.string.txtCancel, new RenameCancelListener(this));
            final AlertDialog renameAlert = renameDialog.create();
            // getButton returns the positive button only once the dialog has been created and
            // shown, so the wiring is deferred to the show listener.
            renameAlert.setOnShowListener(new RenameDialogShowListener(this,renameAlert,input));
            renameAlert.show();
        }

    }
}
