// Stand-in for an internal type of the ads SDK: the engine load timeout; compile only.
package app.crypto;

public class os implements Runnable {
    public os(us factory, ts callback, is engine) {}
    public void run() {}
}
