// Stand-in for an internal type of the ads SDK: an executor; compile only.
package app.crypto;

import java.util.concurrent.Executor;

public interface j30 extends Executor {
}
