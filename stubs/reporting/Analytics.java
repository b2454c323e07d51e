// Stand-in for the crash-report facade reporting.Analytics: exceptions go to android.util.Log.
package reporting;

import android.util.Log;

public final class Analytics {
  private static final Analytics INSTANCE = new Analytics();

  public static Analytics getInstance() {
    return INSTANCE;
  }

  public void logException(Throwable throwable) {
    Log.w("CrashLog", "Non-fatal", throwable);
  }
}
