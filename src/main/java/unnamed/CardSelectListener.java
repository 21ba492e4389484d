package unnamed;

/**
 * Row selection, and an action result with the response, the tag and the row position.
 */
public interface CardSelectListener {
    void onPositionSelected(int position);
    void onCardAction(ApiResponse apiResponse, String tag, int position);
}
