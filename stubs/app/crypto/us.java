// Stand-in for an internal type of the ads SDK: the JavaScript engine factory; compile only.
package app.crypto;

import android.content.Context;

public class us {
    public Context b;
    public String c;
    public e30 d;
}
