/*
 * Holds app-wide state for the editor: an analytics tracker created on first use, an app status
 * read once from encrypted preferences, a rough memory budget, and the ad objects that screens
 * fetch from here. Each Facebook ad slot is an AdCache built on its first load call and reused
 * afterwards. Its getters return null both before loading and whenever isAdFree is true. Load
 * methods pass the tracker field as it stands, so a cache built before getTracker has run receives
 * no tracker. onCreate sets the memory limit and the static appContext.
 */
package midetix.com.blureditor;

import android.app.Application;
import android.content.Context;

import com.facebook.ads.Ad;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import midetix.com.blureditor.billing.AppSettings;
import midetix.com.blureditor.util.EncryptedPreferences;

public class BlurEditorApplication extends Application {

    /**
     * The marker -3 means the status has not been read yet. getAppStatus replaces it with the
     * stored value, and because the field is static the read happens once per process.
     */
    public static int cachedStatus = -3;
    public static volatile int pendingAdLoads = 0;
    public static volatile Context appContext;
    public AppSettings settings;

    //Admob interstitial ads
    public InterstitialAd sharingInterstitial;
    public InterstitialAd watchingInterstitial;
    // A watch or share interstitial was wanted while it was not ready yet
    public boolean watchVideoAdRequested;
    public boolean shareVideoAdRequested;

    //Facebook ad placements
    private AdCache editingPageAd;
    private AdCache gallery1Ad;
    private AdCache gallery2Ad;
    private AdCache gallery3Ad;
    private AdCache mainPageAd;
    private AdCache processing1Ad;
    private AdCache processing2Ad;
    private AdCache processing3Ad;
    private AdCache processing4Ad;
    private AdCache sharingVideoAd;
    private AdCache videoPlayerAd;
    private AdCache watchingVideoAd;

    /**
     * onCreate sets memoryLimit to one eighth of the maximum heap in kilobytes. usedMemory grows
     * through addMemoryUsage.
     */
    private int memoryLimit = 0;
    private int usedMemory = 0;

    Tracker tracker;

    public void addMemoryUsage(int size) {
        this.usedMemory += size;
    }

    public void setWatchVideoAdRequested(boolean requested) {
        watchVideoAdRequested = requested;
    }

    public void setShareVideoAdRequested(boolean requested) {
        shareVideoAdRequested = requested;
    }

    public Ad getProcessing4Ad() {
        // Each slot has two getters: the Ad form returns the cached ad itself, and the Placement
        // form returns the whole AdCache. Both give null while the app is ad free or before the
        // slot's load method has run.
        return !isAdFree() && processing4Ad != null ? processing4Ad.getAd() : null;
    }

    public AdCache getProcessing4Placement() {
        return !isAdFree() && processing4Ad != null ? processing4Ad : null;
    }

    public void loadWatchingVideoAd() {
        if (!isAdFree()) {
            if (watchingVideoAd == null) {
                // The cache is built once, on the first load call, with the tracker field as it is
                // at that moment. Later calls only ask the existing cache to load again.
                watchingVideoAd = new AdCache(this, getString(R.string.facebook_intersitial_after_watching_video), false, false, tracker);
            }
            watchingVideoAd.loadAd();
        }
    }

    public Ad getWatchingVideoAd() {
        return !isAdFree() && watchingVideoAd != null ? watchingVideoAd.getAd() : null;
    }

    public AdCache getWatchingVideoPlacement() {
        return !isAdFree() && watchingVideoAd != null ? watchingVideoAd : null;
    }

    public void loadSharingVideoAd() {
        if (!isAdFree()) {
            if (sharingVideoAd == null) {
                sharingVideoAd = new AdCache(this, getString(R.string.facebook_intersitial_after_sharing_video), false, false, tracker);
            }
            sharingVideoAd.loadAd();
        }
    }

    public Ad getSharingVideoAd() {
        return !isAdFree() && sharingVideoAd != null ? sharingVideoAd.getAd() : null;
    }

    public AdCache getSharingVideoPlacement() {
        return !isAdFree() && sharingVideoAd != null ? sharingVideoAd : null;
    }

    public void loadVideoPlayerAd() {
        if (!isAdFree()) {
            if (videoPlayerAd == null) {
                videoPlayerAd = new AdCache(this, getString(R.string.video_player_facebook_ad_placement_id), true, false, tracker);
            }
            videoPlayerAd.loadAd();
        }
    }

    public AdCache getVideoPlayerPlacement() {
        return !isAdFree() && videoPlayerAd != null ? videoPlayerAd : null;
    }

    public Ad getVideoPlayerAd() {
        return !isAdFree() && videoPlayerAd != null ? videoPlayerAd.getAd() : null;
    }

    /**
     * Ignored until the matching load method has created the cache, so an ad set earlier is
     * dropped.
     */
    public void setProcessing1Ad(Ad ad) {
        if (processing1Ad != null)
            processing1Ad.setAd(ad);
    }

    public void setProcessing2Ad(Ad ad) {
        if (processing2Ad != null)
            processing2Ad.setAd(ad);
    }

    public void setProcessing3Ad(Ad ad) {
        if (processing3Ad != null)
            processing3Ad.setAd(ad);
    }

    public void setProcessing4Ad(Ad ad) {
        if (processing4Ad != null)
            processing4Ad.setAd(ad);
    }

    /**
     * Loads the main, editing, four processing, first two gallery and video player slots. The
     * third gallery slot, the watching and sharing video slots and the interstitials need their
     * own load calls.
     */
    public void loadAllAds(boolean loadImage) {
        if (!isAdFree()) {
            loadMainPageAd();
            loadEditingPageAd();
            loadProcessingAdsOnly(loadImage);
            loadGallery1Ad();
            loadGallery2Ad();
            loadVideoPlayerAd();
        }
    }

    /**
     * Does nothing when onlyAdData is true. Unlike loadProcessingAdsOnly, it passes loadImage to
     * all four caches. It also asks the first cache for its cover image when that cache allows a
     * reload and loadImage is set. A cache that already exists keeps the flags it was built with.
     */
    public void loadProcessingAds(boolean onlyAdData, boolean loadImage) {
        if (!isAdFree() && !onlyAdData) {
            if (processing1Ad == null) {
                processing1Ad = new AdCache(this, getString(R.string.facebook_ad_video_processing_1_placement_id), true, loadImage, tracker);
            }
            processing1Ad.loadAd();
            if (processing1Ad.isReloadAllowed() && loadImage) {
                processing1Ad.loadCoverImage();
            }

            if (processing2Ad == null) {
                processing2Ad = new AdCache(this, getString(R.string.facebook_ad_video_processing_2_placement_id), true, loadImage, tracker);
            }
            processing2Ad.loadAd();
            if (processing3Ad == null) {
                processing3Ad = new AdCache(this, getString(R.string.facebook_ad_video_processing_3_placement_id), true, loadImage, tracker);
            }
            processing3Ad.loadAd();
            if (processing4Ad == null) {
                processing4Ad = new AdCache(this, getString(R.string.facebook_ad_video_processing_4_placement_id), true, loadImage, tracker);
            }
            processing4Ad.loadAd();
        }
    }

    public void loadProcessingAdsOnly(boolean loadImage) {
        if (!isAdFree()) {
            if (processing1Ad == null) {
                processing1Ad = new AdCache(this, getString(R.string.facebook_ad_video_processing_1_placement_id), true, loadImage, tracker);
            }
            processing1Ad.loadAd();
            if (processing2Ad == null) {
                processing2Ad = new AdCache(this, getString(R.string.facebook_ad_video_processing_2_placement_id), true, loadImage, tracker);
            }
            processing2Ad.loadAd();
            if (processing3Ad == null) {
                // The third and fourth slots are built with false in place of loadImage here,
                // whatever the caller passed.
                processing3Ad = new AdCache(this, getString(R.string.facebook_ad_video_processing_3_placement_id), true, false, tracker);
            }
            processing3Ad.loadAd();
            if (processing4Ad == null) {
                processing4Ad = new AdCache(this, getString(R.string.facebook_ad_video_processing_4_placement_id), true, false, tracker);
            }
            processing4Ad.loadAd();
        }
    }

    public boolean hasFreeMemory() {
        // True while at least 1024 units remain. With a 256 MB heap limit, memoryLimit is 32768,
        // so this stays true until usedMemory exceeds 31744.
        return memoryLimit - usedMemory >= 1024;
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker; later calls return the
     * same instance.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.enableExceptionReporting(true);
            tracker.setAppVersion("2.0");
        }
        return tracker;
    }

    public void loadWatchingInterstitial(boolean adDataOnly) {
        if (!isAdFree()) {
            if (watchingInterstitial == null) {
                watchingInterstitial = new InterstitialAd(this);
                watchingInterstitial.setAdUnitId(getString(R.string.admob_intersitial_after_watching_video));
            }

            // With adDataOnly true, a request is made only when no ad is loaded yet; with false, a
            // fresh ad is requested every time. A new listener object is attached on each request.
            if (!adDataOnly || !watchingInterstitial.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                watchingInterstitial.loadAd(adRequest);
                watchingInterstitial.setAdListener(new InterstitialAdListener2(this));
            }
        }
    }

    public void loadSharingInterstitial(boolean adDataOnly) {
        if (!isAdFree()) {
            if (sharingInterstitial == null) {
                sharingInterstitial = new InterstitialAd(this);
                sharingInterstitial.setAdUnitId(getString(R.string.admob_intersitial_after_sharing_video));
            }

            // Same rule as the watching interstitial, with its own listener class.
            if (!adDataOnly || !sharingInterstitial.isLoaded()) {
                AdRequest request = new AdRequest.Builder().build();
                sharingInterstitial.loadAd(request);
                sharingInterstitial.setAdListener(new InterstitialAdListener3(this));
            }
        }
    }

    /**
     * Accesses storage and determines status of the app
     */
    public int getAppStatus() {
        // Reads the stored status only while the marker is in place. A missing entry counts as 0,
        // and a non-numeric entry makes Integer.valueOf throw, which leaves the marker unchanged.
        if (cachedStatus == -3) {
            EncryptedPreferences preferences = new EncryptedPreferences(this, "my-preferences", "YOUR_PREFERENCES_SECRET_KEY", true);
            String statusString = preferences.get("AppStatus");
            if (statusString == null)
                statusString = "0";
            cachedStatus = Integer.valueOf(statusString);
        }
        return cachedStatus;
    }

    /**
     * Whether the stored app status marks the app as ad free.
     */
    public boolean isAdFree() {
        // Every ad load and getter in this class checks this. Since the status is cached, a stored
        // change takes effect only once cachedStatus is reset to -3.
        return getAppStatus() == RequestCodes.ShareRequestCode;
    }

    /**
     * Replaces both interstitials with new, unloaded instances without requesting ads. Any ad
     * loaded on the previous objects is no longer reachable through these fields.
     */
    public void loadInterstitials() {
        if (!isAdFree()) {
            watchingInterstitial = new InterstitialAd(this);
            watchingInterstitial.setAdUnitId(getString(R.string.admob_intersitial_after_watching_video));

            sharingInterstitial = new InterstitialAd(this);
            sharingInterstitial.setAdUnitId(getString(R.string.admob_intersitial_after_sharing_video));
        }
    }

    public void loadMainPageAd() {
        if (!isAdFree()) {
            if (mainPageAd == null) {
                mainPageAd = new AdCache(this, getString(R.string.main_page_facebook_ad_placement_id), true, false, tracker);
            }
            mainPageAd.loadAd();
        }
    }

    public Ad getMainPageAd() {
        return !isAdFree() && mainPageAd != null ? mainPageAd.getAd() : null;
    }

    public AdCache getMainPagePlacement() {
        return !isAdFree() && mainPageAd != null ? mainPageAd : null;
    }

    public void loadEditingPageAd() {
        if (!isAdFree()) {
            if (editingPageAd == null) {
                editingPageAd = new AdCache(this, getString(R.string.editing_page_facebook_ad_placement_id), true, false, tracker);
            }
            editingPageAd.loadAd();
        }
    }

    public Ad getEditingPageAd() {
        return !isAdFree() && editingPageAd != null ? editingPageAd.getAd() : null;
    }

    public AdCache getEditingPagePlacement() {
        return !isAdFree() && editingPageAd != null ? editingPageAd : null;
    }

    public void loadGallery1Ad() {
        if (!isAdFree()) {
            if (gallery1Ad == null) {
                gallery1Ad = new AdCache(this, getString(R.string.facebook_ad_gallery_1_placement_id), true, false, tracker);
            }
            gallery1Ad.loadAd();
        }
    }

    public Ad getGallery1Ad() {
        return !isAdFree() && gallery1Ad != null ? gallery1Ad.getAd() : null;
    }

    public AdCache getGallery1Placement() {
        return !isAdFree() && gallery1Ad != null ? gallery1Ad : null;
    }

    public void loadGallery2Ad() {
        if (!isAdFree()) {
            if (gallery2Ad == null) {
                gallery2Ad = new AdCache(this, getString(R.string.facebook_ad_gallery_2_placement_id), true, false, tracker);
            }
            gallery2Ad.loadAd();
        }
    }

    public Ad getGallery2Ad() {
        return !isAdFree() && gallery2Ad != null ? gallery2Ad.getAd() : null;
    }

    public AdCache getGallery2Placement() {
        return !isAdFree() && gallery2Ad != null ? gallery2Ad : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // maxMemory is in bytes, so dividing by 1024 and then by 8 gives one eighth of the heap
        // limit in kilobytes; for 512 MB that is 65536.
        Runtime rt = Runtime.getRuntime();
        long maxMem = rt.maxMemory() / 1024;
        memoryLimit = (int) maxMem / 8;
        // Static, so code holding no Context can read it once onCreate has run.
        appContext = getApplicationContext();
    }

    public void loadGallery3Ad() {
        if (!isAdFree()) {
            if (gallery3Ad == null) {
                gallery3Ad = new AdCache(this, getString(R.string.facebook_ad_gallery_3_placement_id), true, false, tracker);
            }
            gallery3Ad.loadAd();
        }
    }

    public Ad getGallery3Ad() {
        return !isAdFree() && gallery3Ad != null ? gallery3Ad.getAd() : null;
    }

    public AdCache getGallery3Placement() {
        return !isAdFree() && gallery3Ad != null ? gallery3Ad : null;
    }

    public AdCache getProcessing1Placement() {
        return !isAdFree() && processing1Ad != null ? processing1Ad : null;
    }

    public Ad getProcessing1Ad() {
        return !isAdFree() && processing1Ad != null ? processing1Ad.getAd() : null;
    }

    public Ad getProcessing2Ad() {
        return !isAdFree() && processing2Ad != null ? processing2Ad.getAd() : null;
    }

    public AdCache getProcessing2Placement() {
        return !isAdFree() && processing2Ad != null ? processing2Ad : null;
    }

    public Ad getProcessing3Ad() {
        return !isAdFree() && processing3Ad != null ? processing3Ad.getAd() : null;
    }

    public AdCache getProcessing3Placement() {
        return !isAdFree() && processing3Ad != null ? processing3Ad : null;
    }
}
