// Stand-in for an internal type of the ads SDK: an ad listener built from a config; compile only.
package app.crypto;

public class bh0 {
    public bh0(xe1 config) {}
}
