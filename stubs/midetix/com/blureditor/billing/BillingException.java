// Stand-in for the billing service's checked exception, thrown by purchase and queryInventory.
package midetix.com.blureditor.billing;

public class BillingException extends Exception {
}
