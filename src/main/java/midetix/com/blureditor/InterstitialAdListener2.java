/*
 * Keeps the application's interstitial ad ready. After the ad is closed it requests a new one, and
 * when loading fails it sends an analytics event that names the error code.
 */
package midetix.com.blureditor;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;

class InterstitialAdListener2 extends AdListener {

	final BlurEditorApplication application;

	InterstitialAdListener2(BlurEditorApplication blurEditorApplication) {
		super();
		this.application = blurEditorApplication;
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
		this.application.watchingInterstitial.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);

		String error = "";
		// The four known codes get a name. Any other code leaves the string empty, so the event is
		// still sent with nothing after the colon.
		switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				error = "ERROR_CODE_INTERNAL_ERROR";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				error = "ERROR_CODE_INVALID_REQUEST";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				error = "ERROR_CODE_NETWORK_ERROR";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				error = "ERROR_CODE_NO_FILL";
				break;
		}
		this.application.tracker.send(new HitBuilders.EventBuilder().setCategory("AdMob Error").setAction("After watch video inertial not loaded:" + error)
				.build());
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
	}
}
