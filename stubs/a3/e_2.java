// Stand-in for an internal type of the ads SDK: the click and impression signal helper; compile only.
package a3;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import java.util.concurrent.Executor;
import app.crypto.eb;
import app.crypto.jb;
import app.crypto.nu1;
import app.crypto.td;

public class e_2 implements td {
    public Signals r;
    public Context q;
    public Executor u;
    public void m4(WebView view) {}
    public boolean o4(Uri uri) { return false; }
    public static Uri u4(Uri uri, String key, String value) { return null; }
    public nu1 q4(String function) { return null; }
    public Object p4(Context context, Object a, Object b, Object c, Object d) { return null; }
    public static class Signals {
        public eb b;
        public Uri a(Uri uri, Context context, View view, Object activity) throws jb { return null; }
    }
}
