// Stand-in for the crash-log facade p4.Analytics: messages go to android.util.Log.
package p4;

import android.util.Log;

public final class Analytics {
  private static final Analytics INSTANCE = new Analytics();

  public static Analytics getInstance() {
    return INSTANCE;
  }

  public void log(String message) {
    Log.i("CrashLog", message);
  }
}
