// Stand-in for an internal type of the ads SDK: the native ad view host; compile only.
package app.crypto;

import android.view.View;
import android.view.ViewGroup;

public interface ap0 {
    View a2(String assetId);
    View e();
    ViewGroup f();
    Object l();
    void g0(Object id, View view);
    r3.a_2 j();
}
