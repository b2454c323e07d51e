/*
 * ResultHolder subclass whose setResult and setFailure forward to the inherited versions and are
 * marked final.
 */
package app.crypto;

public final class ThrowablePredicate extends ResultHolder
{
    @Override
    public final boolean setResult(final Object o) {
        return super.setResult(o);
    }
    
    @Override
    public final boolean setFailure(final Throwable t) {
        return super.setFailure(t);
    }
}
