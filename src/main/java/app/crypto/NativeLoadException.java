/*
 * Checked exception that carries only a detail message and no cause.
 */
package app.crypto;

public final class NativeLoadException extends Exception
{
    public NativeLoadException(final String detailMessage) {
        super(detailMessage);
    }
}
