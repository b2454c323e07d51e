// Stand-in for an internal type of the ads SDK: a provider; compile only.
package app.crypto;

public interface pd2 {
    Object b();
}
