package vm.worldclockanalogwidget;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import app.widget.WidgetUpdateTask;

/**
 * Handles one location fix for every widget waiting in WidgetPrefs.clockOffsets. Keys are
 * widget ids, and values are passed to the draw task as the size index.
 */
public final class LocationUpdateListener implements LocationListener {
    @Override
    public void onLocationChanged(final Location loc) {
        if (WidgetPrefs.clockOffsets == null) {
            return;
        }
        WidgetPrefs widgetPrefs = new WidgetPrefs();
        for (final Integer widgetId : WidgetPrefs.clockOffsets.keySet()) {
            // Coordinates are reset under the size index the map value holds for this widget.
            widgetPrefs.setCityLatitude(MyApplication.appContext, WidgetPrefs.clockOffsets.get(widgetId), "0", widgetId);
            widgetPrefs.setCityLongitude(MyApplication.appContext, WidgetPrefs.clockOffsets.get(widgetId), "0", widgetId);
            if (!WidgetPrefs.isScreenOn()) {
                new WidgetUpdateTask().execute(String.valueOf(WidgetPrefs.clockOffsets.get(widgetId)), String.valueOf(widgetId), "");
            }
        }
        // Emptied after the loop, not during it, because the loop walks the key set. Later fixes
        // do nothing until entries are added again.
        WidgetPrefs.clockOffsets.clear();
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
