// Stand-in for the crash-log facade app.analytics.Analytics: keys and messages go to android.util.Log.
package app.analytics;

import android.util.Log;

public final class Analytics {
  private static final Analytics INSTANCE = new Analytics();

  public final Keys keys = new Keys();

  public static Analytics getInstance() {
    return INSTANCE;
  }

  public void setKey(String key, boolean value) {
    keys.set(key, String.valueOf(value));
  }

  public void log(String message) {
    Log.i("CrashLog", message);
  }

  public static final class Keys {
    public void set(String key, String value) {
      Log.i("CrashLog", key + " = " + value);
    }
  }
}
