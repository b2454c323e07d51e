/*
 * Exercises the save-theme dialog over one L widget whose back colour is set to 0xFF123456 before
 * each test. The tests cover saving under a new name, refusing an empty or taken name, overwriting
 * a listed theme only after the confirm, and deleting from the dialog's list. Saved themes are
 * read back from the "_myThemes" preferences file through ThemesSelectionTest.themeValue, keyed by
 * resource string plus "_Theme" plus theme id. Saved ids start at -101 and the next one gets -102.
 */
package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vm.worldclockanalogwidget.SettingsScreensTest.dialog;
import static vm.worldclockanalogwidget.SettingsScreensTest.open;
import static vm.worldclockanalogwidget.SettingsScreensTest.press;
import static vm.worldclockanalogwidget.ThemesSelectionTest.longPress;
import static vm.worldclockanalogwidget.ThemesSelectionTest.saveTheme;
import static vm.worldclockanalogwidget.ThemesSelectionTest.themeValue;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import vm.worldclockanalogwidget.light.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeSaveDialogTest {

    private int id;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Resets Host before placing the widget, so every test starts with no saved themes and the
        // first one saved gets id -101.
        Host.reset();
        id = Host.place(MainAppWidgetProvider_L.class);
        // The colour is a negative int because its top bit is set, so the saved theme stores it as
        // String.valueOf of that negative value.
        new WidgetPrefs().setBackColour(app, 0, 0xFF123456, id);
    }

    @Test
    public void savesTheWidgetsLookAsANewTheme() {
        ThemeSaveDialog save = open(ThemeSaveDialog.class, id, 0);
        save.nameEdit.setText("Mine");
        assertEquals(app.getString(R.string.theme_hint_ok), save.hintView.getText().toString());
        save.findViewById(R.id.save_theme_ok).performClick();
        assertTrue(save.isFinishing());
        assertEquals("[-101]", WidgetPrefs.getSavedThemeIds().toString());
        assertEquals("Mine", themeValue("_myThemes", R.string.theme_name, -101));
        assertEquals(String.valueOf(0xFF123456), themeValue("_myThemes", R.string.pick_back_colour, -101));

        saveTheme(id, "Second");
        assertEquals("Second", themeValue("_myThemes", R.string.theme_name, -102));
    }

    @Test
    public void refusesAnEmptyOrTakenName() {
        ThemeSaveDialog save = open(ThemeSaveDialog.class, id, 0);
        // Clicking OK with no name opens a message dialog instead of saving or closing.
        save.findViewById(R.id.save_theme_ok).performClick();
        assertEquals(app.getString(R.string.theme_name_empty), shadowOf(dialog()).getMessage().toString());

        save.nameEdit.setText("Paper");
        assertEquals(app.getString(R.string.theme_hint), save.hintView.getText().toString());
        save.findViewById(R.id.save_theme_ok).performClick();
        assertEquals(app.getString(R.string.theme_already_exists), shadowOf(dialog()).getMessage().toString());
        // A taken name leaves the dialog open and saves nothing.
        assertFalse(save.isFinishing());
        assertTrue(WidgetPrefs.getSavedThemeIds().isEmpty());
    }

    @Test
    public void overwritesAPickedThemeOnlyAfterTheConfirm() {
        saveTheme(id, "Old");
        new WidgetPrefs().setBackColour(app, 0, 0xFF654321, id);
        ThemeSaveDialog save = open(ThemeSaveDialog.class, id, 0);
        save.nameEdit.setText("New");
        shadowOf(save.themesList).performItemClick(0);
        // Picking a listed theme asks first, and the negative button leaves the stored theme with
        // its old colour.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(String.valueOf(0xFF123456), themeValue("_myThemes", R.string.pick_back_colour, -101));

        shadowOf(save.themesList).performItemClick(0);
        // The positive button overwrites theme -101 in place with the new colour and name, so no
        // second id is added.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(save.isFinishing());
        assertEquals(String.valueOf(0xFF654321), themeValue("_myThemes", R.string.pick_back_colour, -101));
        assertEquals("New", themeValue("_myThemes", R.string.theme_name, -101));
        assertEquals("[-101]", WidgetPrefs.getSavedThemeIds().toString());
    }

    @Test
    public void deletingFromItsListMovesTheNextThemeUp() {
        saveTheme(id, "First");
        new WidgetPrefs().setBackColour(app, 0, 0xFF654321, id);
        saveTheme(id, "Second");
        ThemeSaveDialog save = open(ThemeSaveDialog.class, id, 0);
        assertEquals(2, save.themesList.getAdapter().getCount());

        // Opens the context menu on row 0 and picks item 1, then confirms. The remaining theme is
        // renumbered to -101, so saved ids stay contiguous.
        longPress(save.themesList, 0, 1);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(-101), Arrays.asList(WidgetPrefs.getSavedThemeIds().toArray()));
        assertEquals("Second", themeValue("_myThemes", R.string.theme_name, -101));
        assertEquals(String.valueOf(0xFF654321), themeValue("_myThemes", R.string.pick_back_colour, -101));
        assertEquals(1, save.themesList.getAdapter().getCount());
    }
}
