// Stand-in for an internal type of the ads SDK: an async function; compile only.
package app.crypto;

public interface ut1 {
    nu1 e(Object input) throws Exception;
}
