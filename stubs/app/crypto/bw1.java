// Stand-in for an internal type of the ads SDK: a JSON result parser; compile only.
package app.crypto;

public class bw1 {
    public static bw1 q;
}
