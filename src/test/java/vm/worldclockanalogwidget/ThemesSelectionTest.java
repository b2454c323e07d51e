/*
 * Drives the theme list screen over one L widget. Applying a theme changes only its look after a
 * confirm. Paid themes carry a padlock and lead to the upgrade screen. Factory themes refuse
 * changes while saved ones can be renamed. Sharing sends the themes file through the app's
 * FileProvider. The static helpers position, longPress, saveTheme and themeValue are shared with
 * ThemeSaveDialogTest. Factory theme ids are small negatives such as -1, -3 and -19; saved themes
 * start at -101.
 */
package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vm.worldclockanalogwidget.SelectionPickersTest.padlockColour;
import static vm.worldclockanalogwidget.SelectionPickersTest.row;
import static vm.worldclockanalogwidget.SettingsScreensTest.dialog;
import static vm.worldclockanalogwidget.SettingsScreensTest.open;
import static vm.worldclockanalogwidget.SettingsScreensTest.press;
import static vm.worldclockanalogwidget.SettingsScreensTest.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import vm.worldclockanalogwidget.light.R;
import vm.worldclockanalogwidget.light.UpgradeActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesSelectionTest {

    private int id;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.reset();
        id = Host.place(MainAppWidgetProvider_L.class);
    }

    /**
     * Adapter items are Integer theme ids. The search fails with an AssertionError rather than
     * returning -1, so a missing theme fails the test at the lookup.
     */
    static int position(ListView list, int themeId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ((Integer) list.getAdapter().getItem(i) == themeId) return i;
        }
        throw new AssertionError("theme " + themeId + " not listed");
    }

    /** Long-presses a row; picks the context menu item when item >= 0. */
    static void longPress(ListView list, int position, int item) {
        // The list is measured and laid out into a tall 480×8000 box so its rows exist as child
        // views. getChildAt needs the index relative to the first visible row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 8000);
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        Host.settle();
        if (item >= 0) {
            shadowOf(dialog().getListView()).performItemClick(item);
            Host.settle();
        }
    }

    /**
     * Saves through the real dialog and does not check the result; callers assert on it
     * afterwards.
     */
    static void saveTheme(int widgetId, String name) {
        ThemeSaveDialog save = open(ThemeSaveDialog.class, widgetId, 0);
        save.nameEdit.setText(name);
        save.findViewById(R.id.save_theme_ok).performClick();
    }

    /**
     * The file name is the package name plus the given suffix. Returns null when the theme has no
     * such value.
     */
    static String themeValue(String file, int key, int themeId) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName() + file, Context.MODE_PRIVATE)
                .getString(app.getString(key) + "_Theme" + themeId, null);
    }

    @Test
    public void applyingAThemeAfterTheConfirmChangesTheLookButKeepsPlaceWeatherAndSecondHand() {
        WidgetPrefs look = new WidgetPrefs();
        look.setBackColour(app, 0, 0xFF123456, id);
        look.setTimezoneEntry(app, 0, "Asia/Tokyo", id);
        look.setCustomTimeZoneName(app, 0, "Tokyo", id);
        look.setCityLatitude(app, 0, "35.68", id);
        // Weather and second hand are set on the cached settings object directly, so only those
        // in-memory values are in play until the theme is applied.
        WidgetPrefs.clockSettings.get(id).displayWeather = true;
        WidgetPrefs.clockSettings.get(id).useSecondHand = true;

        ThemesSelection themes = open(ThemesSelection.class, id, 0);
        int ocean = position(themes.themesList, -3);
        // Theme -3 is what the test calls ocean; its row preview must already be a BitmapDrawable.
        assertTrue(((ImageView) row(themes.themesList, ocean).findViewById(R.id.nightClockPreview)).getDrawable()
                instanceof BitmapDrawable);
        shadowOf(themes.themesList).performItemClick(ocean);
        press(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling the confirm leaves the widget's back colour unchanged.
        assertEquals(0xFF123456, WidgetPrefs.getBackColour(0, id));
        shadowOf(themes.themesList).performItemClick(ocean);
        press(AlertDialog.BUTTON_POSITIVE);

        assertTrue(themes.isFinishing());
        String oceanBack = themeValue("_FactoryThemes", R.string.pick_back_colour, -3);
        // After the confirm, the widget's stored colour string equals the factory file's string
        // for theme -3. Parsed as a number, it equals what getBackColour returns.
        assertEquals(oceanBack, prefs().getString(app.getString(R.string.pick_back_colour) + id, null));
        assertEquals(Long.parseLong(oceanBack), WidgetPrefs.getBackColour(0, id));
        // Zone, city name, latitude, weather and second hand all survive the theme. The second
        // hand is also written to preferences under useSecondHandIds[0] plus the widget id.
        assertEquals("Asia/Tokyo", WidgetPrefs.getTimezoneEntry(0, id));
        assertEquals("Tokyo", WidgetPrefs.getCustomTimeZoneName(0, id));
        assertEquals(35.68f, WidgetPrefs.getCityLatitude(0, id), 1e-4);
        assertTrue(WidgetPrefs.getDisplayWeather(0, id));
        assertTrue(WidgetPrefs.clockSettings.get(id).useSecondHand);
        assertTrue(prefs().getBoolean(app.getString(WidgetPrefs.useSecondHandIds[0]) + id, false));
    }

    @Test
    public void paidThemesShowAPadlockAndAskToBuyUnpaid() {
        WidgetPrefs.saveThemeSettings(app, -19, id);
        ThemesSelection themes = open(ThemesSelection.class, id, 0);
        int paid = position(themes.themesList, -19);
        // padlockColour comes from SelectionPickersTest: the paid theme -19 is tinted, and the
        // free theme -1 gives 0.
        assertEquals(app.getColor(R.color.material_light_blue_700), padlockColour(row(themes.themesList, paid)));
        assertEquals(0, padlockColour(row(themes.themesList, position(themes.themesList, -1))));

        shadowOf(themes.themesList).performItemClick(paid);
        assertEquals(app.getString(R.string.do_you_want_to_buy), shadowOf(dialog()).getMessage().toString());
        // Agreeing to buy starts UpgradeActivity and leaves the list open.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(themes).getNextStartedActivity().getComponent().getClassName());
        assertFalse(themes.isFinishing());
    }

    @Test
    public void factoryThemesRefuseChangesAndSavedOnesAreRenamed() {
        saveTheme(id, "Mine");
        ThemesSelection themes = open(ThemesSelection.class, id, 0);
        longPress(themes.themesList, position(themes.themesList, -1), -1);
        assertEquals(app.getString(R.string.cant_change_factory_theme), shadowOf(dialog()).getMessage().toString());

        // Menu item 0 on a saved theme opens a rename dialog whose view is an EditText. A name
        // already in use is refused with the same message as when saving.
        longPress(themes.themesList, position(themes.themesList, -101), 0);
        ((EditText) shadowOf(dialog()).getView()).setText("Paper");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.theme_already_exists), shadowOf(dialog()).getMessage().toString());

        longPress(themes.themesList, position(themes.themesList, -101), 0);
        ((EditText) shadowOf(dialog()).getView()).setText("Evening");
        press(AlertDialog.BUTTON_POSITIVE);
        // A second dialog follows the rename and must also be confirmed before the new name is
        // stored.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Evening", WidgetPrefs.getThemeName(-101));
        assertEquals("Evening", themeValue("_myThemes", R.string.theme_name, -101));
    }

    @Test
    public void shareMailsTheThemesFileThroughTheFileProvider() throws Exception {
        saveTheme(id, "Mine");
        ThemesSelection themes = open(ThemesSelection.class, id, 0);
        // The share item is taken from the shadow's options menu and passed to
        // onOptionsItemSelected directly.
        themes.onOptionsItemSelected(shadowOf(themes).getOptionsMenu().findItem(R.id.shareButton));
        Intent chooser = shadowOf(themes).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail intent must grant read access to the URI, or the receiving app could not open
        // the file.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".fileprovider", file.getAuthority());
        // The shared file is a copy in the cache directory named by the URI's last path segment,
        // and it must contain the saved theme's name.
        File copy = new File(app.getCacheDir(), file.getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(copy.toPath()), "UTF-8").contains("Mine"));
    }
}
