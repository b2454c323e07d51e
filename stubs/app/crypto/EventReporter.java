// Stands in for the ads SDK's event logger (event codes with text or an exception).
package app.crypto;

public interface EventReporter {
    void logEvent(int code, String message);

    void logException(int code, long value, Throwable t);
}
