/*
 * Exercises the video picker, the gallery of exported videos and the in-app player through the
 * real screens. The Media provider, registered under the media authority, answers the app's
 * queries from rows that the tests add. place() copies a generated clip into a folder and adds its
 * row, with the values measured by ffprobe; the picker and the gallery then read those rows,
 * filtered by the app's selection and sorted by date_modified. Two clips are generated once for
 * the whole class and copied in each test. The rows start empty for every test, because setUp
 * registers a new provider whose onCreate clears them.
 */
package midetix.com.blureditor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import midetix.com.blureditor.util.ShareUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The source-video picker with its app chooser, the gallery of exported videos (play, rename,
 * delete, share) and the in-app player, through the real screens. The host's media provider is a
 * stand-in that lists the files the test made.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Made on the first setUp and reused by later tests, each of which copies them under its own
     * names.
     */
    private static File shortClip, longClip;
    private Application app;
    private File export;

    @Before
    public void setUp() throws Exception {
        if (shortClip == null) {
            File dir = Files.createTempDirectory("clips").toFile();
            shortClip = TestMedia.makeVideo(dir, "short.mp4", 320, 240, 1);
            longClip = TestMedia.makeVideo(dir, "long.mp4", 320, 240, 2);
        }
        // The value a fresh start finds, so MainActivity reads the status as a new process would.
        BlurEditorApplication.cachedStatus = -3;
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted, because the gallery renames and deletes files as
        // well as reading them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The storage is mounted, so the DCIM and export folders can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new Media instance is registered for each test, and its onCreate empties rows.
        Robolectric.setupContentProvider(Media.class, "media");
        export = new File(ShareUtils.getExportDirectory(app));
    }

    @After
    public void tearDown() {
        BlurEditorApplication.cachedStatus = -3; // as a fresh start finds it
    }

    @Test
    public void pickOpensGalleryThenBlurScreenAndRemembersTheApp() throws Exception {
        // date_modified is 100 for the source and 200 for the export.
        File source = place(longClip, new File(Environment.getExternalStorageDirectory(), "DCIM"), "holiday.mp4", 100);
        place(shortClip, export, "done.mp4", 200); // an export is not offered as a source
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btnFreeStyleBlur).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser's check box is ticked before row 0 is chosen, which makes later taps skip
        // the chooser, as the end of the test checks.
        find(chooser.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        chooser.getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VideoGalleryActivity.class.getName(), pick.getComponent().getClassName());

        VideoGalleryActivity gallery = open(VideoGalleryActivity.class, pick);
        ListView list = gallery.findViewById(R.id.lstGallery);
        // Only holiday.mp4 is listed, because the picker's query leaves out done.mp4 in the export
        // folder.
        assertEquals(1, list.getAdapter().getCount());
        TextView action = list.getChildAt(0).findViewById(R.id.btnVideoAction);
        assertEquals("Blur", action.getText().toString());
        action.performClick();
        // Tapping Blur finishes the gallery with the picked video as its result.
        assertTrue(gallery.isFinishing());
        ShadowActivity result = shadowOf(gallery);
        // The result is handed back under the request that started the gallery.
        shadowOf(main).receiveResult(pick, result.getResultCode(), result.getResultIntent());

        Intent blurIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(BlurAreaSelectionWithPreviewActivity.class.getName(), blurIntent.getComponent().getClassName());
        assertTrue(((VideoItem) blurIntent.getSerializableExtra("selectedVideo")).landscape); // 320x240
        // The player stand-in knows only the picked file, so a prepared player means the screen opened it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        BlurAreaSelectionWithPreviewActivity blur = open(BlurAreaSelectionWithPreviewActivity.class, blurIntent);
        // The editor is its own texture listener, so the callback is called on it directly, with
        // the video's 320x240 size.
        blur.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        idle();
        // The seek bar's maximum is the 2000 ms that the player shadow reports, which shows that
        // the picked file was opened.
        assertEquals(2000, ((SeekBar) blur.findViewById(R.id.mediaSeekBar)).getMax());

        // Pressing the same button again must go straight to the gallery, without showing the
        // chooser: the count of shown dialogs stays the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.btnFreeStyleBlur).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(VideoGalleryActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void galleryListsExportsNewestFirstOrShowsEmptyState() throws Exception {
        // With no exports yet, the list is hidden and the no-media image is shown.
        VideoGalleryActivity empty = openExportGallery();
        assertEquals(View.GONE, empty.findViewById(R.id.lstGallery).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.imgNoMedia).getVisibility());

        place(longClip, export, "older.mp4", 100);
        place(shortClip, export, "newer.mp4", 200);
        // A new gallery is opened, so that it queries the rows placed after the first gallery.
        ListView list = openExportGallery().findViewById(R.id.lstGallery);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first by date_modified, 200 before 100. A row shows the title without its
        // extension and the duration as hh:mm:ss, so 1000 ms gives 00:00:01.
        assertEquals("newer 00:00:01", row(list, 0));
        assertEquals("older 00:00:02", row(list, 1));
    }

    @Test
    public void playButtonOpensInAppPlayerThatClosesOnCompletion() throws Exception {
        File video = place(longClip, export, "clip.mp4", 100);
        VideoGalleryActivity gallery = openExportGallery();
        ((ListView) gallery.findViewById(R.id.lstGallery)).getChildAt(0).findViewById(R.id.btnVideoAction).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Entry 0 of the action menu starts the player, with the file's Uri as its data.
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.fromFile(video), play.getData());

        VideoPlayerActivity player = open(VideoPlayerActivity.class, play);
        VideoView view = player.findViewById(R.id.videoView);
        assertEquals(Uri.fromFile(video).toString(), shadowOf(view).getVideoURIString());
        // The view's duration is set before it is prepared, so the controls can show 00:02.
        shadowOf(view).setDuration(2000);
        MediaPlayer mp = new MediaPlayer();
        shadowOf(view).getOnPreparedListener().onPrepared(mp);
        // A touch on the player shows its controls, whose texts are then read from the surface
        // container.
        player.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(texts(player.findViewById(R.id.videoSurfaceContainer)).contains("00:02"));
        // The end of playback finishes the player with RESULT_OK.
        shadowOf(view).getOnCompletionListener().onCompletion(mp);
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }

    @Test
    public void renameRenamesFileAndRowButNotOntoAnExistingName() throws Exception {
        // first.mp4 is the newer file (200), so it is row 0.
        File video = place(longClip, export, "first.mp4", 200);
        place(shortClip, export, "second.mp4", 100);
        VideoGalleryActivity gallery = openExportGallery();
        AlertDialog rename = menu(gallery, 0, "Rename");
        EditText name = find(rename.getWindow().getDecorView(), EditText.class);
        // The rename field starts with the full file name, extension included.
        assertEquals("first.mp4", name.getText().toString());

        name.setText("second.mp4");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Renaming onto second.mp4 sets an error on the field and leaves both the file and the
        // dialog as they were.
        assertEquals(app.getString(R.string.messageFileAlreadyExist), String.valueOf(name.getError()));
        assertTrue(video.exists() && rename.isShowing());

        name.setText("renamed.mp4");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the rename reach the list.
        idle();
        assertFalse(video.exists());
        assertTrue(new File(export, "renamed.mp4").exists() && new File(export, "second.mp4").exists());
        assertFalse(rename.isShowing());
        // After the rename, the row shows the new file name with its extension, followed by the
        // duration.
        assertTrue(row((ListView) gallery.findViewById(R.id.lstGallery), 0).startsWith("renamed.mp4 "));
    }

    @Test
    public void deleteRemovesFileAndRow() throws Exception {
        File video = place(longClip, export, "gone.mp4", 100);
        VideoGalleryActivity gallery = openExportGallery();
        // Accepts Delete's confirmation.
        menu(gallery, 0, "Delete").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(video.exists());
        assertEquals(0, ((ListView) gallery.findViewById(R.id.lstGallery)).getAdapter().getCount());
        // The row is gone from the provider too: the app's delete reaches Media.delete, which
        // removes the row by the id at the end of the Uri.
        assertEquals(0, Media.rows.size());
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        File video = place(longClip, export, "shared.mp4", 100);
        VideoGalleryActivity gallery = openExportGallery();
        menu(gallery, 0, "Share");
        Intent chooser = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private VideoGalleryActivity openExportGallery() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The gallery button starts the gallery for a result, and the gallery is then built from
        // that intent.
        main.findViewById(R.id.btnMyProcessedVideosGallery).performClick();
        return open(VideoGalleryActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
    }

    /** Long-presses a gallery row and taps the named entry of its menu; returns the dialog that follows. */
    private static AlertDialog menu(VideoGalleryActivity gallery, int row, String entry) {
        ListView list = gallery.findViewById(R.id.lstGallery);
        // A long press on the row opens its action menu.
        list.getChildAt(row).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // Items are matched with equals against the entry text, so the menu's adapter must hold
        // the labels as strings; when nothing matches, nothing is clicked.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (entry.equals(items.getAdapter().getItem(i))) items.performItemClick(null, i, i);
        idle();
        // The latest dialog is the one the entry opened, or the menu itself when the entry opens
        // none.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs the queued main-looper work before the test reads the screen.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(ListView list, int i) {
        View v = list.getChildAt(i);
        // Name and duration, separated by one space, the form the assertions compare.
        return ((TextView) v.findViewById(R.id.txtVideoName)).getText() + " " + ((TextView) v.findViewById(R.id.txtDuration)).getText();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        // Branches that are not visible are skipped, so only on-screen texts are collected.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static <T> T find(View v, Class<T> type) {
        // A depth-first search in which the first match wins; it returns null when no view of that
        // type exists.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Copies a clip into a folder and lists it in the media stand-in, as the media scanner would,
     * with its ffprobe-measured duration and size.
     */
    private static File place(File clip, File dir, String name, long modified) throws Exception {
        // The folder is made if needed; Files.copy throws if a file with that name is already
        // there.
        dir.mkdirs();
        File f = new File(dir, name);
        Files.copy(clip.toPath(), f.toPath());
        // ffprobe prints two CSV lines: the width and height of the first video stream, then the
        // format duration in seconds.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "csv=p=0", f.getPath()).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String resolution = out.readLine().replace(',', 'x');
        // A duration of 2.000000 s becomes 2000 ms.
        long duration = Math.round(Double.parseDouble(out.readLine()) * 1000);
        p.waitFor();
        // The columns follow COLUMNS order: an id one more than the rows so far, the path, the
        // name without its last extension (holiday.mp4 gives holiday), the duration, the
        // resolution, the size in bytes and the modified time.
        Media.rows.add(new Object[]{Media.rows.size() + 1L, f.getPath(), name.replaceAll("\\.[^.]*$", ""),
                duration, resolution, f.length(), modified});
        return f;
    }

    /** Stand-in for the host's media provider: the videos the test placed, filtered as the app asks. */
    public static class Media extends ContentProvider {
        /**
         * The column order of every row in rows; query looks up each projection name here.
         */
        static final String[] COLUMNS = {"_id", "_data", "title", "duration", "resolution", "_size", "date_modified"};
        /**
         * Static, so place() can add rows without a reference to the provider; the provider's
         * onCreate replaces the list with an empty one.
         */
        static List<Object[]> rows = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            rows = new ArrayList<Object[]>();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<Object[]> found = new ArrayList<Object[]>();
            for (Object[] r : rows) if (matches(r, selection, args)) found.add(r);
            // An order that ends in DESC sorts by date_modified, newest first; any other order
            // keeps the rows in the order they were added.
            if (order != null && order.endsWith("DESC"))
                found.sort((a, b) -> Long.compare((Long) b[6], (Long) a[6]));
            List<String> names = java.util.Arrays.asList(COLUMNS);
            // The cursor has exactly the requested columns, so projection must not be null and
            // each of its names must be one of COLUMNS.
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] r : found) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = r[names.indexOf(projection[i])];
                c.addRow(values);
            }
            return c;
        }

        /** Handles the app's forms: "_data [not] like ?" (joined by "or") and "_data = ?". */
        private static boolean matches(Object[] r, String selection, String[] args) {
            if (selection == null) return true;
            // The selection is split on " or ", and part i takes argument i.
            String[] parts = selection.split(" or ");
            for (int i = 0; i < parts.length; i++) {
                // For a like part, the argument is quoted as a literal and each % is opened into
                // .*, so a pattern ending in % matches every path that starts with the rest; any
                // other part compares the path for equality.
                boolean hit = parts[i].contains("like")
                        ? Pattern.matches(("\\Q" + args[i] + "\\E").replace("%", "\\E.*\\Q"), (String) r[1])
                        : r[1].equals(args[i]);
                // A not-like part counts when its pattern fails. A row is kept as soon as any part
                // counts, so the parts are or-ed together, and a row that no part counts for is
                // left out.
                if (hit != parts[i].contains("not like")) return true;
            }
            return false;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The id is the Uri's last path segment; rows with that id are removed, and the method
            // returns 1 if any were removed, otherwise 0.
            final long id = Long.parseLong(uri.getLastPathSegment());
            return rows.removeIf(r -> (Long) r[0] == id) ? 1 : 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
