// Stand-in for an internal type of the ads SDK: a pipeline factory; compile only.
package app.crypto;

public interface oh1 {
    nh1 b(qh1 stage, Object input);
}
