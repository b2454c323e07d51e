// Stand-in for an internal type of the ads SDK: a provider of the signal generator; compile only.
package app.crypto;

public interface hw0 {
    gw0 b();
}
