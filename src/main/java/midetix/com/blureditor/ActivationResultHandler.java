/*
 * Reports an activation check result to MainActivity. Success sets the process-wide cached status
 * to 0 and calls startPurchase, while any other result shows an OK-only alert with the activation
 * error text and leaves the status as it was.
 */
package midetix.com.blureditor;

import android.app.AlertDialog;

import midetix.com.blureditor.billing.ActivationCheckListener;
import midetix.com.blureditor.billing.BillingResult;

class ActivationResultHandler implements ActivationCheckListener {
    final MainActivity activity;
    ActivationResultHandler(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onActivationResult(BillingResult result) {
        if (result.isSuccess()) {
            BlurEditorApplication.cachedStatus = 0;
            this.activity.startPurchase();
        } else {
            new AlertDialog.Builder(this.activity).setTitle("").setPositiveButton(this.activity.getString(R.string.txtOK), null).setMessage(R.string.txtPROVersionActivationError).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }
}
