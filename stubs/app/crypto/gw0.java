// Stand-in for an internal type of the ads SDK: the signal generator; compile only.
package app.crypto;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public class gw0 {
    public ScheduledExecutorService a;
    public Executor b;
    public Service c, d;
    public interface Service { nu1 s(Object task); nu1 b(uy request); }
}
