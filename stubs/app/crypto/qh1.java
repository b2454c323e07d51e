// Stand-in for an internal type of the ads SDK: a pipeline stage name; compile only.
package app.crypto;

public enum qh1 {
    GENERATE_SIGNALS
}
