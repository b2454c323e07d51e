// Stand-in for an internal type of the ads SDK: the measurement service client; compile only.
package app.solar;

public class e6_2 {
    public x2_2 r;
    public Host o;
    public void n() {}
    public interface Host { Log z(); }
    public static class Log { public Level t; }
    public interface Level { void a(String message); void b(String message, Object value); }
}
