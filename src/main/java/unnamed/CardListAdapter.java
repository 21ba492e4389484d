/*
 * Binds a list of Card objects to rows that show the card's display number, an issuer icon chosen
 * from the first six digits of the card number, and a delete button. Pressing delete opens a
 * confirmation dialog whose positive button only closes it. Its negative button builds a
 * DeleteRequest with the card number, the adapter's tag and the row position, and passes it to the
 * CardManager singleton after giving it the adapter's CardActions. The prefix-to-icon map is
 * filled in the constructor, and several prefixes share one drawable.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CardListAdapter extends ArrayAdapter {

    public final Context context;
    public final int layoutResId;
    /**
     * A copy of the constructor's list. getCount, getItem and getView all read this copy, so
     * changes made through the list handed to the superclass do not change the rows shown.
     */
    public final List<Card> cards;
    /**
     * Used as the key of every DeleteRequest this adapter builds.
     */
    public String tag;
    public CardActions cardActions;


    public final int getCount() {
        return this.cards.size();
    }



    public final Object getItem(int position) {
        return this.cards.get(position);
    }



    /**
     * The row position doubles as the id, so ids do not stay with a card when the list changes.
     */
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given; otherwise it inflates layoutResId without attaching it
     * to parent. Any exception while binding is printed and swallowed, and the view is returned as
     * far as it got. The result is null if inflation itself failed.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);

                view = inflater.inflate(this.layoutResId, parent, false);
            }
            final Card card = cards.get(position);
            TextView pan;
            pan = view.findViewById(CardViewIds.cardNumber);
            ImageView bankIcn = view.findViewById(CardViewIds.bankIcon);
            ImageView deleteBtn = view.findViewById(CardViewIds.deleteButton);
            pan.setText(card.getDisplayNumber());
            // The first six digits of the card number identify the issuing bank. A shorter number,
            // or a prefix not in iconByCode, shows the default icon.
            try {
                // A prefix missing from iconByCode makes get return null, and unboxing that null
                // to int throws, which is what reaches the catch. Example: the number
                // "1700191234567890" gives "170019", which maps to bin603799.
                bankIcn.setImageResource(iconByCode.get(card.getCardNumber().substring(0, 6)));
            } catch (Exception e) {
                bankIcn.setImageResource(BankDrawables.defaultIcon);
            }
            {
                // One object serves both as the delete button's click listener and as the dialog's
                // negative-button listener. It captures the adapter, the card and the position as
                // they were when the row was bound.
                class CardDeleteListener implements DialogInterface.OnClickListener, View.OnClickListener {

                    private CardListAdapter adapter;
                    private Card card;
                    private int position;
                    /**
                     * Runs when the dialog's negative button is pressed. CardManager.init is
                     * called before getInstance. The actions are set before deleteCard so that the
                     * result reaches this adapter's CardActions.
                     */
                    public void onClick(DialogInterface dialogInterface, int clickedButton) {

                        DeleteRequest body = new DeleteRequest();
                        body.setCardNumber(card.getCardNumber());
                        body.setKey(adapter.tag);

                        body.setPosition(position);
                        CardManager.init(adapter.context);
                        CardManager.getInstance(adapter.context).setCardActions(adapter.cardActions);

                        CardManager.getInstance(adapter.context).deleteCard(body);
                    }
                    public void onClick(View view) {
                        // The dialog uses DialogStyles.alertTheme, and its message is a fixed
                        // prompt followed by the card's display number. The positive listener is
                        // empty, so that button only closes the dialog; the negative button passes
                        // this object, which routes the click to the deleting onClick above.
                        new AlertDialog.Builder(adapter.context, DialogStyles.alertTheme).setTitle("\u0647\u0634\u062f\u0627\u0631")
                                .setMessage(new StringBuilder("\u0622\u06cc\u0627 \u0645\u0627\u06cc\u0644 \u0628\u0647 \u062d\u0630\u0641 \u06a9\u0627\u0631\u062a \u0628\u0647 \u0634\u0645\u0627\u0631\u0647 \u0632\u06cc\u0631 \u0627\u0632 \u062a\u0645\u0627\u0645\u06cc \u062f\u0631\u06af\u0627\u0647 \u0647\u0627\u06cc \u0646\u0645\u0648\u0646\u0647 \u0647\u0633\u062a\u06cc\u062f\u061f\n\n")
                                        .append(card.getDisplayNumber())
                                        .toString())
                                .setPositiveButton("\u0627\u0646\u0635\u0631\u0627\u0641", new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setNegativeButton("\u0627\u062f\u0627\u0645\u0647", this)
                                .show();


                    }

                    public CardDeleteListener(CardListAdapter adapter, Card card, int position) {
                        this.adapter = adapter;
                        this.card = card;
                        this.position = position;
                    }
                }
                // A new listener is attached on every bind, so a recycled row always deletes the
                // card it currently shows.
                deleteBtn.setOnClickListener((new CardDeleteListener(this, card, position)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;

    }

    public CardListAdapter(Context context, int resource, List<Card> cards, String tag, CardActions cardActions) {
        super(context, resource,cards);
        this.context = context;
        this.layoutResId = resource;
        this.cards = new ArrayList<Card>(cards);
        this.tag = tag;
        this.cardActions = cardActions;
        // Keys are six-digit prefixes, and several of them share a drawable. For example, "207177"
        // and "627648" both give bin627648, and "627884" and "639194" share bin622106.
        iconByCode.put("603799", BankDrawables.bin603799);
        iconByCode.put("589210", BankDrawables.bin589210);
        iconByCode.put("627648", BankDrawables.bin627648);
        iconByCode.put("207177", BankDrawables.bin627648);
        iconByCode.put("627961", BankDrawables.bin627961);
        iconByCode.put("603770", BankDrawables.bin603770);
        iconByCode.put("639217", BankDrawables.bin603770);
        iconByCode.put("628023", BankDrawables.bin628023);
        iconByCode.put("627760", BankDrawables.bin627760);
        iconByCode.put("502908", BankDrawables.bin502908);
        iconByCode.put("627412", BankDrawables.bin627412);
        iconByCode.put("622106", BankDrawables.bin622106);
        iconByCode.put("627884", BankDrawables.bin622106);
        iconByCode.put("639194", BankDrawables.bin622106);
        iconByCode.put("639347", BankDrawables.bin639347);
        iconByCode.put("502229", BankDrawables.bin639347);
        iconByCode.put("627488", BankDrawables.bin627488);
        iconByCode.put("502910", BankDrawables.bin627488);
        iconByCode.put("621986", BankDrawables.bin621986);
        iconByCode.put("639346", BankDrawables.bin639346);
        iconByCode.put("639607", BankDrawables.bin639607);
        iconByCode.put("636214", BankDrawables.bin636214);
        iconByCode.put("502806", BankDrawables.bin502806);
        iconByCode.put("504706", BankDrawables.bin502806);
        iconByCode.put("502938", BankDrawables.bin502938);
        iconByCode.put("603769", BankDrawables.bin603769);
        iconByCode.put("610433", BankDrawables.bin610433);
        iconByCode.put("991975", BankDrawables.bin610433);
        iconByCode.put("627353", BankDrawables.bin627353);
        iconByCode.put("589463", BankDrawables.bin589463);
        iconByCode.put("627381", BankDrawables.bin627381);
        iconByCode.put("505785", BankDrawables.bin505785);
        iconByCode.put("585983", BankDrawables.bin627353);
        iconByCode.put("636949", BankDrawables.bin636949);
        iconByCode.put("505416", BankDrawables.bin505416);
        iconByCode.put("606373", BankDrawables.bin606373);
        iconByCode.put("628157", BankDrawables.bin628157);
        iconByCode.put("505801", BankDrawables.bin505801);
        iconByCode.put("639370", BankDrawables.bin639370);
        iconByCode.put("639599", BankDrawables.bin639599);
        iconByCode.put("170019", BankDrawables.bin603799);
        iconByCode.put("502937", BankDrawables.bin502938);
        iconByCode.put("504172", BankDrawables.bin504172);
        iconByCode.put("505809", BankDrawables.bin505809);
        iconByCode.put("606256", BankDrawables.bin606256);
        iconByCode.put("672041", BankDrawables.bin621986);


    }

    /**
     * Field initializers run before the constructor body, so the map already exists when the
     * constructor fills it. Each adapter builds its own map.
     */
    public final HashMap<String, Integer> iconByCode = new HashMap<String, Integer>();


}
