/*
 * Callable that reads view signals from the owner's r.b and appends them as an "ms" parameter to
 * each URL the owner's o4 accepts; other URLs are logged and kept unchanged, in order.
 */
package a3;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.crypto.a30;
import app.crypto.eb;

public final class m0_2
implements Callable {
    public final e_2 a;
    public final List b;
    public final r3.a_2 c;

    public m0_2(e_2 owner, List urls, r3.a_2 view) {
        this.a = owner;
        this.b = urls;
        this.c = view;
    }

    public final Object call()
            throws Exception {
        e_2 owner = this.a;
        List<Uri> urls = this.b;
        r3.a_2 view = this.c;
        eb signalSource = owner.r.b;
        String signals = "";
        // With no eb the signals stay empty, and the call throws just as when d() returns null or
        // an empty string.
        if (signalSource != null) {
            signals = signalSource.d(owner.q, (View)r3.b_2.g0(view), null);
        }
        if (TextUtils.isEmpty(signals)) {
            throw new Exception("Failed to get view signals.");
        }
        ArrayList<Uri> result = new ArrayList<>();
        for (Uri uri : urls) {
            if (!owner.o4(uri)) {
                a30.g("Not a Google URL: " + uri);
            } else {
                uri = e_2.u4(uri, "ms", signals);
            }
            result.add(uri);
        }
        // Each URL is added whether or not it was rewritten, so only an empty input list gets
        // here.
        if (result.isEmpty()) {
            throw new Exception("Empty impression URLs result.");
        }
        return result;
    }
}
