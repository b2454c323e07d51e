/*
 * Supplies the calling thread's ThreadLocalRandom, checked non-null, so each thread gets its own
 * generator.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import internal.Checks;
import random.RandomSource;

public final class ThreadLocalRandomSource extends RandomSource {
    @Override
    public final Random createRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Checks.checkNotNullValue(current, "current()");
        return current;
    }
}
