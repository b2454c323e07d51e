// Stand-in for an internal type of the ads SDK: an ad format spec; compile only.
package a3;

public class g_2 {
    public Object p;
}
