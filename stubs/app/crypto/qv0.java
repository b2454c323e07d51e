// Stand-in for an internal type of the ads SDK: a parse failure; compile only.
package app.crypto;

public class qv0 extends Exception {
}
