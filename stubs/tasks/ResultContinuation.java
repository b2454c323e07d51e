// Stands in for Play services' Continuation: work done with a finished Task.
package tasks;

public interface ResultContinuation {
    Object flush(AsyncResult result);
}
