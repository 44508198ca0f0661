/*
 * Lists device videos from the media store for two callers, chosen by intent extras. With
 * "showInDirectoryOnly" it browses videos inside one or two named folders and opens them in an
 * external player. Otherwise it acts as a picker that leaves out the export folder and returns the
 * chosen VideoItem as its result. onCreate builds the list only when external storage is mounted,
 * then wires ads and restores a pending rating dialog. Player launches and share results come back
 * through onResume and onActivityResult, which may bring up the rater or an interstitial. Ad
 * objects live on the shared application instance, and this screen reads and reloads them.
 */
package midetix.com.blureditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import midetix.com.blureditor.util.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class VideoGalleryActivity extends Activity {

    ArrayList<VideoItem> videos = null;
    /**
     * Checked in onDestroy: when true on devices before KitKat, a media-mounted broadcast is sent
     * on the way out.
     */
    boolean mediaScanPending = false;
    /**
     * Read in onResume, where a value above 1000 brings up the rater once and is then reset to 0.
     * playerLaunchCallback receives this activity when it is built.
     */
    long playerLaunchTime = 0;
    private Runnable playerLaunchCallback = new RecordTimeRunnable(this);
    long shareStartTime = 0;
    /**
     * Request code that onActivityResult matches before considering the sharing interstitial.
     */
    final int SHARE_REQUEST_CODE = 6788990;
    private AdapterView.OnItemLongClickListener itemLongClickListener = new GalleryItemLongClickListener(
            this);
    /**
     * Saved in onSaveInstanceState so that a recreated screen calls showAppRater again.
     */
    boolean appRaterShown = false;
    Dialog appRaterDialog = null;

    private void populateGallery() {
        videos = queryVideos();
        // With no matching videos, the list is swapped for the no-media image and no adapter,
        // listener or banner is set up.
        if (videos.size() > 0) {
            VideoListAdapter adapter = new VideoListAdapter(this, videos,
                    getIntent().hasExtra("playButtonActionText") ? getIntent().getStringExtra("playButtonActionText") : getString(R.string.txtPlay));
            ((ListView) findViewById(R.id.lstGallery)).setAdapter(adapter);
            ((ListView) findViewById(R.id.lstGallery)).setFastScrollEnabled(false);
            ((ListView) findViewById(R.id.lstGallery)).setOnItemLongClickListener(itemLongClickListener);
            setupLayoutListener();
        } else {
            findViewById(R.id.lstGallery).setVisibility(View.GONE);
            findViewById(R.id.imgNoMedia).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs one media-store query whose filter depends on the intent extras, and turns each row
     * into a VideoItem, newest modification first.
     */
    private ArrayList<VideoItem> queryVideos() {
        ArrayList<VideoItem> lst = new ArrayList<VideoItem>();
        String[] searchProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED};
        String orderBy = MediaStore.Video.Media.DATE_MODIFIED;
        Cursor c = null;
        String where;
        String[] selectionArgs = null;

        if (getIntent().hasExtra("showInDirectoryOnly")) {
            ((BlurEditorApplication) getApplication()).getTracker().setScreenName("My Gallery Screen");
            ((TextView) findViewById(R.id.tvHeader)).setText(R.string.btnOpenGalleryText);
            String[] directories = getIntent().getStringArrayExtra("showInDirectoryOnly");
            File dirToLoad = new File(directories[0]);
            // Only the first two folders are used. Each is matched by its last path segment:
            // "/sdcard/Movies/Blurred" gives "%/Blurred/%". Any path containing that segment
            // matches, whatever its parent.
            if (directories.length > 1) {
                File dirToLoad2 = new File(directories[1]);
                where = MediaStore.Video.Media.DATA
                        + " like ? or " + MediaStore.Video.Media.DATA
                        + " like ?";
                selectionArgs = new String[]{
                        "%" + File.separator + dirToLoad.getName()
                                + File.separator + "%",
                        "%" + File.separator + dirToLoad2.getName()
                                + File.separator + "%"};
            } else {
                where = MediaStore.Video.Media.DATA + " like ?";
                selectionArgs = new String[]{"%" + File.separator
                        + dirToLoad.getName() + File.separator + "%"};
            }
        } else {
            // In picker mode the export folder, or the folder named by "notInDirectoryOnly", is
            // left out by the same segment pattern, using "not like".
            File dirToLoad = new File(
                    getIntent().hasExtra("notInDirectoryOnly") ? getIntent()
                            .getStringExtra("notInDirectoryOnly") : ShareUtils
                            .getExportDirectory(this));
            where = MediaStore.Video.Media.DATA + " not like ? ";
            selectionArgs = new String[]{"%" + File.separator
                    + dirToLoad.getName() + File.separator + "%"};
            ((BlurEditorApplication) getApplication()).getTracker().setScreenName("My Video Selection Screen");
        }

        c = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, searchProjection, where,
                selectionArgs, orderBy + " DESC");
        // A null cursor or an empty result gives an empty list, which populateGallery shows as the
        // no-media image.
        if (c != null) {
            if (c.moveToFirst()) {

                do {
                    VideoItem item = new VideoItem();
                    item.id = c.getLong(c
                            .getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                    item.title = c
                            .getString(c
                                    .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    item.path = c.getString(c
                            .getColumnIndex(MediaStore.Video.Media.DATA));
                    item.dateModified = c.getLong(c
                            .getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                    item.setDuration(c.getLong(c
                            .getColumnIndex(MediaStore.Video.Media.DURATION)));
                    item.resolution = c.getString(c
                            .getColumnIndex(MediaStore.Video.Media.RESOLUTION));
                    // The resolution string is read three times: kept raw, then used to derive the
                    // landscape and square flags.
                    item.setLandscapeFromResolution(c.getString(c
                            .getColumnIndex(MediaStore.Video.Media.RESOLUTION)));
                    item.setSquareFromResolution(c.getString(c
                            .getColumnIndex(MediaStore.Video.Media.RESOLUTION)));

                    if (c.getColumnIndex(MediaStore.Video.Media.SIZE) != -1) {
                        item.setSize(c.getLong(c
                                .getColumnIndex(MediaStore.Video.Media.SIZE)));
                    }
                    // Rows whose size is 0 or less are skipped, even though the item was already
                    // filled in.
                    if (c.getLong(c.getColumnIndex(MediaStore.Video.Media.SIZE)) > 0)
                        lst.add(item);
                } while (c.moveToNext());
            }
            c.close();
        }
        return lst;
    }

    final void confirmDelete(int position) {
        // The list position doubles as the index into videos, so the adapter and this list must
        // stay in the same order.
        if (new File(videos.get(position).path).exists()) {
            final String movPath = videos.get(position).path;
            final String title = videos.get(position).title;
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.txtDelete);
            adb.setMessage(String.format(getString(R.string.txtDeleteVideo),
                    title));
            adb.setPositiveButton(R.string.txtYes, new DeleteConfirmListener(
                    this, movPath, position));
            adb.setNegativeButton(R.string.txtNo, new DismissDialogListener2(
                    this));
            adb.show();
        } else {
            // When the file is already gone there is nothing to confirm: a media scan is started
            // for the stale path and the row is dropped from the adapter.
            ShareUtils.scanMedia(this, new String[]{videos.get(position).path});
            ((VideoListAdapter) ((ListView) findViewById(R.id.lstGallery)).getAdapter()).removeItem(position);
        }
    }

    private void setupLayoutListener() {
        try {
            // If registering the layout listener throws, the error is sent to analytics and the
            // banner is requested from the catch block. The banner is also requested after the try
            // in every case.
            findViewById(R.id.lstGallery).getViewTreeObserver().addOnGlobalLayoutListener(new GalleryLayoutListener(this));
        } catch (Exception e) {
            ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("AD").setAction("Video gallery page error (" + e.toString() + ") occurred while loading facebook list ads,showing fallback ads.").build());
            loadAdMobBanner();
        }
        loadAdMobBanner();
    }

    final void loadAdMobBanner() {
        // The banner view may be absent from the layout, in which case nothing is requested.
        if (findViewById(R.id.adMobAdView) != null) {
            ((AdView) findViewById(R.id.adMobAdView)).resume();
            AdView adView = (AdView) findViewById(R.id.adMobAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView
                    .setAdListener(new GalleryAdListener(this));
        }
    }

    private void showAppRater() {
        // show app rater
        ((BlurEditorApplication) getApplication()).getTracker().setScreenName("AppRaterScreen");
        ((BlurEditorApplication) getApplication()).getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        // The localize and feedback callbacks are null, so those buttons stay hidden.
        // RefreshRunnable runs whenever the rater is not due.
        appRaterDialog = RateDialogHelper.showRaterIfDue(VideoGalleryActivity.this, new RefreshRunnable(this), null, null, ((BlurEditorApplication) getApplication()).getTracker());
        if (appRaterDialog != null) {
            // A non-cancelable dialog can only be closed through its own buttons. appRaterShown is
            // set so a recreated screen shows the rater again.
            appRaterDialog.setCancelable(false);
            appRaterShown = true;
            appRaterDialog.setOnCancelListener(new GalleryCancelListener(this));
            appRaterDialog.setOnDismissListener(new GalleryDismissListener(this));
            appRaterDialog.show();
        }
    }

    private void showInterstitialIfDue() {
        // Only a return more than 10000 ms after shareStartTime leads to an interstitial. With the
        // initial value 0, the first call always passes.
        if ((new Date().getTime() - shareStartTime) > 10000) {
            // reloadAd is true after a loaded video ad is shown. Otherwise it is true unless the
            // video placement is already loading, so a load in progress is not restarted.
            boolean reloadAd;
            if (((BlurEditorApplication) getApplication()).getSharingVideoAd() != null && ((InterstitialAd) ((BlurEditorApplication) getApplication()).getSharingVideoAd()).isAdLoaded()) {
                ((InterstitialAd) ((BlurEditorApplication) getApplication()).getSharingVideoAd()).show();
                reloadAd = true;
            } else {
                reloadAd = !(((BlurEditorApplication) getApplication()).getSharingVideoPlacement() != null && ((BlurEditorApplication) getApplication()).getSharingVideoPlacement().isLoading());
                ((BlurEditorApplication) getApplication()).loadSharingInterstitial(true);
                if (((BlurEditorApplication) getApplication()).sharingInterstitial.isLoaded()) {
                    ((BlurEditorApplication) getApplication()).sharingInterstitial.show();
                }
            }
            if (reloadAd) {
                ((BlurEditorApplication) getApplication()).loadSharingVideoAd();
            }
        }
    }

    final void showSecondaryInterstitial() {
        // Ad-free users get no interstitial. Beyond that, this mirrors showInterstitialIfDue with
        // the watching ads and without the time check.
        if (((BlurEditorApplication) getApplication()).isAdFree() == false) {
            boolean reloadAd;
            if (((BlurEditorApplication) getApplication()).getWatchingVideoAd() != null && ((InterstitialAd) ((BlurEditorApplication) getApplication()).getWatchingVideoAd()).isAdLoaded()) {
                ((InterstitialAd) ((BlurEditorApplication) getApplication()).getWatchingVideoAd()).show();
                reloadAd = true;
            } else {
                reloadAd = !(((BlurEditorApplication) getApplication()).getWatchingVideoPlacement() != null && ((BlurEditorApplication) getApplication()).getWatchingVideoPlacement().isLoading());
                ((BlurEditorApplication) getApplication()).loadWatchingInterstitial(true);
                if (((BlurEditorApplication) getApplication()).watchingInterstitial.isLoaded()) {
                    ((BlurEditorApplication) getApplication()).watchingInterstitial.show();
                }
            }
            if (reloadAd) {
                // load watching video ad
                ((BlurEditorApplication) getApplication()).loadWatchingVideoAd();
            }
        }
    }

    /**
     * In directory mode the file goes to an external player chooser with playerLaunchCallback. In
     * selection mode the VideoItem is returned as "selectedVideo", the key the player reads back.
     */
    public void openVideo(int position) {
        if (getIntent().hasExtra("showInDirectoryOnly")) {

            try {
                // Chooser failures surface here as ActivityNotFoundException and are shown as an
                // untitled error dialog.
                ShareUtils.showAppChooser(this, Intent.ACTION_VIEW, Uri
                        .fromFile(new File(videos.get(position).path)),
                        "video/*", "Play Video Using", -1, playerLaunchCallback,
                        getString(R.string.playVideoAppError), null);
            } catch (ActivityNotFoundException anfe) {
                AlertDialog adError = new AlertDialog.Builder(this).create();
                adError.setTitle("");
                adError.setMessage(getString(R.string.video_play_not_available_error));
                adError.show();
            }
        } else {
            Intent resultIntent = new Intent();
            // The VideoItem goes into the extra as a Serializable, and RESULT_OK with finish hands
            // it back to the calling screen.
            resultIntent.putExtra("selectedVideo", videos.get(position));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only results for SHARE_REQUEST_CODE lead to an interstitial.
            case SHARE_REQUEST_CODE: {
                showInterstitialIfDue();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // only load the gallery when the sdcard is mounted
        if ((Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED) == true)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.movies_list_activity);
            populateGallery();
            ((BlurEditorApplication) getApplication()).loadMainPageAd();
            findViewById(R.id.btnBack).setOnClickListener(
                    new GalleryFinishClickListener(this));
            // The rater is brought back only if the saved state says it was on screen when the
            // activity went away.
            if (savedInstanceState != null
                    && savedInstanceState.containsKey("APP_RATER_SHOWN_DIALOG")) {
                boolean shown = savedInstanceState
                        .getBoolean("APP_RATER_SHOWN_DIALOG");
                if (shown == true) {
                    showAppRater();
                }
            }
        } else {
            // Without mounted storage, no layout is set and an alert is shown whose neutral button
            // gets a listener holding this activity.
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.txtNoVideo);
            adb.setMessage(R.string.txtSDCardUnavailableError).setCancelable(
                    false).setNeutralButton("OK",
                    new GalleryDialogClickListener(this));

            AlertDialog dialog = adb.create();
            adb.show();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors from the broadcast are ignored, since the screen is already being destroyed.
        if (mediaScanPending && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                        + Environment.getExternalStorageDirectory())));
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (findViewById(R.id.adMobAdView) != null) {
            // The banner is paused only when it has a positive height. onResume uses the same test
            // to resume it.
            if (findViewById(R.id.adMobAdView).getLayoutParams().height > 0)
                ((AdView) findViewById(R.id.adMobAdView))
                        .pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resume adMob banner
        if (findViewById(R.id.adMobAdView) != null && findViewById(R.id.adMobAdView).getLayoutParams().height > 0) {
            ((AdView) findViewById(R.id.adMobAdView))
                    .resume();
        }
        // A recorded player launch (any time above 1000 ms) brings up the rater. Resetting to 0
        // first makes it fire once per launch.
        if (playerLaunchTime > 1000) {
            playerLaunchTime = 0;
            // show apprater
            showAppRater();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before the super call, and read back in onCreate under the same key.
        outState.putBoolean("APP_RATER_SHOWN_DIALOG", appRaterShown);
        super.onSaveInstanceState(outState);
    }

}
