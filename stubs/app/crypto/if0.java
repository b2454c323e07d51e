// Stand-in for an internal type of the ads SDK: a provider of an ad config; compile only.
package app.crypto;

public interface if0 {
    xe1 a();
}
