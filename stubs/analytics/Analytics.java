// Stand-in for the analytics facade analytics.Analytics: properties and events go to android.util.Log.
package analytics;

import android.util.Log;

public final class Analytics {
  private static final Analytics INSTANCE = new Analytics();

  public static Analytics getInstance() {
    return INSTANCE;
  }

  public void setProperty(String name, boolean value) {
    Log.i("Analytics", name + " = " + value);
  }

  public void logEvent(String name) {
    Log.i("Analytics", name);
  }
}
