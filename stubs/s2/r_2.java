// Stand-in for an internal type of the ads SDK: its remote flag reader; compile only.
package s2;

public final class r_2 {
    public static Holder d;
    public static class Holder { public Flags c; }
    public interface Flags { Object a(Object flag); }
}
