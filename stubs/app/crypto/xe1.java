// Stand-in for an internal type of the ads SDK: an ad config; compile only.
package app.crypto;

public class xe1 {
}
