/*
 * Callback with two paths: a full result, or only an error code.
 */
package unnamed;

public interface ErrorCallback {
    void onResult(String message, String detail, int status);

    void onError(int errorCode);
}
