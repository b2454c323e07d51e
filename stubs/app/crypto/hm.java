// Stand-in for an internal type of the ads SDK: the attribution view; compile only.
package app.crypto;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class hm extends View {
    public hm(Context context, gm asset, RelativeLayout.LayoutParams params) { super(context); }
}
