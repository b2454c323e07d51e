// Stand-in for an internal type of the ads SDK: an ad configuration holder; compile only.
package app.crypto;

public class hk0 {
    public Object e, l, n;
}
