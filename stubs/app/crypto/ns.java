// Stand-in for an internal type of the ads SDK: the /requestReload handler; compile only.
package app.crypto;

public class ns {
    public ns(us factory, is engine, x20 future) {}
}
