/*
 * Holds one string, taken from a g_2's p field by cast.
 */
package a3;

public final class h_2 {
    public final String a;

    public h_2(g_2 spec) {
        this.a = (String) spec.p;
    }
}
