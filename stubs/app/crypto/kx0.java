// Stand-in for an internal type of the ads SDK: the ad dictionary loader; compile only.
package app.crypto;

import java.util.concurrent.Executor;

public class kx0 {
    public Executor a;
    public Object d, e, f;
}
