/*
 * Reacts to each premium-state value from the billing manager by storing the value in WidgetPrefs
 * and saving it. When the value is true it shows a success dialog. Otherwise, if billing is
 * available and no billing error is set, it shows a failure dialog whose OK button goes to
 * BuyPromptListener.
 */
package vm.worldclockanalogwidget.light;

import android.app.AlertDialog;
import android.util.Log;

import androidx.lifecycle.Observer;

import vm.worldclockanalogwidget.WidgetPrefs;

public final class PurchaseObserver implements Observer {

    public final UpgradeActivity upgradeActivity;

    public PurchaseObserver(UpgradeActivity upgradeActivity) {
        this.upgradeActivity = upgradeActivity;
    }

    @Override
    public final void onChanged(Object o) {

        // The observed value is cast to Boolean, so the premium-state data must hold Booleans.
        WidgetPrefs.eigenValue = (Boolean) o;
        WidgetPrefs.saveEigenValue();

        if (WidgetPrefs.eigenValue) {

            WidgetPrefs.saveEigenValue();
            WidgetPrefs.purchaseCompleted = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(upgradeActivity);
            // Dialogs appear only between onStart and onStop of the activity; a value that arrives
            // while the activity is stopped is still saved but gets no dialog.
            if(!upgradeActivity.started){
                return;
            }
            builder
                    .setMessage(upgradeActivity.getResources().getString(R.string.purchase_successful))
                    .setPositiveButton(upgradeActivity.getResources().getString(R.string.ok), null)
                    .setCancelable(false).show();
        }
        else {
            if (WidgetPrefs.billingAvailable && !WidgetPrefs.billingError) {

                Log.e("Milo", "U UpgradeActivity: Error purchasing: ");

                BuyPromptListener dialogClickListener = new BuyPromptListener(this);

                AlertDialog.Builder builder = new AlertDialog.Builder(upgradeActivity);
                if(!upgradeActivity.started){
                    return;
                }
                builder
                        .setMessage("In-app purchase unsuccessful: \n\n")
                        .setPositiveButton(upgradeActivity.getResources().getString(R.string.ok), dialogClickListener)
                        .setCancelable(false).show();
            }
        }
    }
}
