// Stand-in for an internal type of the ads SDK: its logger; compile only.
package app.crypto;

public class a30 {
    public static void e(String message, Throwable t) {}
    public static void g(String message) {}
    public static void h(String message, Throwable t) {}
}
