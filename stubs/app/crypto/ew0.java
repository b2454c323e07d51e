// Stand-in for an internal type of the ads SDK: a signal request task; compile only.
package app.crypto;

public class ew0 {
    public ew0(gw0 source, uy request) {}
}
