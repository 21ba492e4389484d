package unnamed;

import java.util.ArrayList;

/** Cards read from the payment library's answers. */
public final class CardStore {
    public static ArrayList<Card> cards = new ArrayList<>();
}
