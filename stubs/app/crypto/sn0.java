// Stand-in for an internal type of the ads SDK: the native ad assets; compile only.
package app.crypto;

import android.view.View;

public class sn0 {
    public View d;
    public x60 j;
    public Object n() { return null; }
    public x60 q() { return null; }
}
