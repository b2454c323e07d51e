// Stand-in for the crash log (obfuscated p4.h_2): keys and messages go to android.util.Log.
package p4;

import android.util.Log;

public final class h_2 {
  private static final h_2 INSTANCE = new h_2();

  public static h_2 a() {
    return INSTANCE;
  }

  /** Sets a key. */
  public void d(String key, boolean value) {
    Log.i("CrashLog", key + " = " + value);
  }

  /** Logs a message. */
  public void b(String message) {
    Log.i("CrashLog", message);
  }
}
