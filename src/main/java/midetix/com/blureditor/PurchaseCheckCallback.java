/*
 * Handles a purchase check result for MainActivity. A failed check, or a purchase that
 * ShareUtils.isPremium rejects, shows the activation error alert. A premium purchase of the
 * full-version SKU sets the shared status to FULL_VERSION, stores it in encrypted preferences,
 * hides the upgrade, upgrade-info and ad panels, and shows a welcome message.
 */
package midetix.com.blureditor;

import android.app.AlertDialog;
import android.view.View;

import midetix.com.blureditor.billing.BillingResult;
import midetix.com.blureditor.billing.Purchase;
import midetix.com.blureditor.billing.PurchaseCheckListener;
import midetix.com.blureditor.util.EncryptedPreferences;
import midetix.com.blureditor.util.ShareUtils;

class PurchaseCheckCallback implements PurchaseCheckListener {
    final MainActivity activity;

    PurchaseCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseChecked(BillingResult result, Purchase info) {
        // If the application's settings object is null, the callback returns at once and shows no
        // message at all, not even an error.
        if (((BlurEditorApplication) this.activity.getApplication()).settings == null) {
            return;
        }

        if (result.isFailure()) {
            new AlertDialog.Builder(this.activity).setTitle("").setPositiveButton(this.activity.getString(R.string.txtOK), null).setMessage(R.string.txtPROVersionActivationError).setIcon(android.R.drawable.ic_dialog_alert).show();
        } else if (ShareUtils.isPremium(info)) {
            // A premium purchase of any other SKU falls through with no status change and no
            // message.
            if (info.getSku().equals("blur_app_full_version")) {
                BlurEditorApplication.cachedStatus = StatusCodes.FULL_VERSION;

                // The status is saved as its decimal string under AppStatus, the same key that
                // SplashInventoryCallback writes.
                new EncryptedPreferences(this.activity, "my-preferences", "YOUR_PREFERENCES_SECRET_KEY", true).put("AppStatus", String.valueOf(BlurEditorApplication.cachedStatus));
                this.activity.findViewById(R.id.llgoPRO).setVisibility(View.GONE);
                this.activity.findViewById(R.id.llGOPROInfo).setVisibility(View.GONE);
                this.activity.findViewById(R.id.llAds).setVisibility(View.GONE);

                new AlertDialog.Builder(this.activity).setTitle("").setPositiveButton(this.activity.getString(R.string.txtOK), null).setMessage(R.string.txtPROVersionWelcomeMessage).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        } else {
            new AlertDialog.Builder(this.activity).setTitle("").setPositiveButton(this.activity.getString(R.string.txtOK), null).setMessage(R.string.txtPROVersionActivationError).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }
}
