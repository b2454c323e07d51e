// Stand-in for an internal type of the ads SDK: a signal request; compile only.
package app.crypto;

import android.os.Bundle;

public class uy {
    public Bundle o;
    public String r;
}
