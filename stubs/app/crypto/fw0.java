// Stand-in for an internal type of the ads SDK: the signal failure handler; compile only.
package app.crypto;

public class fw0 implements ut1 {
    public fw0(gw0 source, uy request, int callingUid) {}
    public nu1 e(Object failure) { return null; }
}
