// Stand-in for an internal type of the ads SDK: a settable future; compile only.
package app.crypto;

public class x20 {
    public void c(Object listener) {}
}
