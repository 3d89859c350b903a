/*
 * Keeps a ring buffer of the latest values and recomputes their mean on every add.
 */
package fenterix.android.common.util;

/**
 * The mean of the last values added, over a fixed window. Until the window is full, the mean is
 * over the values added so far.
 */
public class MovingAverage {
    /** The mean of the last window values; 0 before any value is added. */
    public double average;

    /**
     * values is the ring buffer, next is the slot the next add overwrites, and count is how many
     * slots hold data, up to the window.
     */
    private final double[] values;
    private int count;
    private int next;

    /**
     * @param window
     *            The number of latest values averaged.
     */
    public MovingAverage(final int window) {
        values = new double[window];
    }

    public void add(final double value) {
        values[next] = value;
        next = (next + 1) % values.length;
        if (count < values.length) {
            count++;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += values[i];
        }
        // Example with window 3: adding 2, 4 and 6 gives 4; adding 8 then overwrites slot 0 and
        // gives (8 + 4 + 6) / 3 = 6.
        average = sum / count;
    }

    /**
     * Forget all values; the average goes back to 0.
     */
    public void reset() {
        count = 0;
        next = 0;
        average = 0;
    }
}
