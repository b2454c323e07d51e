// Stand-in for an internal type of the ads SDK: the click URL signal appender; compile only.
package a3;

import android.net.Uri;
import app.crypto.no1;

public class f0_2 implements no1 {
    public f0_2(Uri uri) {}
    public Object a(Object signal) { return null; }
}
