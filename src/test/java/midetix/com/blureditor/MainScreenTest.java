/*
 * Drives MainActivity and the small system-entry activities under Robolectric, with the licence
 * status forced to the free version, and checks the buttons, dialogs and outgoing intents they
 * produce. Each test starts its own screen through startMain, which stores it in the main field;
 * the helpers exportFinished and sendIntentOfChooser read that field, so they only work after
 * startMain. The helpers withText and chooserTitle read what is on screen without ids, and
 * TestMedia supplies idling and generated clips. The process-wide uncaught-exception handler is
 * captured per instance and put back after every test, because the crash-log test replaces it.
 */
package midetix.com.blureditor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import midetix.com.blureditor.util.ShareUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's own jobs and the system entries, through the real activities (free version).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when JUnit builds the instance, which happens afresh for each test and before any
     * screen starts, so this is the handler as it was before the test touched it.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Null until startMain runs; every helper that reads it must come after that call.
     */
    private MainActivity main;

    @Before
    public void freeVersion() {
        // Set before the activity is built, since the screens read this static as they start; a
        // value set after setup would not reach them.
        BlurEditorApplication.cachedStatus = StatusCodes.FREE_VERSION;
    }

    @After
    public void restoreCrashHandler() {
        // Puts the saved handler back even when a test fails, so a handler installed by one test
        // cannot catch exceptions in the next.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    private MainActivity startMain() {
        // setup() runs create, start, post-create, resume and visible, so anything the screen
        // prepares in onResume is ready when this returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    private static void idle(int tenthsOfSecond) throws Exception {
        // The condition never holds, so idleUntil spends its whole allowance running queued work
        // instead of stopping early.
        TestMedia.idleUntil(() -> false, tenthsOfSecond);
    }

    /** Finds the visible view that shows the given text. */
    private static View withText(View view, String text) {
        // Hidden or gone subtrees are skipped whole, so a label inside a GONE panel is not found
        // even if its own view is VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The whole displayed text must match exactly; a label that only contains the text does
        // not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first in child order, so the first matching view wins when the same label
                // appears twice.
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        // Null when nothing matches; a caller that clicks the result then fails with a
        // NullPointerException rather than a quiet pass.
        return null;
    }

    private String chooserTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that is still showing counts; a dismissed or absent one gives null, so
        // assertEquals can tell "no chooser" apart from a wrong title.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
    }

    /** The ads fail (Facebook, then the AdMob fallback); the screen and all its buttons keep working. */
    @Test
    public void failedAdsLeaveMainScreenWorking() throws Exception {
        // Granted first, so the gallery button opens the gallery at once instead of asking for
        // storage permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        startMain();
        main.findViewById(R.id.btnMyProcessedVideosGallery).performClick();   // loads the main-page ad
        // The started gallery intent is taken off the queue so the result can be delivered against
        // it.
        Intent gallery = shadowOf(main).getNextStartedActivity();
        idle(5);
        shadowOf(main).receiveResult(gallery, Activity.RESULT_CANCELED, null); // back: loadAds falls back to AdMob
        idle(5);
        // With both ad sources failing, the ad view stays collapsed at zero height and the ads
        // container holds a single child.
        assertEquals(0, main.findViewById(R.id.adMobAdView).getLayoutParams().height);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.llAds)).getChildCount());

        for (int id : new int[]{R.id.btnFreeStyleBlur, R.id.btnInstaNoCropBlur, R.id.btnArtAndFunBlur}) {
            // Cleared before each click, so chooserTitle sees only the dialog this button opens
            // and not the one left by the previous button.
            ShadowAlertDialog.reset();
            main.findViewById(id).performClick();
            assertEquals(main.getString(R.string.txtSelectVideoUsing), chooserTitle());
        }
        main.findViewById(R.id.btnMyProcessedVideosGallery).performClick();
        assertEquals(VideoGalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnShareApp).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // The go-PRO info entry is found by its label, so a changed string or a hidden entry makes
        // this line throw.
        withText(main.getWindow().getDecorView(), main.getString(R.string.label_go_pro_info)).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llGOPROInfo).getVisibility());
        main.findViewById(R.id.btnGOPRO).performClick();
        // Lets the activation attempt run its course on the looper before the error dialog is
        // read.
        idle(2);
        assertEquals(main.getString(R.string.txtPROVersionActivationError),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Each main button without storage permission asks; a refusal offers Retry, which asks again; a grant goes on. */
    @Test
    public void storagePermissionAskRefuseRetryGrant() throws Exception {
        startMain();
        ShadowActivity screen = shadowOf(main);
        // All four main actions need storage access, so each must ask on its own.
        int[] buttons = {R.id.btnFreeStyleBlur, R.id.btnInstaNoCropBlur, R.id.btnArtAndFunBlur, R.id.btnMyProcessedVideosGallery};
        List<Integer> codes = new ArrayList<>();
        for (int id : buttons) {
            main.findViewById(id).performClick();
            ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
            // Every button needs its own request code, since the code is how the screen knows
            // which action to resume once access is granted.
            assertFalse(codes.contains(asked.requestCode));
            codes.add(asked.requestCode);

            // The refusal is handed to the activity directly, as the system would deliver it after
            // the user says no.
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.txtIAmSure), refused.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            assertEquals(main.getString(R.string.txtRetry), refused.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Retry's work is posted to the main thread; idling runs it, so the repeated request
            // exists before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest again = screen.getLastRequestedPermission();
            // A different request object proves a second ask happened, and the unchanged code
            // shows Retry resumes the same action.
            assertNotSame(asked, again);
            assertEquals(asked.requestCode, again.requestCode);

            // The grant is also recorded on the application, so any permission check the resumed
            // action makes passes too.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            main.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            if (id == R.id.btnMyProcessedVideosGallery)
                assertEquals(VideoGalleryActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
            else
                assertEquals(main.getString(R.string.txtSelectVideoUsing), chooserTitle());
            // Taken back, so the next button starts without permission and has to ask again.
            shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /** J20: the info entry shows the go-PRO panel; a second tap hides it. */
    @Test
    public void goProInfoToggles() {
        startMain();
        View info = withText(main.getWindow().getDecorView(), main.getString(R.string.label_go_pro_info));
        // The panel starts GONE, so the first tap must show it and the second hide it again.
        assertEquals(View.GONE, main.findViewById(R.id.llGOPROInfo).getVisibility());
        info.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llGOPROInfo).getVisibility());
        info.performClick();
        assertEquals(View.GONE, main.findViewById(R.id.llGOPROInfo).getVisibility());
    }

    /** Hands MainActivity the processing screen's result of a finished export; returns the rater dialog, if any. */
    private Dialog exportFinished(long launchCount) {
        // The rater reads its launch counter from these preferences; as the callers assert, 9
        // leads to the rater dialog and 0 to none.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", launchCount).commit();
        // Cleared, so a dialog left by an earlier call cannot be mistaken for the one this export
        // opens.
        ShadowDialog.reset();
        main.onActivityResult(16742, Activity.RESULT_OK,   // RequestCodeVideoProcessing, as the screen sets it
                new Intent().putExtra("croppedVideoPath", ShareUtils.getExportDirectory(main) + "/clip.mp4"));
        // Returns null when no dialog is showing, which is the path where the gallery opens
        // straight away.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private Intent sendIntentOfChooser(int requestCode) {
        // The next activity started for a result must be a chooser under the expected request
        // code; the intent it offers is unwrapped for the caller.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        return started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** J21/J22: after an export, the rater when due (Rate, Remind later, Feedback, Localise), else the gallery at once. */
    @Test
    public void raterAfterFinishedExport() {
        startMain();
        exportFinished(9).findViewById(R.id.btnRate).performClick();
        ShadowActivity.IntentForResult store = shadowOf(main).getNextStartedActivityForResult();
        // With no activity checks switched on, the market: link is started as is.
        assertEquals("market://details?id=" + main.getPackageName(), store.intent.getDataString());
        // The same request code is expected here and for the browser route at the end of this
        // test.
        assertEquals(619222, store.requestCode);

        exportFinished(9).findViewById(R.id.btnRemindLater).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery opens limited to the export directory, passed as the first entry of
        // showInDirectoryOnly.
        assertEquals(ShareUtils.getExportDirectory(main), gallery.getStringArrayExtra("showInDirectoryOnly")[0]);

        exportFinished(9).findViewById(R.id.btnFeedback).performClick();
        Intent feedback = sendIntentOfChooser(16744);
        // The feedback mail is offered through a chooser as an rfc822 message, with the feedback
        // string as its subject.
        assertEquals("message/rfc822", feedback.getType());
        assertEquals(main.getString(R.string.txtFeedback), feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        exportFinished(9).findViewById(R.id.btnLocalize).performClick();
        Intent localize = sendIntentOfChooser(16745);
        // The subject carries the default locale, for example "Localization:en_US" on a device set
        // to US English.
        assertEquals("Localization:" + Locale.getDefault(), localize.getStringExtra(Intent.EXTRA_SUBJECT));

        // A launch count of 0 shows no rater, so the export goes straight to the gallery.
        assertNull(exportFinished(0));
        assertEquals(VideoGalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Without a store app, Rate opens the store page in the browser.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes starting an intent that nothing resolves throw, so the
        // market: link now fails and only this https page, given a handler below, can open.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + main.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        exportFinished(9).findViewById(R.id.btnRate).performClick();
        store = shadowOf(main).getNextStartedActivityForResult();
        // The fallback opens the web store page under the same request code as the market route.
        assertEquals(web.getDataString(), store.intent.getDataString());
        assertEquals(619222, store.requestCode);
    }

    /** J23: share app sends text with the store link. */
    @Test
    public void shareAppSendsStoreLink() {
        startMain();
        main.findViewById(R.id.btnShareApp).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the ending is checked, so the message text before the link may change freely.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://market.android.com/details?id=" + main.getPackageName()));
    }

    /** J24: the +1 button is initialised on resume with this app's store page. */
    @Test
    public void plusOneInitialisedOnResume() {
        startMain();
        // Clicking right after setup shows that resume has already given the button its page and
        // request code.
        main.findViewById(R.id.plus_one_button).performClick();
        ShadowActivity.IntentForResult plusOne = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), plusOne.intent.getDataString());
        assertEquals(16750, plusOne.requestCode);
    }

    /** J25: manage space resets the remembered apps and tips, says so and closes. */
    @Test
    public void manageSpaceResetsRememberedChoices() {
        SharedPreferences prefs = app.getSharedPreferences("appprefrences", Context.MODE_PRIVATE);
        // The remembered picker and player are stored under the intent action names, next to two
        // shown-once flags.
        prefs.edit().putString(Intent.ACTION_PICK, "com.example.picker").putString(Intent.ACTION_VIEW, "com.example.player")
                .putBoolean("goProInstaNotificationShown", true).putBoolean("blurWithEffectAnimationShown", true).commit();
        // setup() alone does the whole job: the activity clears the data and finishes itself while
        // it starts.
        Activity manage = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        // The remembered choices are blanked to an empty string rather than removed, so the null
        // default is not returned.
        assertEquals("", prefs.getString(Intent.ACTION_PICK, null));
        assertEquals("", prefs.getString(Intent.ACTION_VIEW, null));
        assertFalse(prefs.getBoolean("goProInstaNotificationShown", true));
        assertFalse(prefs.getBoolean("blurWithEffectAnimationShown", true));
        assertEquals(manage.getString(R.string.txtDataClearSuccessMessage), ShadowToast.getTextOfLatestToast());
        assertTrue(manage.isFinishing());
    }

    /** J26: the finished export's notification opens NotificationActivity, which closes itself. */
    @Test
    public void exportNotificationReturnsAndCloses() throws Exception {
        // A one-second 320x240 clip in external storage, which the export reads.
        File clip = TestMedia.makeVideo(Environment.getExternalStorageDirectory(), "note.mp4", 320, 240, 1);
        VideoItem video = new VideoItem();
        video.path = clip.getPath();
        // A 240x240 square crop on the 320x240 clip, passed the way the blur screen hands work to
        // the processing screen.
        Intent crop = new Intent(app, VideoProcessingActivity.class).putExtra("selectedVideo", video)
                .putExtra("exportDirectory", ShareUtils.getExportDirectory(app)).putExtra("squarecrop", true)
                .putExtra("CropAreaWidth", 240f).putExtra("CropAreaHeight", 240f);
        // Starting the processing screen queues the export service, which the next line takes.
        Robolectric.buildActivity(VideoProcessingActivity.class, crop).setup();
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric does not back createPendingResult: the host's result channel stands in.
        service.putExtra("pending_result", PendingIntent.getBroadcast(app, 0, new Intent("result"), PendingIntent.FLAG_MUTABLE));
        // onHandleIntent is called directly on this thread, so the export and its notification are
        // finished when it returns.
        Robolectric.buildIntentService(BlurVideoService.class, service).create().get().onHandleIntent(service);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id the service posts it under, and the intent its
        // tap would send is pulled out of the PendingIntent.
        Intent tap = shadowOf(shadowOf(manager).getNotification(1234555).contentIntent).getSavedIntent();
        // Only create() is run, because the activity must already be finishing by the end of
        // onCreate.
        Activity opened = Robolectric.buildActivity(NotificationActivity.class, tap).create().get();
        assertTrue(opened.isFinishing());
    }

    /** J27: an uncaught exception after the main screen started is appended to the crash log, then passed on. */
    @Test
    public void uncaughtExceptionIsAppendedToCrashLog() throws Exception {
        final List<Throwable> passedOn = new ArrayList<>();
        // Installed before startMain, so the handler the screen sets up as it starts has this one
        // to pass exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        File log = new File(Environment.getExternalStorageDirectory(), "video_crop_crash_log.file");
        // Existing content that must survive, proving the log is appended to rather than
        // overwritten.
        Files.write(log.toPath(), "earlier crash\n".getBytes());
        startMain();
        // Thrown on a thread of its own so the default handler runs, and join waits until it has
        // finished writing.
        Thread crashing = new Thread(() -> { throw new IllegalStateException("test crash"); });
        crashing.start();
        crashing.join();
        String written = new String(Files.readAllBytes(log.toPath()));
        assertTrue(written.startsWith("earlier crash\n"));
        assertTrue(written.contains("Uncaught exception java.lang.IllegalStateException: test crash"));
        // Exactly one pass-on shows the exception reached the previous handler once, neither lost
        // nor doubled.
        assertEquals(1, passedOn.size());
    }
}
