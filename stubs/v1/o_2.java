// Stand-in for an internal type of the ads SDK: a task that loads a script into an engine; compile only.
package v1;

import app.crypto.is;

public class o_2 implements Runnable {
    public o_2(is engine, String source, int kind) {}
    public void run() {}
}
