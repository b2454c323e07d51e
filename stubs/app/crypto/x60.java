// Stand-in for an internal type of the ads SDK: an ad video view; compile only.
package app.crypto;

public interface x60 {
    void P0(n8 listener);
}
