// Stand-in for an internal type of the ads SDK: a task that loads a page into an engine; compile only.
package app.crypto;

public class gs implements Runnable {
    public gs(is engine, String page, int kind) {}
    public void run() {}
}
