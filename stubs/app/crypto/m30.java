// Stand-in for an internal type of the ads SDK: a cancellable task; compile only.
package app.crypto;

public interface m30 {
    boolean isCancelled();
}
