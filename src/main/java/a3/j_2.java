/*
 * Supplier picked by kind tag: tag 0 lowercases the h_2 string, passes it to d4.k0_2.m and returns
 * it; tag 1 makes a new d4.m0_2; other tags return an hk0's field l.
 */
package a3;

import java.util.Locale;

import app.crypto.hk0;
import app.crypto.pd2;

public final class j_2 implements pd2 {
    public final int a;
    public final Object b;

    public j_2(Object source, int kind) {
        this.a = kind;
        this.b = source;
    }

    @Override // app.crypto.pd2
    public final Object b() {
        switch (this.a) {
            case 0:
                String lowerCase = ((h_2) this.b).a.toLowerCase(Locale.ROOT);
                d4.k0_2.m(lowerCase);
                return lowerCase;
            case 1:
                return new d4.m0_2();
            default:
                return ((hk0) this.b).l;
        }
    }
}
