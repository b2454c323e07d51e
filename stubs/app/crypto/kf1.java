// Stand-in for an internal type of the ads SDK: a request failure; compile only.
package app.crypto;

public class kf1 extends Exception {
}
