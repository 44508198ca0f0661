/*
 * Drives the whole no-crop flow under Robolectric: each test makes a clip or picture with ffmpeg
 * through TestMedia, walks the main, effects and crop screens by clicking their views and feeding
 * activity results back, then runs BlurVideoService inline and decodes the exported file to check
 * its size and pixels. The static media map links pick, which records the file behind each URI, to
 * MediaProvider, which answers queries from it, so pick must run before the app queries that URI.
 * export must follow Done on the editor because it reads the editor's result, and output only
 * passes when processing finished.
 */
package midetix.com.blureditor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import midetix.com.blureditor.util.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Insta no crop (J5) and own photos as band art (J6): from the main screen's button through the
 * effects screen, the processing screen and BlurVideoService to the square video in the export
 * directory. The test plays the host: an installed gallery app that returns content URIs, the
 * media provider behind them, the platform's media metadata, and the TextureView's surface.
 */
@RunWith(RobolectricTestRunner.class)
public class InstaNoCropTest {

    /**
     * Filled by pick and read by MediaProvider.query; it is static because Robolectric creates the
     * provider instance, not the test. It is never cleared, so a later put for the same URI
     * replaces the earlier file.
     */
    static final Map<String, File> media = new HashMap<String, File>();
    Application app;
    File storage;

    /** The platform's media provider: one row for each URI the gallery hands out. */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Builds a one-row cursor in exactly the requested column order: _data gives the path,
         * title the file name, _id and duration the fixed 2000L, _size the file length, and any
         * other column null. A URI never passed to pick leaves f null, so a path or size column
         * then throws. The selection and sort arguments are ignored.
         */
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            File f = media.get(uri.toString());
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String col = projection[i];
                row[i] = col.equals("_data") ? f.getPath() : col.equals("title") ? f.getName()
                        : col.equals("_id") || col.equals("duration") ? (Object) 2000L : col.equals("_size") ? f.length() : null;
            }
            c.addRow(row);
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reset before each test so a status read by an earlier test does not leak into this one.
        BlurEditorApplication.cachedStatus = -3;
        storage = Environment.getExternalStorageDirectory();
        // Both storage permissions are granted up front so the flow does not depend on a runtime
        // permission prompt; the picker and the export both use external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A gallery activity is installed and, below, given an ACTION_PICK filter for video and
        // image types, so a pick intent from the app resolves to it and pick can check the started
        // intent's package.
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.PickActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("video/*");
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType only throws on a malformed type string; these are fixed, so the checked
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
    }

    @Test
    public void landscapeClipBecomesSquareWithBlurredBands() throws Exception {
        // The width and height given to openEffects must match the clip, since they become the
        // metadata the shadows report.
        File clip = TestMedia.makeVideo(new File(storage, "DCIM"), "clip.mp4", 320, 180, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BlurAreaSelectionWithEffectsActivity effects = openEffects(main, clip, 320, 180);
        effects.findViewById(R.id.btnDone).performClick();
        File out = output(export(main, effects));
        assertEquals(new File(ShareUtils.getExportDirectory(app), "clip.mp4"), out);

        // probe yields width x height and the sample aspect ratio, so this asserts a square frame
        // with square pixels.
        assertEquals("320x320 1:1", probe(out));
        // A 180-row source centred in 320 rows leaves (320 - 180) / 2 = 70 band rows on each side,
        // so output rows 70..249 start at pixel 70 * 320 and are compared with all 180 * 320
        // source pixels.
        int[] o = frame(out, 320, 320), src = frame(clip, 320, 180);
        // the whole video in the middle: rows 70..249 are the source frame
        assertTrue(meanDiff(o, 70 * 320, src, 0, 180 * 320) < 8);
        // the bands hold a blurred copy: no sharp edges there, while the video has some
        assertTrue(maxStep(o, 0, 60) < 60);
        // The checked band rows stop 10 short of the seams at rows 70 and 250, so the jump where
        // video meets band does not count.
        assertTrue(maxStep(o, 260, 320) < 60);
        // The source must hold a sharp step somewhere; otherwise the smooth-band checks above
        // would prove nothing.
        assertTrue(maxStep(o, 70, 250) > 200);
    }

    @Test
    public void effectFromTheStripFillsTheBands() throws Exception {
        File clip = TestMedia.makeVideo(new File(storage, "DCIM"), "clip.mp4", 320, 180, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BlurAreaSelectionWithEffectsActivity effects = openEffects(main, clip, 320, 180);
        // a landscape clip's strip offers top/bottom pairs: "l2" is effect_cute_top/bottom
        effects.findViewById(R.id.hswEffectsToolBar).findViewWithTag("l2").performClick();
        effects.findViewById(R.id.btnDone).performClick();
        File out = output(export(main, effects));

        assertEquals("320x320 1:1", probe(out));
        int[] o = frame(out, 320, 320);
        // Rows 0..63 and 256..319 must match the first pixel of the top and bottom art; the check
        // assumes each art image is close to one colour.
        assertColour(o, 0, 64, 0, 320, art(R.raw.effect_cute_top));
        assertColour(o, 256, 320, 0, 320, art(R.raw.effect_cute_bottom));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the pictures with their real colours
    public void ownPicturesCroppedForTheSideBands() throws Exception {
        // A portrait 180x320 clip puts the square output's bands on the left and right, which is
        // where the two picked pictures go.
        File clip = TestMedia.makeVideo(new File(storage, "DCIM"), "portrait.mp4", 180, 320, 2);
        // Solid red and blue 240x180 pictures, so each band's expected colour is known exactly.
        File left = picture("left.jpg", "red"), right = picture("right.jpg", "blue");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BlurAreaSelectionWithEffectsActivity effects = openEffects(main, clip, 180, 320);
        // Clicking this strip entry starts a picker, which pick then answers with the first
        // picture.
        effects.findViewById(R.id.hswEffectsToolBar).findViewWithTag("-2").performClick();
        // Image URIs differ from the video's media/1, so each keeps its own map entry.
        pick(effects, "content://media/external/images/media/2", left);
        crop(effects);
        // the picker opens again by itself for the second picture
        pick(effects, "content://media/external/images/media/3", right);
        crop(effects);
        // a drag to the left over the preview fades the pictures
        View preview = effects.findViewById(R.id.frmPreview);
        // The drag runs 60 moves of 4 px, 10 ms apart, from x = 300 to x = 60, 240 px to the left
        // in all.
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int i = 1; i <= 60; i++)
            preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 4 * i, 100, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 60, 100, 0));
        // Read before Done so the alpha in effect at export can be compared with the output
        // pixels.
        int alpha = effects.transparency;
        effects.findViewById(R.id.btnDone).performClick();
        File out = output(export(main, effects));

        assertEquals("320x320 1:1", probe(out));
        int[] o = frame(out, 320, 320);
        // each band is its faded picture over the blurred video
        assertTrue(alpha < 255);
        // The 180-wide clip centred in 320 columns leaves bands 70 wide; columns 0..64 and
        // 255..319 stay 5 clear of the seams at 70 and 250.
        assertBlend(o, 0, 65, new int[]{255, 0, 0}, alpha);
        assertBlend(o, 255, 320, new int[]{0, 0, 255}, alpha);
    }

    @Test
    public void secondPictureMissingEndsInAnErrorAndNoVideo() throws Exception {
        File clip = TestMedia.makeVideo(new File(storage, "DCIM"), "portrait.mp4", 180, 320, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BlurAreaSelectionWithEffectsActivity effects = openEffects(main, clip, 180, 320);
        effects.findViewById(R.id.hswEffectsToolBar).findViewWithTag("-2").performClick();
        pick(effects, "content://media/external/images/media/2", picture("left.jpg", "red"));
        crop(effects);
        // the user backs out of the picker for the second picture and presses Done
        Intent picker = shadowOf(effects).getNextStartedActivityForResult().intent;
        // A cancelled result is what the effects screen gets when the user backs out, leaving only
        // one picture chosen.
        shadowOf(effects).receiveResult(picker, Activity.RESULT_CANCELED, null);
        effects.findViewById(R.id.btnDone).performClick();
        VideoProcessingActivity screen = export(main, effects);

        // The failure shows as an alert on the processing screen, its Done stays hidden, and the
        // export directory is empty, so no partial file remains.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.btnDone).getVisibility());
        assertEquals(0, new File(ShareUtils.getExportDirectory(app)).list().length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void turnedPictureGoneBeforeDoneIsCutFromTheShownCopy() throws Exception {
        File f = picture("turned.jpg", "red");
        VideoItem item = new VideoItem();
        item.path = f.getPath();
        // a picture turned a quarter (EXIF) is saved as a new file; it is deleted while on screen
        Intent request = new Intent(app, CropImageActivity.class).putExtra("selectedImage", item).putExtra("orientation", 90)
                .putExtra("imageWidth", 240).putExtra("imageHeight", 180).putExtra("scaledImageWidth", 157).putExtra("scaledImageHeight", 720);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        // Idling lets the screen finish loading before the source file is deleted, so the crop
        // area exists while the file is gone.
        shadowOf(Looper.getMainLooper()).idle();
        f.delete();
        crop.findViewById(R.id.btnDone).performClick();
        // Saving may not complete within one click, so the test polls through TestMedia.idleUntil,
        // with a limit of 50, until the screen is finishing.
        assertTrue(TestMedia.idleUntil(crop::isFinishing, 50));
        Intent result = shadowOf(crop).getResultIntent();
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(result.getStringExtra("croppedFileLocation"));
        // The saved bitmap must be exactly the reported crop area, truncated to int, which shows
        // the cut was taken from the copy still on screen.
        assertEquals((int) result.getFloatExtra("CropAreaWidth", 0), saved.getWidth());
        assertEquals((int) result.getFloatExtra("CropAreaHeight", 0), saved.getHeight());
    }

    @Test
    public void clipThatCannotBeOpenedEndsInThePreviewError() throws Exception {
        // The file is never created, and the media player shadow is told to throw
        // FileNotFoundException for its path, so opening the preview fails.
        File gone = new File(storage, "DCIM/gone.mp4");
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getPath()), new java.io.FileNotFoundException(gone.getPath()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnInstaNoCropBlur).performClick();
        pick(main, "content://media/external/video/media/1", gone);
        BlurAreaSelectionWithEffectsActivity effects = Robolectric.buildActivity(BlurAreaSelectionWithEffectsActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // No metadata is registered for this clip; handing over a surface is what makes the screen
        // try to open it.
        effects.onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.txtVideoPreviewCreationError), shadowOf(dialog).getMessage().toString());
        // Confirming the error must close the effects screen once the looper has run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(effects.isFinishing());
    }

    @Test
    @Config(shadows = TestMedia.NoRotationTag.class)
    public void squareClipWithoutRotationTagShowsSquare() throws Exception {
        File clip = TestMedia.makeVideo(new File(storage, "DCIM"), "square.mp4", 240, 240, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View texture = openEffects(main, clip, 240, 240).findViewById(R.id.video_texture);
        assertEquals(texture.getLayoutParams().width, texture.getLayoutParams().height);
        // A width above 100 keeps a degenerate square such as 0x0 from passing the equality check.
        assertTrue(texture.getLayoutParams().width > 100);
    }

    /**
     * Writes one frame of a solid ffmpeg lavfi colour at 240x180 to Pictures/name on external
     * storage; ffmpeg picks the image format from the extension.
     */
    static File picture(String name, String colour) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Pictures/" + name);
        f.getParentFile().mkdirs();
        TestMedia.ffmpeg("-f", "lavfi", "-i", "color=c=" + colour + ":s=240x180", "-frames:v", "1", f.getPath());
        return f;
    }

    /** The crop screen the effects screen started: Done there, and its result goes back. */
    void crop(Activity effects) {
        // The crop screen is built from the intent the effects screen started. After Done, the
        // crop screen's own result code and intent are handed back, so the effects screen receives
        // whatever the crop produced.
        Intent request = shadowOf(effects).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), request.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.btnDone).performClick();
        assertTrue(crop.isFinishing());
        shadowOf(effects).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // A width of zero would mean no crop area was reported.
        assertTrue(shadowOf(crop).getResultIntent().getFloatExtra("CropAreaWidth", 0) > 0);
    }

    /** The colour of an effect PNG's first pixel. */
    int[] art(int res) throws Exception {
        // The raw resource is copied to a temp file because frame decodes through ffmpeg by path.
        // A w of -1 skips the size check, and callers use only the first three values, the first
        // pixel's RGB.
        File f = File.createTempFile("art", ".png");
        java.nio.file.Files.write(f.toPath(), app.getResources().openRawResource(res).readAllBytes());
        return frame(f, -1, -1);
    }

    /** Every pixel in rows [y0, y1) and columns [x0, x1) is near the colour. */
    static void assertColour(int[] px, int y0, int y1, int x0, int x1, int[] rgb) {
        // Indexes a 320-wide rgb24 frame as (y * 320 + x) * 3 + c and allows a difference under 12
        // per channel.
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                for (int c = 0; c < 3; c++)
                    assertTrue("pixel " + x + "," + y, Math.abs(px[(y * 320 + x) * 3 + c] - rgb[c]) < 12);
    }

    /**
     * Every pixel in columns [x0, x1) is the colour at the given alpha plus some of what lies
     * behind it, and the band as a whole is not the plain colour.
     */
    static void assertBlend(int[] px, int x0, int x1, int[] rgb, int alpha) {
        // The lower bound is the colour scaled by alpha, and the upper bound adds 255 - alpha for
        // the brightest background, each with 12 of slack. For red at alpha 128: own = 255 * 128 /
        // 255 = 128, and v must lie between 116 and 267. off sums the distance from the plain
        // colour.
        long off = 0, n = 0;
        for (int y = 0; y < 320; y++)
            for (int x = x0; x < x1; x++)
                for (int c = 0; c < 3; c++, n++) {
                    int v = px[(y * 320 + x) * 3 + c], own = rgb[c] * alpha / 255;
                    assertTrue("pixel " + x + "," + y, v > own - 12 && v < own + 255 - alpha + 12);
                    off += Math.abs(v - rgb[c]);
                }
        // Integer mean distance per channel above 10 shows that the background really shows
        // through.
        assertTrue(off / n > 10);
    }

    // ---- the host's part and the walk through the screens ----

    BlurAreaSelectionWithEffectsActivity openEffects(MainActivity main, File clip, int w, int h) throws Exception {
        // Opens the picker from the no-crop button and answers it with the clip. It then registers
        // the duration with the player shadow, keyed by path, and the width, height and zero
        // rotation with the metadata shadow, keyed by file URI, before building the effects
        // screen. Last it hands the screen a surface, closes the tip and waits for the strip to
        // fill.
        main.findViewById(R.id.btnInstaNoCropBlur).performClick();
        pick(main, "content://media/external/video/media/1", clip);
        // peek, not get, leaves this request queued so export can later take it and deliver the
        // editor's result to it.
        Intent next = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(BlurAreaSelectionWithEffectsActivity.class.getName(), next.getComponent().getClassName());

        DataSource source = DataSource.toDataSource(clip.getPath());
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(2000, 0));
        DataSource file = DataSource.toDataSource(app, Uri.fromFile(clip));
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + w);
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + h);
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        final BlurAreaSelectionWithEffectsActivity effects =
                Robolectric.buildActivity(BlurAreaSelectionWithEffectsActivity.class, next).setup().get();
        // Calling the listener directly starts the preview as if the view's surface had become
        // available; the 1x1 size is not checked here.
        effects.onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // the user reads the two-step tip and closes it, and the preview starts
        View tip = ShadowDialog.getLatestDialog().findViewById(R.id.btnOk);
        // Two clicks on the same OK button step through the tip's two pages.
        tip.performClick();
        tip.performClick();
        // More than three children on the strip means the effects have loaded; the wait gives up
        // after a limit of 50.
        assertTrue(TestMedia.idleUntil(new TestMedia.Condition() {
            public boolean holds() {
                RecyclerView strip = (RecyclerView) effects.findViewById(R.id.hswEffectsToolBar);
                return strip.getChildCount() > 3;
            }
        }, 50));
        return effects;
    }

    /** The user picks the gallery app in the chooser, and the gallery returns the item's URI. */
    void pick(Activity caller, String uri, File file) {
        // Recorded first so the provider can answer when the app queries the returned URI.
        media.put(uri, file);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // If a chooser is showing, its last row is clicked as the gallery; without one, the pick
        // intent was started directly.
        if (chooser != null && chooser.isShowing()) {
            int row = chooser.getListView().getCount() - 1;
            shadowOf(chooser).clickOnItem(row);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals("com.example.gallery", picker.getComponent().getPackageName());
        shadowOf(caller).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    /**
     * Hands the editor's result to the main screen, opens the processing screen and runs the service
     * it starts, whose results reach the screen.
     */
    VideoProcessingActivity export(MainActivity main, Activity editor) throws Exception {
        // The editor must have finished with RESULT_OK. Its result goes to main's pending request,
        // main then starts the processing screen, and the service intent is routed through
        // TestMedia.sendResultsTo so the service's results reach that screen.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Intent processing = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VideoProcessingActivity.class.getName(), processing.getComponent().getClassName());
        ActivityController<VideoProcessingActivity> screen = Robolectric.buildActivity(VideoProcessingActivity.class, processing).setup();

        Intent service = TestMedia.sendResultsTo(screen, null, shadowOf(app).getNextStartedService());
        // onHandleIntent runs on the test thread, so the export is complete before the looper is
        // idled to deliver its results.
        Robolectric.buildIntentService(BlurVideoService.class, service).create().get().onHandleIntent(service);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    static File output(VideoProcessingActivity screen) {
        // A visible Done marks a finished export; the path comes from the processing screen's
        // exportFile extra.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnDone).getVisibility());
        return new File(screen.getIntent().getStringExtra("exportFile"));
    }

    // ---- measuring with ffmpeg ----

    static String probe(File video) throws Exception {
        // The lookahead matches the x with no later x, so only the last x becomes a space:
        // 320x320x1:1 turns into 320x320 1:1.
        return TestMedia.ffprobe(video, "stream=width,height,sample_aspect_ratio").replaceFirst("x(?=[^x]*$)", " ");
    }

    /** The first frame as rgb24 values, one int a channel. */
    static int[] frame(File video, int w, int h) throws Exception {
        // Bytes are masked with 0xff because Java bytes are signed. A positive w asserts exactly w
        // * h * 3 bytes, 307200 for 320x320.
        byte[] bytes = TestMedia.frame(video, 0);
        if (w > 0) assertEquals(w * h * 3, bytes.length);
        int[] px = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) px[i] = bytes[i] & 0xff;
        return px;
    }



    /** Mean absolute difference of n pixels starting at pixel a of x and pixel b of y. */
    static double meanDiff(int[] x, int a, int[] y, int b, int n) {
        long sum = 0;
        // Pixel offsets become int offsets times 3, so a = 70 * 320 starts at the first channel of
        // row 70, and n pixels cover 3n values.
        for (int i = 0; i < n * 3; i++) sum += Math.abs(x[a * 3 + i] - y[b * 3 + i]);
        return sum / (n * 3.0);
    }

    /** The largest step between horizontal neighbours in rows [from, to) of a 320-wide frame. */
    static int maxStep(int[] px, int from, int to) {
        int max = 0;
        // Each pixel is compared with its left neighbour per channel, so column 0 has none. A
        // blurred area gives small steps, a hard edge a large one.
        for (int y = from; y < to; y++)
            for (int x = 1; x < 320; x++)
                for (int c = 0; c < 3; c++)
                    max = Math.max(max, Math.abs(px[(y * 320 + x) * 3 + c] - px[(y * 320 + x - 1) * 3 + c]));
        return max;
    }
}
