// Stand-in for an internal type of the ads SDK: its null checks; compile only.
package d4;

public final class k0_2 {
    public static void m(Object value) {}
}
