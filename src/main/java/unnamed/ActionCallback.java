/*
 * Callback for an operation's response, message and code, and for a removed item's position.
 */
package unnamed;

public interface ActionCallback {
    void onResult(ApiResponse response, String message, int code);

    void onRemoved(int position);
}
