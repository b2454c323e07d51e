// Stands in for androidx's resolvable future: keeps the first result or failure set on it.
package app.crypto;

/**
 * Unlike androidx's ResolvableFuture, setting a result here runs no listeners and wakes no waiting
 * get, because this stub has neither.
 */
public class ResultHolder {
    public Object result;
    public Throwable failure;
    private boolean done;

    public synchronized boolean setResult(Object o) {
        if (done) {
            return false;
        }
        result = o;
        return done = true;
    }

    public synchronized boolean setFailure(Throwable t) {
        if (done) {
            return false;
        }
        failure = t;
        return done = true;
    }
}
