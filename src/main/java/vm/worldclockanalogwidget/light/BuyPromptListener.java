/*
 * Handles the OK button of the purchase-failure dialog by showing a second, non-cancelable prompt
 * to buy the app from the store. Buy opens the market URL and Later only dismisses; both then
 * finish the upgrade activity held by the PurchaseObserver.
 */
package vm.worldclockanalogwidget.light;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class BuyPromptListener implements DialogInterface.OnClickListener {

    public final PurchaseObserver purchaseObserver;

    public BuyPromptListener(PurchaseObserver purchaseObserver) {
        this.purchaseObserver = purchaseObserver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        DialogInterface.OnClickListener dialogClickListener;

        // Buttons other than positive on the failure dialog do nothing.
        if (which == DialogInterface.BUTTON_POSITIVE){
            dialogClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            try {
                                // If no app handles the market URL, the store web URL is opened
                                // instead; an exception from that second start is not caught here.
                                purchaseObserver.upgradeActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(purchaseObserver.upgradeActivity.getString(R.string.app_market_url))));
                            } catch (ActivityNotFoundException anfe) {
                                purchaseObserver.upgradeActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(purchaseObserver.upgradeActivity.getString(R.string.app_google_play_url))));
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                        default:
                            // Any other button value returns without finishing the activity.
                            return;
                    }
                    purchaseObserver.upgradeActivity.finish();

                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(purchaseObserver.upgradeActivity);
            builder.setMessage(purchaseObserver.upgradeActivity.getResources().getString(R.string.do_you_want_to_buy_2)).setPositiveButton(purchaseObserver.upgradeActivity.getResources().getString(R.string.buy), dialogClickListener)
                    .setNegativeButton(purchaseObserver.upgradeActivity.getResources().getString(R.string.later), dialogClickListener).setCancelable(false).show();
        }

    }

}
