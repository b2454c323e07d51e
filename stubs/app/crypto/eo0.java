// Stand-in for an internal type of the ads SDK: the native renderer constants; compile only.
package app.crypto;

public class eo0 {
    public static zr1 C;
}
