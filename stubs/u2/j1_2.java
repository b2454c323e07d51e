// Stand-in for an internal type of the ads SDK: its utilities; compile only.
package u2;

import android.os.Handler;

public class j1_2 {
    public static Handler i;
    public static boolean M(String value) { return false; }
}
