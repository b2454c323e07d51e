// Stand-in for an internal type of the ads SDK: its future helpers; compile only.
package d4;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import app.crypto.no1;
import app.crypto.nu1;
import app.crypto.ut1;

/**
 * Every helper returns null instead of a future, so no value, transform, fallback or timeout is
 * ever chained.
 */
public final class b0_2 {
    public static nu1 q(Object value) { return null; }
    public static nu1 s(nu1 future, no1 function, Executor executor) { return null; }
    public static nu1 t(nu1 future, ut1 function, Executor executor) { return null; }
    public static nu1 o(nu1 future, Class<? extends Throwable> type, ut1 fallback, Executor executor) { return null; }
    public static nu1 u(nu1 future, long timeout, TimeUnit unit, ScheduledExecutorService scheduler) { return null; }
}
