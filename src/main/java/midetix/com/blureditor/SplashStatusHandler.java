/*
 * Handles the billing activation result on the splash screen. Success moves on to an inventory
 * query answered by SplashInventoryCallback, while failure sets FREE_VERSION and navigates on at
 * once.
 */
package midetix.com.blureditor;

import midetix.com.blureditor.billing.ActivationCheckListener;
import midetix.com.blureditor.billing.BillingException;
import midetix.com.blureditor.billing.BillingResult;

class SplashStatusHandler implements ActivationCheckListener {
    final SplashScreenActivity activity;
    
    SplashStatusHandler(SplashScreenActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onActivationResult(BillingResult result) {
        if (result.isSuccess()) {
            try {
                ((BlurEditorApplication) this.activity.getApplication()).settings.queryInventory(new SplashInventoryCallback(this));
            } catch (BillingException e) {
                e.printStackTrace();
            }
        } else {
            BlurEditorApplication.cachedStatus = StatusCodes.FREE_VERSION;
            this.activity.navigateAfterSplash();
        }
    }
}
