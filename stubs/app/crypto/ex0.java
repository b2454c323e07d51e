// Stand-in for an internal type of the ads SDK: a request failure with a code; compile only.
package app.crypto;

public class ex0 extends Exception {
    public ex0(int code) {}
}
