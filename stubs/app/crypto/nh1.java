// Stand-in for an internal type of the ads SDK: a pipeline stage; compile only.
package app.crypto;

public interface nh1 {
    nh1 f(ut1 step);
    nh1 h(long timeoutSeconds);
    Object a();
}
