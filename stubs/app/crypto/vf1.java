// Stand-in for an internal type of the ads SDK: a stream parser; compile only.
package app.crypto;

import java.io.InputStream;

public class vf1 {
    public static Object a(InputStream in) { return null; }
}
