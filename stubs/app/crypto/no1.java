// Stand-in for an internal type of the ads SDK: a plain function; compile only.
package app.crypto;

public interface no1 {
    Object a(Object input);
}
