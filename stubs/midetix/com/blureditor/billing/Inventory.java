// Stand-in for the billing service's inventory: the purchases owned, by sku.
package midetix.com.blureditor.billing;

import java.util.Map;

public class Inventory {
    final Map<String, Purchase> purchases;

    public Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    /**
     * Null when sku is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
