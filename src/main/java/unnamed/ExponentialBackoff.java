/*
 * Retry delays that grow geometrically: initialDelay times multiplier raised to the number of
 * retries.
 */
package unnamed;

public class ExponentialBackoff implements RetryBackoff {
    public ExponentialBackoff(long initialDelay, int multiplier) {
        this.initialDelay = initialDelay;
        this.multiplier = multiplier;
    }

    @Override
    public long getDelayMillis(int retries) {
        double delay = this.initialDelay;
        Double.isNaN(delay);
        // Example: initialDelay 500, multiplier 2 and retries 3 give 500 × 8 = 4000 ms. The cast
        // drops any fraction.
        return (long) (delay * Math.pow(this.multiplier, retries));
    }

    public final int multiplier;
    public final long initialDelay;
}
