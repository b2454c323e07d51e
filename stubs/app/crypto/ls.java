// Stand-in for an internal type of the ads SDK: the engine load listener; compile only.
package app.crypto;

public class ls {
    public ls(us factory, ts callback, is engine) {}
}
