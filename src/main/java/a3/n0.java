/*
 * Async step picked by kind tag. Tag 0 chains the owner's q4 result for the impression-signals
 * call through an h0_2 that rewrites the incoming URI list. Other tags parse the stream with
 * vf1.a.
 */
package a3;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.crypto.nu1;
import app.crypto.td;
import app.crypto.ut1;
import app.crypto.vf1;

public final class n0 implements ut1 {
    public final td b;
    public final int a;

    public n0(td source, int kind) {
        this.a = kind;
        this.b = source;
    }

    @Override // app.crypto.ut1
    public final nu1 e(Object obj) throws IOException {
        switch (this.a) {
            case 0:
                // Tag 0 needs the td to be an e_2, or this cast throws ClassCastException.
                e_2 owner = (e_2) this.b;
                ArrayList list = (ArrayList) obj;
                return d4.b0_2.s(owner.q4("google.afma.nativeAds.getPublisherCustomRenderedImpressionSignals"), new h0_2(owner, list), owner.u);
            default:
                InputStream inputStream = (InputStream) obj;
                return d4.b0_2.q(vf1.a(inputStream));
        }
    }
}
