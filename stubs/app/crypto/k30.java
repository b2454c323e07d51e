// Stand-in for an internal type of the ads SDK: its executors; compile only.
package app.crypto;

public class k30 {
    public static j30 a;
}
