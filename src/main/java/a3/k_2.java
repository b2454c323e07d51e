/*
 * Supplier picked by kind tag: tag 0 returns a new HashSet holding only the h_2 string lowercased
 * with Locale.ROOT; other tags return an hk0's field n.
 */
package a3;

import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;

import app.crypto.hk0;
import app.crypto.pd2;

public final class k_2 implements pd2 {
    public final int a;
    public final Object b;

    public k_2(Object source, int kind) {
        this.a = kind;
        this.b = source;
    }

    @Override // app.crypto.pd2
    public final Object b() {
        switch (this.a) {
            case 0:
                h_2 spec = (h_2) this.b;
                // A null spec fails here with NullPointerException.
                Objects.requireNonNull(spec);
                HashSet hashSet = new HashSet();
                hashSet.add(spec.a.toLowerCase(Locale.ROOT));
                return hashSet;
            default:
                return ((hk0) this.b).n;
        }
    }
}
