// Stand-in for an internal type of the ads SDK: a JSON request writer; compile only.
package app.crypto;

public class ct {
    public static ct b;
}
