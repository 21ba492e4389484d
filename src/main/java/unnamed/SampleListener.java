/*
 * Callback contract for receiving timestamped float sample arrays and for being told to stop.
 */
package unnamed;

public interface SampleListener {
    void onSamples(long timestamp, float[] values);

    void stop();
}
