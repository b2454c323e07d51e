// Stand-in for an internal type of the ads SDK: a listenable future; compile only.
package app.crypto;

public interface nu1 {
}
