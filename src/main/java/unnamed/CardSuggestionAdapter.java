/*
 * Binds a list of saved cards to rows, each showing the card's display number, a bank logo chosen
 * by the first six characters of the raw card number, and a delete icon. Tapping the icon opens a
 * confirmation dialog. Confirming builds a DeleteRequest from the card number, the adapter's
 * current query and the row position, and hands it to TransferService together with the owning
 * CardTransferDialog. The static accessors give the inner listener the adapter's context, query
 * and owner.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CardSuggestionAdapter extends ArrayAdapter {


    /**
     * Must be an Activity, because getView casts it to inflate rows; it also themes the
     * confirmation dialog and is passed to TransferService.
     */
    public final Context context;
    // Maps the first six digits of a card number (BIN) to its bank logo drawable
    public final HashMap<String, Integer> bankLogos = new HashMap<>();
    public final int layoutResId;
    /**
     * A private copy of the caller's list. getCount, getItem and getView read only this copy,
     * while ArrayAdapter's own add and remove work on the list handed to the superclass.
     */
    public final List<Card> cards;

    /**
     * Read when a deletion is confirmed, not when the row is bound, so the DeleteRequest key
     * carries whatever value this holds at that moment.
     */
    public String query;

    /**
     * Passed to TransferService.deleteCard with each delete request.
     */
    public CardTransferDialog owner;

    public CardSuggestionAdapter(final Context context, final int layoutResId, final List<Card> cards, final String query, final CardTransferDialog ownerDialog) {
        super(context, layoutResId, cards);
        this.context = context;
        this.layoutResId = layoutResId;
        this.cards = new ArrayList<>(cards);
        this.query = query;
        this.owner = ownerDialog;

        // Several prefixes share one drawable: 627648 and 207177 both map to logo627648. A
        // repeated key would overwrite the earlier entry.
        this.bankLogos.put("603799", BankDrawables.logo603799);
        this.bankLogos.put("589210", BankDrawables.logo589210);
        this.bankLogos.put("627648", BankDrawables.logo627648);
        this.bankLogos.put("207177", BankDrawables.logo627648);
        this.bankLogos.put("627961", BankDrawables.logo627961);
        this.bankLogos.put("603770", BankDrawables.logo603770);
        this.bankLogos.put("639217", BankDrawables.logo603770);
        this.bankLogos.put("628023", BankDrawables.logo628023);
        this.bankLogos.put("627760", BankDrawables.logo627760);
        this.bankLogos.put("502908", BankDrawables.logo502908);
        this.bankLogos.put("627412", BankDrawables.logo627412);
        this.bankLogos.put("622106", BankDrawables.logo622106);
        this.bankLogos.put("627884", BankDrawables.logo622106);
        this.bankLogos.put("639194", BankDrawables.logo622106);
        this.bankLogos.put("639347", BankDrawables.logo639347);
        this.bankLogos.put("502229", BankDrawables.logo639347);
        this.bankLogos.put("627488", BankDrawables.logo627488);
        this.bankLogos.put("502910", BankDrawables.logo627488);
        this.bankLogos.put("621986", BankDrawables.logo621986);
        this.bankLogos.put("639346", BankDrawables.logo639346);
        this.bankLogos.put("639607", BankDrawables.logo639607);
        this.bankLogos.put("636214", BankDrawables.logo636214);
        this.bankLogos.put("502806", BankDrawables.logo502806);
        this.bankLogos.put("504706", BankDrawables.logo502806);
        this.bankLogos.put("502938", BankDrawables.logo502938);
        this.bankLogos.put("603769", BankDrawables.logo603769);
        this.bankLogos.put("610433", BankDrawables.logo610433);
        this.bankLogos.put("991975", BankDrawables.logo610433);
        this.bankLogos.put("627353", BankDrawables.logo627353);
        this.bankLogos.put("589463", BankDrawables.logo589463);
        this.bankLogos.put("627381", BankDrawables.logo627381);
        this.bankLogos.put("505785", BankDrawables.logo505785);
        this.bankLogos.put("585983", BankDrawables.logo627353);
        this.bankLogos.put("636949", BankDrawables.logo636949);
        this.bankLogos.put("505416", BankDrawables.logo505416);
        this.bankLogos.put("606373", BankDrawables.logo606373);
        this.bankLogos.put("628157", BankDrawables.logo628157);
        this.bankLogos.put("505801", BankDrawables.logo505801);
        this.bankLogos.put("639370", BankDrawables.logo639370);
        this.bankLogos.put("639599", BankDrawables.logo639599);
        this.bankLogos.put("170019", BankDrawables.logo603799);
        this.bankLogos.put("502937", BankDrawables.logo502938);
        this.bankLogos.put("504172", BankDrawables.logo504172);
        this.bankLogos.put("505809", BankDrawables.logo505809);
        this.bankLogos.put("606256", BankDrawables.logo606256);
        this.bankLogos.put("672041", BankDrawables.logo621986);

    }

    @Override
    public final int getCount() {
        return cards.size();
    }

    @Override
    public final Object getItem(final int position) {
        return cards.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The id is the position itself, so ids do not stay with a card if the list order changes.
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates a new row only when convertView is
        // null.
        View currentView = convertView;
        try {
            if (convertView == null) {
                currentView = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
            }
            final Card card = cards.get(position);
            final TextView cardNumberTextView = currentView.findViewById(CardViewIds.cardNumberText);
            final ImageView bankLogoView = currentView.findViewById(CardViewIds.bankLogo);
            final ImageView deleteBox = currentView.findViewById(CardViewIds.deleteButton);
            cardNumberTextView.setText(card.getDisplayNumber());
            // A card number shorter than six characters, or a prefix missing from bankLogos, shows
            // the default logo.
            final String bin = card.getCardNumber().length() < 6 ? "" : card.getCardNumber().substring(0, 6);
            // Example: raw number 6037991234567890 gives bin 603799, so logo603799 is shown. A raw
            // number of 12345 gives an empty bin, which is not a key, so defaultBank is shown.
            bankLogoView.setImageResource(this.bankLogos.containsKey(bin) ? this.bankLogos.get(bin) : BankDrawables.defaultBank);
            // A new listener is set on every bind so that a recycled row's delete icon acts on the
            // card and position it now shows, not on the earlier ones.
            deleteBox.setOnClickListener(new CardSuggestionAdapter.DeleteClickListener(this, card, position));

        } catch (final Exception e) {
            // Any failure, such as a non-Activity context or a missing view id, is only printed.
            // The row is returned as far as it was bound, and it is null if inflation failed with
            // no convertView.
            e.printStackTrace();
        }
        return currentView;
    }

    /**
     * Acts both as the delete icon's click listener and as the dialog button listener that sends
     * the request. It holds the card and position captured at bind time.
     */
    private final class DeleteClickListener implements DialogInterface.OnClickListener, View.OnClickListener {
        private final Card card;
        private final int position;
        private CardSuggestionAdapter adapter;

        DeleteClickListener(CardSuggestionAdapter adapter, Card card, int position) {
            this.adapter = adapter;
            this.card = card;
            this.position = position;
        }

        /**
         * Runs only from the dialog's negative button. The position sent is the one captured when
         * the row was bound.
         */
        public void onClick(DialogInterface dialog, int which) {
            DeleteRequest request = new DeleteRequest();
            request.setCardNumber(DeleteClickListener.this.card.getCardNumber());
            request.setKey(CardSuggestionAdapter.queryOf(DeleteClickListener.this.adapter));
            request.setPosition(DeleteClickListener.this.position);
            TransferService.getInstance(CardSuggestionAdapter.contextOf(DeleteClickListener.this.adapter)).deleteCard(request, CardSuggestionAdapter.ownerOf(DeleteClickListener.this.adapter));
        }

        /**
         * Shows a confirmation dialog with the card's display number. The positive button only
         * closes the dialog, and the negative button calls this listener's dialog onClick, which
         * sends the delete.
         */
        public void onClick(View view) {
            (new AlertDialog.Builder(CardSuggestionAdapter.contextOf(DeleteClickListener.this.adapter), AppStyles.dialogTheme)).setTitle("هشدار").setMessage("آیا مایل به حذف کارت به شماره زیر از تمامی درگاه های نمونه هستید؟\n\n" + DeleteClickListener.this.card.getDisplayNumber()).setPositiveButton("انصراف", new DialogInterface.OnClickListener() {
                // Does nothing, so the dialog simply closes.
                public final void onClick(DialogInterface dialog, int which) {
                }
            }).setNegativeButton("ادامه", DeleteClickListener.this).show();
        }
    }

    public static final CardTransferDialog ownerOf(CardSuggestionAdapter adapter) {
        return adapter.owner;
    }

    public static final Context contextOf(CardSuggestionAdapter adapter) {
        return adapter.context;
    }

    public static final String queryOf(CardSuggestionAdapter adapter) {
        return adapter.query;
    }

}
