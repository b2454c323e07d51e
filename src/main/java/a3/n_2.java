/*
 * Turns a uy request into a future of a p_2 parser. It picks a source future, bounds it with a
 * timeout, and sends any failure to an fw0 fallback that gets the caller's uid. It then maps the
 * stream through m_2 tag 0 on executor a.
 */
package a3;

import android.os.Binder;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import app.crypto.ak;
import app.crypto.eu1;
import app.crypto.ew0;
import app.crypto.ex0;
import app.crypto.fw0;
import app.crypto.gw0;
import app.crypto.ju1;
import app.crypto.nu1;
import app.crypto.pj;
import app.crypto.qj;
import app.crypto.ut1;
import app.crypto.uy;

import u2.j1_2;

public final class n_2 implements ut1 {
    public final Executor a;
    public final gw0 b;

    public n_2(Executor executor, gw0 source) {
        this.a = executor;
        this.b = source;
    }

    @Override // app.crypto.ut1
    public final nu1 e(Object obj) {
        uy request = (uy) obj;
        gw0 source = this.b;
        Objects.requireNonNull(source);
        String requestValue = request.r;
        j1_2 utils = r2.r_2.C.c;
        nu1 result;
        // When j1_2.M accepts the request's r value, nothing is fetched and the result is a ju1
        // built around an ex0 with 1.
        if (j1_2.M(requestValue)) {
            result = new ju1(new ex0(1));
        } else {
            pj serviceFlag = ak.q6;
            // Flag ak.q6 chooses between submitting an ew0 to source.c and calling source.d
            // directly.
            if (((Boolean) s2.r_2.d.c.a(serviceFlag)).booleanValue()) {
                result = source.c.s(new ew0(source, request));
            } else {
                result = source.d.b(request);
            }
        }
        // Binder.getCallingUid() reflects the binder caller only on the thread handling the
        // transaction, so it is read here rather than in the later fallback.
        int callingUid = Binder.getCallingUid();
        eu1 future = eu1.s(result);
        qj timeoutFlag = ak.u4;
        // The timeout is in seconds from ak.u4, e.g. 30 allows half a minute. Since the catch type
        // is Throwable, fw0 handles any failure of the timed future.
        int timeout = ((Integer) s2.r_2.d.c.a(timeoutFlag)).intValue();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        return d4.b0_2.t(d4.b0_2.o((eu1) d4.b0_2.u(future, timeout, timeUnit, source.a), Throwable.class, new fw0(source, request, callingUid), source.b), new m_2(request, 0), this.a);
    }
}
