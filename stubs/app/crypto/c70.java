// Stand-in for an internal type of the ads SDK: the web view client; compile only.
package app.crypto;

public class c70 {
    public r2.g_2 v;
}
