/*
 * Drives the export screen end to end under Robolectric. setUp makes a two-second clip and marks
 * the app free. open() launches VideoProcessingActivity with an editor-style intent, then runs the
 * service the screen queued on a thread of its own, and awaitService() advances the main looper
 * until that thread ends. Results the service sends are relayed back through
 * TestMedia.sendResultsTo, and after each one the percent text, and whether the progress
 * notification is up, are appended to shown. Tests then check notifications, the screen's texts
 * and result intent, the files in the export directory and, through exportCommand, the ffmpeg line
 * in the conversion log.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import midetix.com.blureditor.util.ShareUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The processing screen's jobs (J7-J14): export with progress, speed and quality settings,
 * overwrite or save as new, cancel, log e-mail, play, share and the free-tier limits. Each runs the
 * real screen, BlurVideoService and ffmpeg on a clip made here.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessingScreenTest {
    Application app;
    /**
     * Shadowed notification manager; tests find the progress notification under 698320 and, going
     * by the "Saved as" text asserted on it, the finished one under 1234555.
     */
    NotificationManager notifications;
    /**
     * The input clip under DCIM; several tests rewrite it in place with other sizes and lengths,
     * which works because TestMedia.ffmpeg always passes -y.
     */
    File clip;
    /**
     * Exports land here as clip.mp4, or as clip1.mp4 when the user picks save as new.
     */
    String exportDir;
    /**
     * Only the latest screen is held; text(), the result relay and the pause/resume calls all act
     * on it, so each open() points them at the new screen.
     */
    ActivityController<VideoProcessingActivity> screen;
    /**
     * Thread running the latest export; it stays null until a service has actually been started.
     */
    Thread service;
    /** The percent text after each result the screen got, marked when the progress notification was up. */
    final List<String> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // cachedStatus is static, so it is reset to free before every test; the share test's
        // switch to full version lasts only for that test.
        BlurEditorApplication.cachedStatus = StatusCodes.FREE_VERSION;
        // 320x240, 2 s long, with a sine audio track; the area in editorResult is sized against
        // these dimensions.
        clip = TestMedia.makeVideo(new File(Environment.getExternalStorageDirectory(), "DCIM"), "clip.mp4", 320, 240, 2);
        exportDir = ShareUtils.getExportDirectory(app);
    }

    /** What the free-style editor hands back for the clip: one area, blurred around it. */
    Intent editorResult() {
        VideoItem video = new VideoItem();
        video.path = clip.getAbsolutePath();
        // The area starts at (80,60) and is 160x120, so on the 320x240 clip it ends at (240,180),
        // leaving an 80-wide margin left and right and a 60-high one above and below.
        return new Intent(app, VideoProcessingActivity.class).putExtra("selectedVideo", video)
                .putExtra("exportDirectory", exportDir).putExtra("XPosition", 80f).putExtra("YPosition", 60f)
                .putExtra("Width", 160f).putExtra("Height", 120f).putExtra("blurType", 1)
                .putExtra("chromaPower", 4).putExtra("watermark", false);
    }

    VideoProcessingActivity open(Intent launch) {
        // setup() takes the screen through create, start and resume; in the overwrite test it
        // shows its dialog at this point, and runStartedService then finds nothing queued yet.
        screen = Robolectric.buildActivity(VideoProcessingActivity.class, launch).setup();
        runStartedService();
        return screen.get();
    }

    /**
     * Runs the service the screen started, on a thread of its own. Robolectric does not back
     * createPendingResult, so the host's part is played here: each result the service sends reaches
     * the screen as Android delivers it (pause, onActivityResult, resume).
     */
    void runStartedService() {
        // getNextStartedService takes the intent off Robolectric's queue, so each started service
        // is run once; with none queued this returns without touching the service field.
        final Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) return;
        // After each relayed result the percent text is recorded, plus " [ongoing]" while
        // notification 698320 is posted, e.g. "37.5 % [ongoing]"; shown keeps these across every
        // open in a test.
        TestMedia.sendResultsTo(screen, () -> shown.add(text(R.id.txtProgressPercent)
                + (shadowOf(notifications).getNotification(698320) != null ? " [ongoing]" : "")), intent);
        // Only create() is driven by the controller; the work runs by calling onHandleIntent on a
        // separate thread, so this test thread stays free to advance the main looper while the
        // export runs.
        final BlurVideoService s = Robolectric.buildIntentService(BlurVideoService.class, intent).create().get();
        service = new Thread(() -> s.onHandleIntent(intent));
        service.start();
    }

    void awaitService() throws Exception {
        // 900 steps give up to 90 s of looper time and at least 27 s of real sleep (900 × 30 ms)
        // for ffmpeg to finish.
        assertTrue(TestMedia.idleUntil(() -> !service.isAlive(), 900));
        // Three more 100 ms steps let the screen handle results that were posted just before the
        // thread ended.
        TestMedia.idleUntil(() -> false, 3);
    }

    VideoProcessingActivity exported() throws Exception {
        VideoProcessingActivity a = open(editorResult());
        awaitService();
        return a;
    }

    String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals label exactly; buttons match
     * too, as Button extends TextView. Returns null when nothing matches.
     */
    static View withText(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    static void tap(Activity a, String label) {
        // Finds the button by its visible label and clicks it, so the label has to be on screen.
        withText(a.getWindow().getDecorView(), label).performClick();
    }

    /** Runs one export to the end and returns its ffmpeg command line as the log records it. */
    String exportCommand(Intent launch) throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "video_crop.log");
        // With the log and any earlier clip.mp4 gone, the screen has no name to ask about and
        // starts the export at once, and the log holds only this run.
        log.delete();
        new File(exportDir, "clip.mp4").delete();
        open(launch);
        awaitService();
        String command = null;
        // The last line containing the app's ffmpeg path wins; if none does, null is returned.
        for (String line : Files.readAllLines(log.toPath()))
            if (line.contains("/app_bin/ffmpeg -y ")) command = line;
        return command;
    }

    /** Makes the clip one whose export runs long enough to be watched (and stopped) midway. */
    void longerClip() throws Exception {
        // 30 s at 640x480, with no audio track, replaces the 2 s clip, so several progress results
        // arrive before the end.
        TestMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=640x480:rate=10:duration=30", "-c:v", "libx264",
                "-preset", "ultrafast", clip.getPath());
    }

    @Test
    public void exportShowsProgressThenSuccess() throws Exception {
        longerClip();
        VideoProcessingActivity a = exported();

        // At least one snapshot must show a percent such as "37.5 %" while the progress
        // notification was still up.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.matches("\\d+\\.\\d %.*\\[ongoing\\]")));
        assertEquals("Saved as clip.mp4", shadowOf(shadowOf(notifications).getNotification(1234555)).getContentText());
        // The progress notification is gone once the export has ended.
        assertNull(shadowOf(notifications).getNotification(698320));
        assertEquals("Video blur completed successfully.", text(R.id.txtProgressPercent));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnDone).getVisibility());
        File out = new File(exportDir, "clip.mp4");
        assertTrue(out.length() > 0);
        // The output path goes back to the screen's caller under croppedVideoPath.
        assertEquals(out.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("croppedVideoPath"));
    }

    @Test
    public void errorSentWithoutACodeShowsTheDialogForItsSource() {
        // No service runs here: the screen is only set up, and one failure result is delivered by
        // hand the way the relay would, with code 1 and a RESULT extra.
        screen = Robolectric.buildActivity(VideoProcessingActivity.class, editorResult()).setup();
        screen.pause();
        shadowOf(screen.get()).callOnActivityResult(BlurVideoService.resultRequestCode, 1, new Intent().putExtra("RESULT", "fnf"));
        screen.resume();
        assertEquals(app.getString(R.string.txtCroppingError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Two services hold the shared wake lock; it is let go once both have released it. */
    @Test
    public void sharedWakeLockIsReleasedByTheLastServiceToFinish() {
        BlurVideoService first = Robolectric.buildIntentService(BlurVideoService.class).create().get();
        BlurVideoService second = Robolectric.buildIntentService(BlurVideoService.class).create().get();
        PowerManager.WakeLock lock = first.getWakeLock(app);
        lock.acquire();
        second.getWakeLock(app).acquire();
        first.releaseWakeLock();
        second.releaseWakeLock();
        // Checked only after both releases; a reference-counted wake lock acquired twice would
        // still be held after just one release.
        assertFalse(lock.isHeld());
    }

    /** Opens an editor, taps its settings button, picks a speed and quality and saves. */
    void saveSettings(Class<? extends Activity> editor, int speedButton, int quality) {
        // Each editor is launched with the same editor intent, retargeted to its class, so its
        // settings dialog opens against the test clip.
        Activity e = Robolectric.buildActivity(editor, editorResult().setClass(app, editor)).setup().get();
        e.findViewById(R.id.btnSettings).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's preset buttons choose the speed; the quality bar's value becomes the -crf
        // number of the next export.
        d.findViewById(speedButton).performClick();
        ((SeekBar) d.findViewById(R.id.skbVideoQuality)).setProgress(quality);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        e.finish();
    }

    @Test
    public void eachEditorsSettingsReachTheNextExport() throws Exception {
        // All three editors save before any export, each with different values, so an export that
        // simply took the last save (35, fast) would fail the first check.
        saveSettings(BlurAreaSelectionWithPreviewActivity.class, R.id.superSlowPresetSpeed, 30);
        saveSettings(CropAreaSelectionWithPreviewActivity.class, R.id.slowPresetSpeed, 25);
        saveSettings(BlurAreaSelectionWithEffectsActivity.class, R.id.fastPresetSpeed, 35);

        // A plain export takes the area editor's save: super slow becomes -preset veryslow and
        // quality 30 becomes -crf 30.
        assertTrue(exportCommand(editorResult()).endsWith(" -crf 30 -c:a copy -strict experimental -preset veryslow " + exportDir + "/clip.mp4 "));
        // The 240x240 square crop at (40,0) lies inside the 320x240 clip; this export takes the
        // crop editor's save, where slow becomes -preset faster.
        Intent crop = editorResult().putExtra("squarecrop", true).putExtra("CropAreaXPosition", 40f)
                .putExtra("CropAreaYPosition", 0f).putExtra("CropAreaWidth", 240f).putExtra("CropAreaHeight", 240f);
        assertTrue(exportCommand(crop).contains(" -crf 25 -c:a copy -strict experimental -preset faster "));
        // instacrop takes the effects editor's save, where fast becomes -preset ultrafast.
        Intent insta = editorResult().putExtra("instacrop", true).putExtra("squareSize", 320)
                .putExtra("scaleWidth", 320).putExtra("scaleHeight", 240).putExtra("scaleVideo", false);
        assertTrue(exportCommand(insta).contains(" -crf 35 -c:a copy -strict experimental -preset ultrafast "));
    }

    @Test
    public void overwriteReplacesTheFileAndSaveAsNewNumbersIt() throws Exception {
        // A 14-byte placeholder takes the output name, so the screen asks before exporting; a real
        // export is far over 1000 bytes, which is how the checks below tell the two apart.
        File taken = new File(exportDir, "clip.mp4");
        Files.write(taken.toPath(), "earlier result".getBytes());

        VideoProcessingActivity a = open(editorResult());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick(); // Overwrite
        // open() found no service queued while the dialog was up, so the export started by the
        // click is run here.
        runStartedService();
        awaitService();
        assertTrue(taken.length() > 1000);
        assertFalse(new File(exportDir, "clip1.mp4").exists());
        assertEquals(taken.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("croppedVideoPath"));

        // clip.mp4 exists again, so the second open asks too; its length is kept to show that save
        // as new leaves it unchanged.
        long replaced = taken.length();
        a = open(editorResult());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick(); // Save as new
        runStartedService();
        awaitService();
        File numbered = new File(exportDir, "clip1.mp4");
        assertTrue(numbered.length() > 1000);
        assertEquals(replaced, taken.length());
        assertEquals(numbered.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra("croppedVideoPath"));
    }

    @Test
    public void backThenYesStopsTheExport() throws Exception {
        longerClip();
        VideoProcessingActivity a = open(editorResult());
        // Waits up to 300 steps for the first percent text, so that Back is pressed in the middle
        // of the export.
        assertTrue(TestMedia.idleUntil(() -> shown.stream().anyMatch(s -> s.matches("\\d+\\.\\d %.*")), 300));

        a.onBackPressed();
        Dialog stop = ShadowDialog.getLatestDialog();
        assertEquals("Stop?", ((TextView) stop.findViewById(R.id.tvHeader)).getText().toString());
        stop.findViewById(R.id.btnPositive).performClick();
        // The stopped service still has to end before the results can be checked.
        awaitService();

        // After stopping, the screen finishes as canceled, and no output file, saved notification
        // or progress notification remains.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertFalse(new File(exportDir, "clip.mp4").exists());
        assertNull(shadowOf(notifications).getNotification(1234555));
        assertNull(shadowOf(notifications).getNotification(698320));
    }

    @Test
    public void sendLogMailsTheConversionLog() throws Exception {
        // a raw stream, whose header gives no duration
        TestMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=10:duration=2", "-c:v", "libx264", "-f", "h264", clip.getPath());
        VideoProcessingActivity a = exported();
        tap(a, "Send log");

        // The screen starts a chooser, and the mail intent travels inside it as EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        File log = new File(Environment.getExternalStorageDirectory(), "video_crop.log");
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        String text = new String(Files.readAllBytes(log.toPath()));
        // The log holds the app's ffmpeg call on the input clip and ffmpeg's own stream-mapping
        // output, so the raw stream got through to conversion.
        assertTrue(text.contains("/app_bin/ffmpeg -y -i " + clip.getAbsolutePath()));
        assertTrue(text.contains("Stream mapping:"));
    }

    @Test
    public void playOpensThePlayerOnTheExport() throws Exception {
        VideoProcessingActivity a = exported();
        tap(a, "Play");

        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(exportDir, "clip.mp4")), play.getData());
    }

    /** Shares as an ad-free user, who also comes back to the screen from the app he shared to. */
    @Test
    public void shareSendsToAnInstalledAppAndOffersTheStoreOtherwise() throws Exception {
        BlurEditorApplication.cachedStatus = StatusCodes.FULL_VERSION;
        // A launcher entry for the first share target's package makes the package manager report
        // it as installed; the second target gets none, so its button leads to the install dialog
        // instead.
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp"), whatsapp);
        VideoProcessingActivity a = exported();

        tap(a, "WhatsApp");
        // The share goes out as a chooser wrapping an ACTION_SEND aimed at that package, with the
        // export as its stream.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(Uri.fromFile(new File(exportDir, "clip.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        Thread.sleep(10100); // a while in the app shared to; the screen's after-sharing check needs more than 10 s
        // The chooser's result is delivered between pause and resume, as Android does when the
        // user returns to the screen.
        screen.pause();
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null);
        screen.resume();

        tap(a, "Facebook");
        // The install dialog's download button opens the store page of the app that is missing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDownload).performClick();
        assertEquals(Uri.parse("market://details?id=com.facebook.katana"), shadowOf(a).getNextStartedActivity().getData());

        // Mail gets no resolve entry, yet it goes straight to a chooser with the export attached.
        tap(a, "Email");
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(exportDir, "clip.mp4")), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void afterFiveFreeExportsTheEditorOffersProAndWatermarks() throws Exception {
        // Five free exports are already counted in the app's preferences, so exported() makes the
        // sixth.
        app.getSharedPreferences("appprefrences", Context.MODE_PRIVATE).edit().putInt("freeStyleBlurVideos", 5).commit();
        exported(); // the sixth
        // Registered so that the editor's player and metadata reads see the clip as 2000 ms long,
        // prepared with no delay, rotation 0 and 320x240, matching the file made in setUp.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        DataSource meta = DataSource.toDataSource(app, Uri.fromFile(clip));
        ShadowMediaMetadataRetriever.addMetadata(meta, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(meta, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(meta, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Picking a clip for Free Style once the count is past five opens the editor with the PRO
        // offer dialog.
        BlurAreaSelectionWithPreviewActivity editor = pickForFreeStyle(main);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Go PRO", ((TextView) offer.findViewById(R.id.tvHeader)).getText().toString());
        offer.findViewById(R.id.btnPositive).performClick();
        // Accepting the offer finishes the editor with result code 6229, which is passed to the
        // main screen against the editor's launch intent.
        assertEquals(6229, shadowOf(editor).getResultCode());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 6229, null);
        // Three looper steps let the main screen act on that result before its settings and error
        // dialog are checked.
        TestMedia.idleUntil(() -> false, 3);
        assertNotNull(((BlurEditorApplication) app).settings);
        assertEquals(app.getString(R.string.txtPROVersionActivationError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Picking again and pressing Done sends the editor's own result to the main screen, which
        // then launches the processing screen; exportCommand runs that launch.
        editor = pickForFreeStyle(main);
        editor.findViewById(R.id.btnDone).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        String command = exportCommand(shadowOf(main).getNextStartedActivity());
        // The free export's command adds the watermark file from the app's bin directory as an
        // extra input.
        assertTrue(command, command.contains(" -i " + app.getDir("bin", 0).getCanonicalPath() + "/watermark "));
    }

    /** Art and Fun's regions on a 960-wide clip, with the watermark scaled to 270x45 for that width. */
    @Test
    public void scaledWatermarkOverSeveralTimedRegionsFillsTheCorner() throws Exception {
        // 960x540 replaces the clip, so the watermark size passed below is the one meant for this
        // width.
        TestMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=960x540:rate=10:duration=2", "-c:v", "libx264", "-preset", "ultrafast", clip.getPath());
        ArrayList<SavedCropState> regions = new ArrayList<>();
        // Two 100x100 regions side by side, on from 0 to 0.5 s and from 0.5 to 1 s, so neither is
        // on at 1.5 s.
        for (int i = 0; i < 2; i++) {
            SavedCropState r = new SavedCropState();
            r.cropArea = new CropRect(100 * i, 0, 100 * i + 100, 100);
            r.videoInfo = new TimeRange();
            r.videoInfo.startTime = 0.5f * i;
            r.videoInfo.endTime = 0.5f * i + 0.5f;
            regions.add(r);
        }
        open(editorResult().putExtra("blurModels", regions).putExtra("customBlur", true).putExtra("watermark", true)
                .putExtra("scalewatermark", true).putExtra("watermarkwidth", 270).putExtra("watermarkheight", 45));
        awaitService();

        // At 1.5 s no region is on. The watermark's bottom rows (y 527-539, x 690-869) lie over
        // the picture, below where an unscaled 180x30 one would end.
        byte[] a = TestMedia.frame(clip, 1.5), b = TestMedia.frame(new File(exportDir, "clip.mp4"), 1.5);
        long sum = 0;
        // rgb24 rows are 960×3 bytes, so row y's bytes for x 690-869 run from (y×960+690)×3 up to
        // (y×960+870)×3; for y 527 that is 1519830 up to 1520370.
        for (int y = 527; y < 540; y++)
            for (int i = (y * 960 + 690) * 3; i < (y * 960 + 870) * 3; i++) sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        // 13 rows × 180 columns × 3 channels = 7020 bytes; the mean change per byte must exceed 20
        // for the corner to count as covered.
        assertTrue(sum / (13 * 180 * 3) > 20);
    }

    /**
     * The picker hands the clip to the main screen for Free Style; the editor it opens gets its
     * surface (media info for the clip is registered with the player shadows by the caller).
     */
    BlurAreaSelectionWithPreviewActivity pickForFreeStyle(MainActivity main) throws Exception {
        VideoItem video = new VideoItem();
        video.path = clip.getAbsolutePath();
        shadowOf(main).callOnActivityResult(16738 /* RequestCodeSelectVideoFreeStyleRing */, Activity.RESULT_OK, new Intent().putExtra("selectedVideo", video));
        // peek leaves the editor's launch intent queued, so the caller's later
        // getNextStartedActivity returns it to pair with the editor's result.
        Intent open = shadowOf(main).peekNextStartedActivity();
        BlurAreaSelectionWithPreviewActivity editor = Robolectric.buildActivity(BlurAreaSelectionWithPreviewActivity.class, open).setup().get();
        // Robolectric creates no surface, so one is handed over at the clip's 320x240 size; the 10
        // idle steps (1 s of looper time) let the editor react before it is returned.
        editor.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        TestMedia.idleUntil(() -> false, 10);
        return editor;
    }
}
