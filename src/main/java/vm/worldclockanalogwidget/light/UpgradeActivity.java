/*
 * Screen that offers the premium upgrade through in-app billing. onCreate connects a
 * BillingManager and observes its premium state forever with a PurchaseObserver. That observer
 * shows result dialogs only while the started flag, set in onStart and cleared in onStop, is true.
 * The description is HTML in which BulletTagHandler renders the custom vmbl tag as star bullets.
 * The upgrade button hides the text and itself, then either reports that billing is not connected
 * and finishes on OK, or launches the purchase flow.
 */
package vm.worldclockanalogwidget.light;

import app.billing.BillingManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.xml.sax.XMLReader;

import vm.worldclockanalogwidget.WidgetPrefs;

public class UpgradeActivity extends Activity implements BillingManager.UpdateListener {

    public BillingManager billing;

    /**
     * Read by PurchaseObserver so that it skips dialogs while the activity is not visible.
     */
    public boolean started = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        billing = new BillingManager(this);
        billing.connect(this);
        billing.getPremiumState().observeForever(new PurchaseObserver(this));

        final Button button = (Button) findViewById(R.id.upgrade_ok);
        final TextView description = (TextView) findViewById(R.id.textViewUpgradeDescription);

        String htmlString = getString(R.string.upgrade_activity_description);

        BulletTagHandler tagHandler = new BulletTagHandler();

        // HtmlCompat with flags 0 is used from API 24 on and the legacy Html.fromHtml below that;
        // both get the same tag handler.
        description.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                androidx.core.text.HtmlCompat.fromHtml(htmlString, 0, null, tagHandler) :
                Html.fromHtml (htmlString, null, tagHandler));

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                description.setVisibility(View.GONE);
                button.setVisibility(View.GONE);

                // billingConnected is checked when the button is clicked, not when the activity is
                // created.
                if (!WidgetPrefs.billingConnected) {
                    Log.e("Milo", "U UpgradeActivity: Problem setting up In-app Billing: ");
                    new AlertDialog.Builder(UpgradeActivity.this)
                            .setMessage(getString(R.string.problem_billing))
                            .setPositiveButton(UpgradeActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    UpgradeActivity.this.finish();
                                }
                            }).setCancelable(false).show();
                } else {
                    try {
                        billing.launchPurchaseFlow(UpgradeActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    @Override
    public final void onUpdated() {}

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onStart(){
        started = true;
        super.onStart();
    }

    @Override
    public final void onStop(){
        started = false;
        super.onStop();
    }

    /**
     * Each opening vmbl tag appends a tab and a star bullet, and each closing one appends a
     * newline, so every item sits on its own bulleted line; any other tag passed to the handler
     * adds nothing.
     */
    public final class BulletTagHandler implements Html.TagHandler {

        @Override
        public final void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
            
            if (tag.equals("vmbl") && opening) {
                output.append("\t☆  ");
            }

            if (tag.equals("vmbl") && !opening) {
                output.append("\n");
            }

        }

    }
}
