// Stand-in for an internal type of the ads SDK: a signal failure; compile only.
package app.crypto;

public class jb extends Exception {
}
