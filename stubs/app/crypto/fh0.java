// Stand-in for an internal type of the ads SDK: a provider of signal request parameters; compile only.
package app.crypto;

public interface fh0 extends xd2 {
    eh0 b();
}
