// Stand-in for an internal type of the ads SDK: the signal request parameters; compile only.
package app.crypto;

public interface eh0 {
    Object b();
}
