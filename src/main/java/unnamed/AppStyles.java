package unnamed;

/** The same dialog themes under the name CardSuggestionAdapter uses. */
public final class AppStyles extends DialogStyles {
}
