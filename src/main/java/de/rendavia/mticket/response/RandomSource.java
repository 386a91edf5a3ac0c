/*
 * Process-wide singleton wrapping one java.util.Random; each nextValue draws a new int over the
 * full int range and records it in lastValue.
 */
package de.rendavia.mticket.response;

import java.util.Random;

public class RandomSource {
    private Random random;
    private int lastValue;
    private static final RandomSource INSTANCE = new RandomSource();

    private RandomSource() {
        this.random = new Random();
    }

    public static RandomSource getInstance() {
        return INSTANCE;
    }

    public int nextValue() {
        lastValue = random.nextInt();
        return lastValue;
    }
}
