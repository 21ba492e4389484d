package unnamed;

/**
 * An error code, or a result with the response, the message and the status.
 */
public interface CardSelectListener {
    void onError(int errorCode);
    void onResult(ApiResponse apiResponse, String message, int status);
}
