// Stand-in for an internal type of the ads SDK: a native ad media task; compile only.
package u2;

import android.view.ViewGroup;
import app.crypto.fo0;

public class g_2 implements Runnable {
    public g_2(fo0 renderer, ViewGroup container, int kind) {}
    public void run() {}
}
