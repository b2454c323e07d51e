// Stand-in for an internal type of the ads SDK: native ad overlay info; compile only.
package app.crypto;

public class lm {
    public int s;
}
