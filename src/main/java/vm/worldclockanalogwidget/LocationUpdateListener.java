/*
 * Runs when a location fix arrives for the widgets queued in WidgetPrefs.travelLocations. Each
 * queued widget has its stored latitude and longitude reset to "0" and is redrawn if the screen is
 * on. The queue is then emptied, so each widget is handled once per fix. The three provider
 * callbacks do nothing.
 */
package vm.worldclockanalogwidget;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import app.widget.WidgetUpdateTask;

public final class LocationUpdateListener implements LocationListener {
    @Override
    public void onLocationChanged(final Location loc) {
        // With no queue map the fix is ignored entirely, and nothing is logged.
        if (WidgetPrefs.travelLocations == null) {
            return;
        }
        WidgetPrefs widgetPrefs = new WidgetPrefs();
        for (final Integer widgetId : WidgetPrefs.travelLocations.keySet()) {
            // Coordinates are reset under the size index the map value holds for this widget.
            widgetPrefs.setCityLatitude(MyApplication.appContext, WidgetPrefs.travelLocations.get(widgetId), "0", widgetId);
            widgetPrefs.setCityLongitude(MyApplication.appContext, WidgetPrefs.travelLocations.get(widgetId), "0", widgetId);
            // While the screen is off the coordinates are still reset, but no draw task is queued.
            if (!WidgetPrefs.isScreenOff()) {
                new WidgetUpdateTask().execute(String.valueOf(WidgetPrefs.travelLocations.get(widgetId)), String.valueOf(widgetId), "");
            }
        }
        // The queue is emptied only after every widget has been processed. A widget that needs new
        // coordinates later must be queued again and waits for the next fix.
        WidgetPrefs.travelLocations.clear();
        Log.d("Alex debug info:", (new StringBuilder("drawClockFace: travel mode: Osvezena lokacija! Sa ")).append(loc.getProvider()).toString());
    }

    @Override
    public void onProviderDisabled(final String provider) {
    }

    @Override
    public void onProviderEnabled(final String provider) {
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) { }
}
