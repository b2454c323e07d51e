// Stand-in for an internal type of the ads SDK: the view signal source; compile only.
package app.crypto;

import android.content.Context;
import android.view.View;

public interface eb {
    String d(Context context, View view, Object activity);
}
