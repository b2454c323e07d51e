// Stand-in for an internal type of the ads SDK: its service registry; compile only.
package r2;

import app.crypto.bw1;
import app.crypto.ct;
import app.crypto.gt;

public final class r_2 {
    public static r_2 C;
    public u2.j1_2 c;
    public Reporter g;
    public Engines p;
    public interface Reporter { void g(Throwable t, String where); }
    public interface Engines { Engine a(Object context, Object version, Object config); }
    public interface Engine { gt a(String function, ct writer, bw1 parser); }
}
