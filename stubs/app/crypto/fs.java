// Stand-in for an internal type of the ads SDK: a task that loads markup into an engine; compile only.
package app.crypto;

public class fs implements Runnable {
    public fs(is engine, String source, int kind) {}
    public void run() {}
}
