// Stand-in for an internal type of the ads SDK: a native ad loader; compile only.
package app.crypto;

public class oc0 {
}
