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
        WidgetPrefs f = new WidgetPrefs();
        for (final Integer key : WidgetPrefs.clockOffsets.keySet()) {
            // Coordinates are reset under the size index the map value holds for this widget.
            f.setCityLatitude(MyApplication.appContext, WidgetPrefs.clockOffsets.get(key), "0", key);
            f.setCityLongitude(MyApplication.appContext, WidgetPrefs.clockOffsets.get(key), "0", key);
            if (!WidgetPrefs.isScreenOn()) {
                new WidgetUpdateTask().execute(String.valueOf(WidgetPrefs.clockOffsets.get(key)), String.valueOf(key), "");
            }
        }
        // Emptied after the loop, not during it, because the loop walks the key set. Later fixes
        // do nothing until entries are added again.
        WidgetPrefs.clockOffsets.clear();
        Log.d("Alex debug info:", (new StringBuilder("drawClockFace: travel mode: Osvezena lokacija! Sa ")).append(loc.getProvider()).toString());
    }

    @Override
    public void onProviderDisabled(final String s) {
    }

    @Override
    public void onProviderEnabled(final String s) {
    }

    @Override
    public void onStatusChanged(final String s, final int i, final Bundle bundle) { }
}
