// Stand-in for an internal type of the ads SDK: a native ad listener; compile only.
package app.crypto;

public class yk0 {
    public yk0(oc0 loader, j30 executor) {}
}
