// Stand-in for an internal type of the ads SDK: a fluent future; compile only.
package app.crypto;

public abstract class eu1 implements nu1 {
    public static eu1 s(nu1 future) { return null; }
}
