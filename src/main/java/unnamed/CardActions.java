package unnamed;

import android.view.View;

/**
 * The bill-payment screen's shared state: its scroll view (KeyboardView scrolls it), the chosen
 * card token, and the server's auto-confirm flag.
 */
public class CardActions {
    public static View scrollView;
    public static boolean useCardToken;
    public static String cardToken;
    public static boolean autoConfirm;
}
