/*
 * Gives the billing code a premium_version purchase whose signature does not belong to its JSON,
 * then opens the upgrade screen. The test checks that an invalid signature is logged and that no
 * paid state is recorded in the SKU state, the dialogs, the fields or the stored value.
 */
package vm.worldclockanalogwidget.light;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import vm.worldclockanalogwidget.WidgetPrefs;

/** A purchase the store hands over must pass app.billing.Security; a forged one is refused. */
@RunWith(RobolectricTestRunner.class)
public class BillingSignatureTest {

    @After
    public void tearDown() {
        v1.b_2.setPurchasesForTest();
    }

    @Test
    public void purchaseWithABadSignatureIsRefused() throws Exception {
        String json = new JSONObject().put("productId", "premium_version").put("purchaseState", 0)
                .put("purchaseToken", "token-1").put("acknowledged", true).toString();
        // 256 zero bytes encoded as Base64 without line breaks: a signature made up for the test,
        // not one made from the JSON.
        String forged = Base64.encodeToString(new byte[256], Base64.NO_WRAP);
        v1.b_2.setPurchasesForTest(new Purchase(json, forged));

        UpgradeActivity upgrade = UpgradeActivityTest.open();
        // The refusal shows up as a message under the billing log tag.
        assertTrue(ShadowLog.getLogsForTag("Alex billing").stream().anyMatch(l -> l.msg.startsWith("Invalid signature on purchase")));
        // Refused: the SKU keeps no state, nothing is stored as paid, no dialog says it succeeded.
        assertNull(upgrade.billing.purchaseStates.get("premium_version").getValue());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Both the field and the stored value are checked, so neither memory nor preferences
        // report the purchase.
        assertFalse(WidgetPrefs.eigenValue);
        assertFalse(WidgetPrefs.readEigenValue());
        assertFalse(WidgetPrefs.purchaseCompleted);
    }
}
