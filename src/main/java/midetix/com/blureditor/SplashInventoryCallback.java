/*
 * Turns the store inventory checked during the splash into the shared cached status. The status is
 * FULL_VERSION when the full-version SKU is owned and passes ShareUtils.isPremium and FREE_VERSION
 * otherwise. It is -1 when the billing settings are null and -2 when the query fails. Only the
 * success path saves the status and calls navigateAfterSplash.
 */
package midetix.com.blureditor;

import midetix.com.blureditor.billing.BillingResult;
import midetix.com.blureditor.billing.Inventory;
import midetix.com.blureditor.billing.InventoryListener;
import midetix.com.blureditor.billing.Purchase;
import midetix.com.blureditor.util.EncryptedPreferences;
import midetix.com.blureditor.util.ShareUtils;

class SplashInventoryCallback implements InventoryListener {
    final SplashStatusHandler owner;
    
    SplashInventoryCallback(SplashStatusHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public void onInventoryChecked(BillingResult result, Inventory inventory) {
        // The -1 and -2 paths neither save anything nor call navigateAfterSplash.
        if (((BlurEditorApplication) this.owner.activity.getApplication()).settings == null) {
            BlurEditorApplication.cachedStatus = -1;
            return;
        }

        if (result.isFailure()) {
            BlurEditorApplication.cachedStatus = -2;
        } else {
            boolean premium;
            Purchase premiumPurchase = inventory.getPurchase("blur_app_full_version");

            // A missing purchase and one rejected by isPremium are both treated as not premium.
            if ((premiumPurchase == null) || (!ShareUtils.isPremium(premiumPurchase))) {
                premium = false;
            } else {
                premium = true;
            }

            if (premium) {
                BlurEditorApplication.cachedStatus = StatusCodes.FULL_VERSION;
            } else {
                BlurEditorApplication.cachedStatus = StatusCodes.FREE_VERSION;
            }

            EncryptedPreferences encryptedPrefs = new EncryptedPreferences(this.owner.activity, "my-preferences", "YOUR_PREFERENCES_SECRET_KEY", true);
            // Only a positive status is written, so a negative code never overwrites the stored
            // AppStatus.
            if (BlurEditorApplication.cachedStatus > 0) {
                encryptedPrefs.put("AppStatus", String.valueOf(BlurEditorApplication.cachedStatus));
            }
            this.owner.activity.navigateAfterSplash();
        }
    }
}
