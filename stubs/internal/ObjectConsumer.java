// Stands in for a library consumer of one object.
package internal;

public interface ObjectConsumer {
    void run(Object obj);
}
