// Stand-in for the billing service's inventory-query callback.
package midetix.com.blureditor.billing;

public interface InventoryListener {
    void onInventoryChecked(BillingResult result, Inventory inventory);
}
