package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityDatabaseTest {

    /** Exactly one row of that name in that zone gives its coordinates; none or several give zero. */
    @Test
    public void findCityUsesOnlyASingleMatch() {
        CityDatabase cities = CityDatabase.getInstance(true);
        CityDatabase.City london = cities.findCity("London", "Europe/London");
        assertEquals("51.5074,-0.1278", london.latitude + "," + london.longitude);
        CityDatabase.City twoRows = cities.findCity("Springfield", "America/Chicago");
        assertEquals("Springfield 0.0,0.0", twoRows.cityName + " " + twoRows.latitude + "," + twoRows.longitude);
        CityDatabase.City wrongZone = cities.findCity("London", "Asia/Tokyo");
        assertEquals("0.0,0.0", wrongZone.latitude + "," + wrongZone.longitude);
    }
}
