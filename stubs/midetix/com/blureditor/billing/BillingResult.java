// Stand-in for the billing service's result of an operation: a response code (0 = OK) and a message.
package midetix.com.blureditor.billing;

public class BillingResult {
    static final int OK = 0;
    static final int NOT_PURCHASED = 1;

    final int response;
    final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
