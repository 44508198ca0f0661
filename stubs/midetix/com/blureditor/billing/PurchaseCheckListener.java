// Stand-in for the billing service's purchase-finished callback; purchase is null on failure.
package midetix.com.blureditor.billing;

public interface PurchaseCheckListener {
    void onPurchaseChecked(BillingResult result, Purchase purchase);
}
