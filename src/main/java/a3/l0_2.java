/*
 * Async step picked by kind tag. Tag 0 chains the owner's q4 result for the click-signals call
 * through an f0_2 built from the incoming Uri, passing the owner's u. Other tags apply an eh1 to
 * the input and wrap the value with d4.b0_2.q.
 */
package a3;

import android.net.Uri;

import org.json.JSONException;

import app.crypto.eh1;
import app.crypto.kf1;
import app.crypto.nu1;
import app.crypto.qv0;
import app.crypto.ut1;

public final class l0_2 implements ut1 {
    public final int a;
    public final Object b;

    public l0_2(Object source, int kind) {
        this.a = kind;
        this.b = source;
    }

    @Override // app.crypto.ut1
    public final nu1 e(Object obj) throws JSONException, kf1, qv0 {
        switch (this.a) {
            case 0:
                e_2 owner = (e_2) this.b;
                Uri uri = (Uri) obj;
                return d4.b0_2.s(owner.q4("google.afma.nativeAds.getPublisherCustomRenderedClickSignals"), new f0_2(uri), owner.u);
            default:
                return d4.b0_2.q(((eh1) this.b).e(obj));
        }
    }
}
