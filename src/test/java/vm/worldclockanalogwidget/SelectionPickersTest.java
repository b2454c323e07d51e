package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vm.worldclockanalogwidget.SettingsScreensTest.click;
import static vm.worldclockanalogwidget.SettingsScreensTest.dialog;
import static vm.worldclockanalogwidget.SettingsScreensTest.open;
import static vm.worldclockanalogwidget.SettingsScreensTest.pref;
import static vm.worldclockanalogwidget.SettingsScreensTest.press;
import static vm.worldclockanalogwidget.SettingsScreensTest.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.billing.BillingManager;

import vm.worldclockanalogwidget.light.R;
import vm.worldclockanalogwidget.light.UpgradeActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectionPickersTest {

    private int id;

    @Before
    public void setUp() {
        Host.reset();
        id = Host.place(MainAppWidgetProvider_L.class);
    }

    /** A list row as the list shows it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static int padlockColour(View row) {
        return ((PorterDuffColorFilter) ((ImageView) row.findViewById(R.id.padlockIcon)).getColorFilter()).getColor();
    }

    @Test
    public void handsPickerListsDrawnPreviewsAndStoresThePick() {
        SelectionHourHandsType picker = open(SelectionHourHandsType.class, id, 0);
        assertEquals(20, picker.themesList.getAdapter().getCount());
        Bitmap day = ((BitmapDrawable) ((ImageView) row(picker.themesList, 2).findViewById(R.id.dayClockPreview))
                .getDrawable()).getBitmap();
        assertEquals(12 * WidgetPrefs.getHQModeLevel(0, id), day.getWidth());
        assertNotEquals(0, Color.alpha(day.getPixel(day.getWidth() / 2, day.getHeight() / 2)));

        shadowOf(picker.themesList).performItemClick(2);
        assertTrue(picker.isFinishing());
        assertEquals("2", prefs().getString(picker.getString(R.string.hour_hands_type) + id, null));
    }

    /** Without a widget id the pickers show nothing, and a paid answer then finds no banner to hide. */
    @Test
    public void pickersWithoutAWidgetIdTakeThePaidAnswer() {
        SelectionHourHandsType hands = open(SelectionHourHandsType.class, AppWidgetManager.INVALID_APPWIDGET_ID, 0);
        hands.billingHelper.purchaseStates.get("premium_version").setValue(BillingManager.SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
        ThemesSelection themes = open(ThemesSelection.class, AppWidgetManager.INVALID_APPWIDGET_ID, 0);
        themes.billingHelper.purchaseStates.get("premium_version").setValue(BillingManager.SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
        assertTrue(WidgetPrefs.eigenValue);
        assertNull(themes.themesList);
    }

    @Test
    public void backRestoresTheValueHeldOnEntry() {
        int hands = WidgetPrefs.getHourHandsType(0, id);
        SelectionHourHandsType handsPicker = open(SelectionHourHandsType.class, id, 0);
        row(handsPicker.themesList, 5);
        assertEquals(5, WidgetPrefs.getHourHandsType(0, id));
        handsPicker.onBackPressed();
        assertEquals(hands, WidgetPrefs.getHourHandsType(0, id));

        int text = WidgetPrefs.getHourTextType(0, id);
        SelectionHourTextType textPicker = open(SelectionHourTextType.class, id, 0);
        row(textPicker.themesList, 1 - text);
        textPicker.onBackPressed();
        assertEquals(text, WidgetPrefs.getHourTextType(0, id));

        textPicker = open(SelectionHourTextType.class, id, 0);
        shadowOf(textPicker.themesList).performItemClick(1 - text);
        assertEquals(1 - text, WidgetPrefs.getHourTextType(0, id));
    }

    @Test
    public void handsAboveThreeUnpaidAskToBuyAndOpenTheUpgrade() {
        int hands = WidgetPrefs.getHourHandsType(0, id);
        SelectionHourHandsType picker = open(SelectionHourHandsType.class, id, 0);
        assertEquals(0, padlockColour(row(picker.themesList, 3)));
        assertEquals(picker.getColor(R.color.material_light_blue_700), padlockColour(row(picker.themesList, 4)));
        picker.onBackPressed();

        picker = open(SelectionHourHandsType.class, id, 0);
        shadowOf(picker.themesList).performItemClick(4);
        assertEquals(picker.getString(R.string.do_you_want_to_buy), shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertEquals(hands, WidgetPrefs.getHourHandsType(0, id));
    }

    @Test
    public void marksPickedFromCustomizeReturnOkAndTheHourTextSwitchFollows() {
        PreferencesFragmented_L settings = open(PreferencesFragmented_L.class, id, 0);
        PreferenceFragment customize = SettingsScreensTest.header(settings, 1);
        SwitchPreference hourText = pref(customize, WidgetPrefs.useHourTextIds, 0);
        if (!hourText.isChecked()) click(customize, WidgetPrefs.useHourTextIds, 0);
        assertTrue(WidgetPrefs.getUseHourText(0, id));

        click(customize, WidgetPrefs.hourMarksTypeIds, 0);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        SelectionHourMarksType marks = Robolectric.buildActivity(SelectionHourMarksType.class, pick).setup().get();
        shadowOf(marks.themesList).performItemClick(2);
        assertEquals(Activity.RESULT_OK, shadowOf(marks).getResultCode());
        assertEquals(2, WidgetPrefs.getHourMarksType(0, id));
        assertFalse(WidgetPrefs.getUseHourText(0, id));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(marks).getResultIntent());
        assertFalse(hourText.isChecked());

        marks = open(SelectionHourMarksType.class, id, 0);
        row(marks.themesList, 3);
        marks.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(marks).getResultCode());
        assertEquals(2, WidgetPrefs.getHourMarksType(0, id));

        click(customize, WidgetPrefs.useHourTextIds, 0);
        assertTrue(WidgetPrefs.getUseHourText(0, id));
        assertEquals(0, WidgetPrefs.getHourMarksType(0, id));
    }
}
