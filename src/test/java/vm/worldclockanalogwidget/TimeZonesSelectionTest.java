/*
 * Checks the city picker: the screen lists the shipped cities, narrows them as text is typed in
 * searchBox, and on a tap returns the picked zone as a result while filling
 * WidgetPrefs.cityDetails. The filter publishes asynchronously, so the test polls until the list
 * changes before reading it.
 */
package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeZonesSelectionTest {

    @Before
    public void setUp() {
        Host.runTasksAtOnce();
    }

    /**
     * Adapter items are the displayed label strings, in list order.
     */
    private static List<String> labels(ListAdapter adapter) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            found.add((String) adapter.getItem(i));
        }
        return found;
    }

    /** The screen lists the shipped cities, "lon" leaves the matching labels, a pick returns the zone. */
    @Test
    public void listsFiltersAndReturnsPickedCity() throws InterruptedException {
        TimeZonesSelection screen = Robolectric.buildActivity(TimeZonesSelection.class).setup().get();
        ListView list = screen.getListView();
        List<String> all = labels(list.getAdapter());
        // The full shipped list has 64 entries.
        assertEquals(64, all.size());
        assertTrue(all.contains("Springfield, United States(IL) (America/Chicago)"));

        // Typed in capitals, yet lowercase labels match. Barcelona shows that the text can match
        // anywhere inside a label, not only at its start.
        screen.searchBox.setText("LON");
        // The filter works on its own thread and publishes on the main looper.
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 64; i++) {
            Thread.sleep(10);
            Host.settle();
        }
        List<String> shown = labels(list.getAdapter());
        assertEquals(Arrays.asList("Barcelona, Spain (Europe/Madrid)", "London, Canada (America/Toronto)",
                "London, United Kingdom (Europe/London)", "Londrina, Brazil (America/Sao_Paulo)"), shown);

        shadowOf(list).performItemClick(shown.indexOf("London, Canada (America/Toronto)"));
        // The pick returns RESULT_OK with the zone under the "TimeZone" extra. It also stores the
        // city's name and coordinates as strings in the static cityDetails.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("America/Toronto", shadowOf(screen).getResultIntent().getStringExtra("TimeZone"));
        assertEquals("London", WidgetPrefs.cityDetails.cityName);
        assertEquals("42.9849", WidgetPrefs.cityDetails.latitude);
        assertEquals("-81.2453", WidgetPrefs.cityDetails.longitude);
        // Unpaid: the buy reminder stands before the screen closes.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(screen.isFinishing());
    }
}
