// Stand-in for an internal type of the ads SDK: a native ad attribution asset; compile only.
package app.crypto;

public class gm {
    public int v;
}
