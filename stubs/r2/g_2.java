// Stand-in for an internal type of the ads SDK: the click handler of the web view client; compile only.
package r2;

import app.crypto.ls;

public class g_2 {
    public g_2(ls listener, Object extra) {}
}
