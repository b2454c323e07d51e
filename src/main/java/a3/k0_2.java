/*
 * Callable that asks the owner's r to add view signals to a click URI and returns the result only
 * if it carries an "ms" parameter. Otherwise it throws, so waiters see a failure.
 */
package a3;

import android.net.Uri;
import android.view.View;

import java.util.Objects;
import java.util.concurrent.Callable;

import app.crypto.a30;
import app.crypto.jb;

public final class k0_2 implements Callable {
    public final Uri b;
    public final e_2 a;
    public final r3.a_2 c;

    public k0_2(e_2 owner, Uri clickUrl, r3.a_2 view) {
        this.a = owner;
        this.b = clickUrl;
        this.c = view;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        e_2 owner = this.a;
        Uri uri = this.b;
        r3.a_2 view = this.c;
        Objects.requireNonNull(owner);
        try {
            // On jb the error is logged and the original URI is kept, so it passes below only if
            // it already had "ms".
            uri = owner.r.a(uri, owner.q, (View) r3.b_2.g0(view), null);
        } catch (jb e) {
            a30.h("", e);
        }
        if (uri.getQueryParameter("ms") != null) {
            return uri;
        }
        throw new Exception("Failed to append spam signals to click url.");
    }
}
