// Stand-in for the payment library's bill-payment card service (its server is not part of the app):
// deleting a card forgets it from CardStore; no network.
package unnamed;

import android.content.Context;

import java.util.Iterator;

public final class CardManager {
    public static CardManager instance;
    public Context context;
    public CardActions cardActions;

    public static void init(Context context) {
        instance = new CardManager();
        instance.context = context;
    }

    public static CardManager getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    public final void setCardActions(CardActions cardActions) {
        this.cardActions = cardActions;
    }

    public final void deleteCard(DeleteRequest request) {
        for (Iterator<Card> it = CardStore.cards.iterator(); it.hasNext(); ) {
            if (it.next().getCardNumber().equals(request.getCardNumber())) {
                it.remove();
            }
        }
    }
}
