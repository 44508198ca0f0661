/*
 * Holds one ad placement's loaded ad, with its icon and cover bitmaps, and starts loads through
 * the ad SDK. loadAd attaches listener objects that write back into the public and package fields
 * (ad, loaded, loading, error, loadTime), so those listeners and ImageDownloadTask share this
 * state with callers. getAd serves the ad only for under an hour after loadTime. isReloadAllowed
 * keeps loads at least 15 seconds apart.
 */
package midetix.com.blureditor;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;
import java.util.EnumSet;

public class AdCache {
	Ad ad;
	public String placementId;
	public Bitmap iconImage;
	public Bitmap coverImage;
	/**
	 * Volatile because listener callbacks and image tasks set it while other code reads it.
	 */
	public volatile boolean loaded;
	public AdError error;
	Context context = null;
	volatile boolean loading = false;
	private final boolean nativeAd;
	/**
	 * Milliseconds since the epoch at the last completed load. A value of 0 means never loaded,
	 * which makes getAd return null and isReloadAllowed return true.
	 */
	long loadTime;
	final boolean loadCover;
	Tracker tracker;
	public AdCache(Context context, String placementId, boolean nativeAd, boolean loadCover, Tracker tracker) {
		this.context = context;
		this.placementId = placementId;
		this.nativeAd = nativeAd;
		this.loadTime = 0;
		this.loadCover = loadCover;
		this.tracker = tracker;
		AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
	}
	public Ad getAd() {
		// Compares elapsed whole minutes with 60: 59 min 59 s gives 59 and returns the ad, while
		// 60 min gives 60 and returns null.
		if(loadTime > 0)
			if(((new Date()).getTime() - loadTime)/60000 < 60)
				return ad;
		return null;
	}

	public void setAd(Ad ad) {
		loadTime = (new Date()).getTime();
		this.ad = ad;
	}

	public void loadAd() {
		// Checked before the loading flag, so within 15 s of the last load nothing is reset, not
		// even error.
		if(!isReloadAllowed()) return;
		error = null;
		loaded = false;
		if(loading) return;

		if(nativeAd) {			
			NativeAd fNativeAD = new NativeAd(context, placementId);
			fNativeAD.setImpressionListener(new ImpressionLogger(this));
			fNativeAD.setAdListener(new NativeAdListener(this));
			loading = true;
			// The SDK caches only the icon; when loadCover is set, ImageDownloadTask fetches the
			// cover separately.
			fNativeAD.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON));
		}
		else {
			InterstitialAd interstitialAd = new InterstitialAd (context, placementId);
			interstitialAd.setAdListener(new InterstitialListener(this));
			interstitialAd.loadAd();
		}
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isReloadAllowed() {
		return (new Date()).getTime() - loadTime > 15000;
	}
	public void loadCoverImage() {
		// context must be the BlurEditorApplication, and the cast sits outside the try, so a wrong
		// context throws here.
		if(((BlurEditorApplication)context).hasFreeMemory()) {
			try {
				loading = true;
				String coverUrl = ((NativeAd)ad).getAdCoverImage().getUrl();
				// The download runs in the background; this returns at once.
				new ImageDownloadTask(this, 2, ad).execute(coverUrl);
			} catch (Exception e) {
				// Reached when the ad is missing, is not native, or has no cover; clearing loading
				// lets a later load start.
				e.printStackTrace();
				loading = false;
			}
		}
	}
}
