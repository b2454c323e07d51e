// Stand-in for Play Billing's internal logger (obfuscated z3.i_2), writing to android.util.Log.
package z3;

import android.util.Log;

public final class i_2 {
  public static void e(String tag, String msg) {
    Log.v(tag, msg);
  }

  public static void f(String tag, String msg) {
    Log.w(tag, msg);
  }
}
