// Stand-in for an internal type of the ads SDK: a future failed at once; compile only.
package app.crypto;

public class ju1 implements nu1 {
    public ju1(Throwable failure) {}
}
