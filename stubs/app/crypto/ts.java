// Stand-in for an internal type of the ads SDK: an engine load callback; compile only.
package app.crypto;

public interface ts {
    void d();
}
