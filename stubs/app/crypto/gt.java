// Stand-in for an internal type of the ads SDK: an engine call; compile only.
package app.crypto;

public class gt implements ut1 {
    public nu1 e(Object input) { return null; }
}
