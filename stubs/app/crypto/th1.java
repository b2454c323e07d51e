// Stand-in for an internal type of the ads SDK: the pipeline factory; compile only.
package app.crypto;

public interface th1 extends oh1 {
}
