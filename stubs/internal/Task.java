// Stands in for kotlinx.coroutines' runnable task.
package internal;

public interface Task {
    void execute();
}
