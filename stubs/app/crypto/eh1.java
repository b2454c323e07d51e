// Stand-in for an internal type of the ads SDK: a value transform; compile only.
package app.crypto;

public interface eh1 {
    Object e(Object value);
}
