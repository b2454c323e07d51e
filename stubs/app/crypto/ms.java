// Stand-in for an internal type of the ads SDK: the /jsLoaded handler; compile only.
package app.crypto;

public class ms {
    public ms(us factory, ts callback, is engine) {}
}
