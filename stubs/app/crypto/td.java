// Stand-in for an internal type of the ads SDK: a signal owner; compile only.
package app.crypto;

public interface td {
}
