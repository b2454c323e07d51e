// Stand-in for an internal type of the ads SDK: the JavaScript engine; compile only.
package app.crypto;

import android.content.Context;

public class is {
    public Host o;
    public is(Context context, e30 config) {}
    public static void b(Runnable task) {}
    public void z0(String path, Object handler) {}
    public interface Host { Object U(); }
}
