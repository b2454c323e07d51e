// Stand-in for an internal type of the ads SDK: an immutable list; compile only.
package app.crypto;

public class zr1 {
    public int r;
    public Object get(int index) { return null; }
}
