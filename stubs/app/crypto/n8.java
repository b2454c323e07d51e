// Stand-in for an internal type of the ads SDK: a video attach listener; compile only.
package app.crypto;

import android.view.ViewGroup;

public class n8 {
    public n8(ap0 adView, ViewGroup container) {}
}
