// Stands in for Play services' Task: whether it succeeded, and its result.
package tasks;

public interface AsyncResult {
    boolean isSuccessful();

    Object getResult();
}
