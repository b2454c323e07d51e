// Stand-in for an internal type of the ads SDK: the ad overlay frame; compile only.
package o2;

import android.content.Context;
import android.widget.FrameLayout;

public class h_2 extends FrameLayout {
    public h_2(Context context) { super(context); }
}
