// Stand-in for the app's link to the store's in-app billing service (setup, purchase flow,
// activity result and inventory query), which is not rebuilt. Setup always succeeds; nothing is
// owned unless a test grants it with grantPurchase.
package midetix.com.blureditor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppSettings {

    private static final Map<String, Purchase> granted = new HashMap<String, Purchase>();

    final Context context;
    final String base64PublicKey;
    public boolean activated = false;

    public AppSettings(Context context, String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * For tests only: makes the store report sku as owned, bought with the given developer payload.
     */
    public static void grantPurchase(String sku, String payload) {
        granted.put(sku, new Purchase(sku, payload));
    }

    /**
     * Setup succeeds; the listener is called later on the main looper, as the real setup is
     * asynchronous.
     */
    public void checkActivation(final ActivationCheckListener listener) {
        activated = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onActivationResult(new BillingResult(BillingResult.OK, "Setup successful"));
            }
        });
    }

    /**
     * Answers at once: success with the granted purchase of sku, otherwise a failure and no
     * purchase. Nothing is left pending for handleActivityResult.
     */
    public void purchase(Activity activity, String sku, int requestCode, PurchaseCheckListener listener, String payload) throws BillingException {
        Purchase purchase = granted.get(sku);
        if (purchase == null) {
            listener.onPurchaseChecked(new BillingResult(BillingResult.NOT_PURCHASED, "Not purchased"), null);
        } else {
            listener.onPurchaseChecked(new BillingResult(BillingResult.OK, "Purchase successful"), purchase);
        }
    }

    /**
     * No purchase is ever pending, so no result is consumed.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventory(InventoryListener listener) throws BillingException {
        listener.onInventoryChecked(new BillingResult(BillingResult.OK, "Inventory refresh successful"),
                new Inventory(new HashMap<String, Purchase>(granted)));
    }
}
