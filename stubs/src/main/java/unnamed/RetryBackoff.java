// Stand-in for Fabric's Backoff (io.fabric.sdk.android.services.concurrency.internal.Backoff).
package unnamed;

public interface RetryBackoff {
    long getDelayMillis(int retries);
}
