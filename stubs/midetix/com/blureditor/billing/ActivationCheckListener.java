// Stand-in for the billing service's setup callback.
package midetix.com.blureditor.billing;

public interface ActivationCheckListener {
    void onActivationResult(BillingResult result);
}
