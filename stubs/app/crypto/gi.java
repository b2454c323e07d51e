// Stand-in for an internal type of the ads SDK: an ad request counter; compile only.
package app.crypto;

public class gi {
}
