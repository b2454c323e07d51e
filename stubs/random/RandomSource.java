// Stands in for Kotlin's platform Random: a source backed by a java.util.Random.
package random;

import java.util.Random;

public abstract class RandomSource {
    public abstract Random createRandom();
}
