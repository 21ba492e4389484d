/*
 * Callback for status changes, progress updates carrying a float, and completion.
 */
package unnamed;

public interface PaymentCallback {
    void onStatusChanged(int first, int second);

    void onProgress(int first, int second, int third, float value);

    void onFinished();
}
