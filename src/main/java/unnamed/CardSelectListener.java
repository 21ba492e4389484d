package unnamed;

/**
 * An error code, or a result with the response, the message and the status.
 */
public interface CardSelectListener {
    void onError(int position);
    void onResult(ApiResponse apiResponse, String tag, int position);
}
