/*
 * Keeps the application's sharing interstitial ad loaded and reports load failures to analytics.
 */
package midetix.com.blureditor;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;

class InterstitialAdListener3 extends AdListener {
    final BlurEditorApplication application;

    InterstitialAdListener3(BlurEditorApplication application) {
        this.application = application;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        // A new request is made after each close so an ad is ready for the next display.
        application.sharingInterstitial.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Calls the base class first and then only records the failure; no new load is requested
        // here.
        super.onAdFailedToLoad(errorCode);
        // Any error code not listed below leaves this empty, so the event ends with just the
        // prefix.
        String error = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
                error = "ERROR_CODE_INTERNAL_ERROR";
                break;
            }
            case AdRequest.ERROR_CODE_INVALID_REQUEST: {
                error = "ERROR_CODE_INVALID_REQUEST";
                break;
            }
            case AdRequest.ERROR_CODE_NETWORK_ERROR: {
                error = "ERROR_CODE_NETWORK_ERROR";
                break;
            }
            case AdRequest.ERROR_CODE_NO_FILL: {
                error = "ERROR_CODE_NO_FILL";
                break;
            }
        }

        application.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("AdMob Error")
                .setAction("Video share inertial not loaded:" + error)
                .build());
    }
}
