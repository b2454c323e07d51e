// Stand-in for an internal type of the ads SDK: the engine configuration; compile only.
package app.crypto;

public class e30 {
}
