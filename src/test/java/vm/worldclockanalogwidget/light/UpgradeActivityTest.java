/*
 * Runs UpgradeActivity under Robolectric with both WidgetPrefs billing flags off and checks the
 * chain of dialogs that follows a purchase that buys nothing. open builds and shows the activity,
 * and press clicks a dialog button; each is followed by Host.settle before the test looks at the
 * result. buyPrompt walks from the unsuccessful-purchase dialog, through the purchase button, to
 * the buy prompt. Each test then presses a button on that prompt or on the billing-problem dialog
 * and checks what the activity does next: it opens the store listing, or it finishes with nothing
 * started.
 */
package vm.worldclockanalogwidget.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import vm.worldclockanalogwidget.Host;
import vm.worldclockanalogwidget.WidgetPrefs;

/** The upgrade screen as the settings' upgrade header opens it, with a store where nothing is bought. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @Before
    public void setUp() {
        // The flags are static, so they are set before every test to give each test the same
        // billing state whatever an earlier test left behind.
        WidgetPrefs.billingAvailable = false;
        WidgetPrefs.billingConnected = false;
    }

    static UpgradeActivity open() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views can be found and clicked.
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        Host.settle();
        return upgrade;
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Host.settle();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * The store's answer that nothing is bought shows the unsuccessful-purchase dialog over the
     * screen; the purchase button under it starts a flow that buys nothing. OK on the dialog gives
     * the buy prompt, which this returns.
     */
    static AlertDialog buyPrompt(UpgradeActivity upgrade) {
        AlertDialog failed = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Nothing may follow the two line breaks after the colon.
        assertEquals("In-app purchase unsuccessful: \n\n", message(failed));
        upgrade.findViewById(R.id.upgrade_ok).performClick();
        Host.settle();
        assertEquals(View.GONE, upgrade.findViewById(R.id.upgrade_ok).getVisibility());
        // The click opens no new dialog, so the unsuccessful-purchase dialog is still the latest
        // one.
        assertEquals(failed, ShadowAlertDialog.getLatestAlertDialog());
        press(failed, DialogInterface.BUTTON_POSITIVE);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(upgrade.getString(R.string.do_you_want_to_buy_2), message(prompt));
        return prompt;
    }

    @Test
    public void unsuccessfulPurchaseLeadsToTheStoreListing() {
        UpgradeActivity upgrade = open();
        String description = ((TextView) upgrade.findViewById(R.id.textViewUpgradeDescription)).getText().toString();
        // Passing the description as the assertion message makes a failure print the whole text.
        assertTrue(description, description.startsWith("The full version adds:\n\n\t☆  all hand styles\n\t☆  all built-in themes\n"));

        press(buyPrompt(upgrade), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(upgrade.getString(R.string.app_market_url), store.getDataString());
        assertTrue(upgrade.isFinishing());
        // Checks the in-memory flag and then the stored value, so that neither was set by a
        // purchase that bought nothing.
        assertFalse(WidgetPrefs.eigenValue);
        assertFalse(WidgetPrefs.readEigenValue());
    }

    @Test
    public void laterClosesAndABrokenConnectionShowsTheProblem() {
        UpgradeActivity upgrade = open();
        press(buyPrompt(upgrade), DialogInterface.BUTTON_NEGATIVE);
        // The negative button must start no activity, not even the store listing.
        assertNull(shadowOf(upgrade).getNextStartedActivity());
        assertTrue(upgrade.isFinishing());

        upgrade = open();
        // Set again after open, so that the click below meets no connection even if the activity's
        // startup changed the flag.
        WidgetPrefs.billingConnected = false;
        upgrade.findViewById(R.id.upgrade_ok).performClick();
        // No settle follows the click, so the problem dialog has to be shown at once.
        AlertDialog problem = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(upgrade.getString(R.string.problem_billing), message(problem));
        press(problem, DialogInterface.BUTTON_POSITIVE);
        assertTrue(upgrade.isFinishing());
    }
}
