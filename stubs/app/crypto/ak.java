// Stand-in for an internal type of the ads SDK: its table of remote flags; compile only.
package app.crypto;

public class ak {
    public static pj Z2, Z4, e8, q6;
    public static qj u4;
}
