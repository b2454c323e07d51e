// Stand-in for an internal type of the ads SDK: a signal request; compile only.
package app.crypto;

public class z10 {
    public Object o, p, q, r;
}
