// Stand-in for an internal type of the ads SDK: its object wrapper; compile only.
package r3;

public final class b_2 {
    public static Object g0(a_2 wrapper) { return null; }
}
