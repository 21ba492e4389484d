/*
 * Fills list rows for saved card entries, showing each entry's display number, a bank icon picked
 * by the card number's first six digits, and a description, with a delete button on every row. The
 * constructor keeps its own copy of the entries and fills the prefix-to-icon table. getView reuses
 * or inflates a row, fills it, and gives its delete button a new listener. Tapping delete opens a
 * confirmation dialog. Confirming builds a DeleteRequest with the card id, the adapter's key and
 * the row position, and hands it to TransferService with the stored CardTransferDialog callback.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CardListAdapter2  extends ArrayAdapter {
    public final Context context;
    public final int layoutRes;


    public final List<AccountEntry> items;

    /**
     * Gets the outcome of every delete request; the local listener reads it through callbackOf.
     */
    public CardTransferDialog callback;
    /**
     * Comes from the constructor's pass argument and is copied into each DeleteRequest through
     * keyOf.
     */
    public String key;

    // Maps the first six digits of a card number to its bank icon
    public final HashMap<String, Integer> iconMap = new HashMap<>();

    public CardListAdapter2(Context context, int layoutRes, List<AccountEntry> items, String pass, CardTransferDialog callback) {
        super(context, layoutRes, items);
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = new ArrayList<>(items); // Create a mutable copy
        this.key = pass;
        this.callback = callback;
        Log.d("!!!!!!!!!", items.size()+"");
        // Several prefixes share one icon. For example, 207177 and 627648 both give bin627648, and
        // 627884 and 639194 reuse bin622106.
        iconMap.put("603799", BankIcons.bin603799);
        iconMap.put("589210", BankIcons.bin589210);
        iconMap.put("627648", BankIcons.bin627648);
        iconMap.put("207177", BankIcons.bin627648);
        iconMap.put("627961", BankIcons.bin627961);
        iconMap.put("603770", BankIcons.bin603770);
        iconMap.put("639217", BankIcons.bin603770);
        iconMap.put("628023", BankIcons.bin628023);
        iconMap.put("627760", BankIcons.bin627760);
        iconMap.put("502908", BankIcons.bin502908);
        iconMap.put("627412", BankIcons.bin627412);
        iconMap.put("622106", BankIcons.bin622106);
        iconMap.put("627884", BankIcons.bin622106);
        iconMap.put("639194", BankIcons.bin622106);
        iconMap.put("639347", BankIcons.bin639347);
        iconMap.put("502229", BankIcons.bin639347);
        iconMap.put("627488", BankIcons.bin627488);
        iconMap.put("502910", BankIcons.bin627488);
        iconMap.put("621986", BankIcons.bin621986);
        iconMap.put("639346", BankIcons.bin639346);
        iconMap.put("639607", BankIcons.bin639607);
        iconMap.put("636214", BankIcons.bin636214);
        iconMap.put("502806", BankIcons.bin502806);
        iconMap.put("504706", BankIcons.bin502806);
        iconMap.put("502938", BankIcons.bin502938);
        iconMap.put("603769", BankIcons.bin603769);
        iconMap.put("610433", BankIcons.bin610433);
        iconMap.put("991975", BankIcons.bin610433);
        iconMap.put("627353", BankIcons.bin627353);
        iconMap.put("589463", BankIcons.bin589463);
        iconMap.put("627381", BankIcons.bin627381);
        iconMap.put("505785", BankIcons.bin505785);
        iconMap.put("585983", BankIcons.bin627353);
        iconMap.put("636949", BankIcons.bin636949);
        iconMap.put("505416", BankIcons.bin505416);
        iconMap.put("606373", BankIcons.bin606373);
        iconMap.put("628157", BankIcons.bin628157);
        iconMap.put("505801", BankIcons.bin505801);
        iconMap.put("639370", BankIcons.bin639370);
        iconMap.put("639599", BankIcons.bin639599);
        iconMap.put("170019", BankIcons.bin603799);
        iconMap.put("502937", BankIcons.bin502938);
        iconMap.put("504172", BankIcons.bin504172);
        iconMap.put("505809", BankIcons.bin505809);
        iconMap.put("606256", BankIcons.bin606256);
        iconMap.put("672041", BankIcons.bin621986);
    }

    @Override
    public int getCount() {
        // Counts the adapter's own copy. getItem and getView also read only this copy, not the
        // list handed to the superclass.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts whenever an earlier entry is removed from the
        // list.
        return position;
    }

    @Override
    public  View getView(final int position, View convertView, ViewGroup parent) {
        try{

            // A recycled row is refilled in place. Only a missing row is inflated, and the cast
            // means context must be an Activity.
            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(layoutRes, parent, false);
            }

            final AccountEntry item = items.get(position);

            TextView titleTextView = (TextView) convertView.findViewById(CardViewIds.cardNumberText);
            ImageView iconImageView = (ImageView) convertView.findViewById(CardViewIds.bankIcon);
            TextView descTextView = (TextView) convertView.findViewById(CardViewIds.descriptionText);
            ImageView deleteButton = (ImageView) convertView.findViewById(CardViewIds.deleteButton); // Get the delete button

            titleTextView.setText(item.getDisplayNumber());
            // A number under six characters, or a prefix missing from iconMap, shows the default icon.
            try {
                // For "6037991234567890" the prefix is "603799", so the icon is bin603799. A null
                // from get fails when unboxed to int, and substring throws on short numbers; both
                // cases end in the catch.
                iconImageView.setImageResource(iconMap.get(item.getCardNumber().substring(0, 6)));
            } catch (Exception e) {
                iconImageView.setImageResource(BankIcons.defaultIcon);
            }
            descTextView.setText(item.getDescription());

            // Asks for confirmation, then sends the delete request for this card
            class DeleteClickListener implements View.OnClickListener, DialogInterface.OnClickListener{

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs from the dialog's negative button, and the request carries the position
                    // captured when this listener was built.
                    DeleteRequest request =new DeleteRequest();
                    request.setCardId(entry.getId());
                    request.setKey(CardListAdapter2.keyOf(adapter));
                    request.setPosition(position);
                    TransferService.getInstance(CardListAdapter2.contextOf(adapter)).deleteCard(request, CardListAdapter2.callbackOf(adapter));

                }

                /**
                 * Captures the adapter, the entry and the position for one binding of a row.
                 */
                public DeleteClickListener(CardListAdapter2 adapter, AccountEntry entry, int position) {
                    this.adapter=adapter;
                    this.entry=entry;
                    this.position=position;
                }
                @Override
                public void onClick(View v) {
                    // The positive button's empty listener only lets the dialog close. The
                    // negative button is this same object as a dialog listener, so only that
                    // button sends the delete.
                    new AlertDialog.Builder(CardListAdapter2.contextOf(adapter), DialogStyles.alert).setTitle("هشدار").setMessage("آیا مایل به حذف کارت به شماره زیر از لیست مخاطبین خود هستید؟\n\n"+entry.getDisplayNumber()).setPositiveButton("انصراف", new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton("ادامه", DeleteClickListener.this).show();
                }
                private int position;
                private AccountEntry entry;
                private CardListAdapter2 adapter;
            }

            // A new listener is attached on every bind, so a recycled row deletes the entry it
            // shows now, not one it showed earlier.
            deleteButton.setOnClickListener(new DeleteClickListener(this, item, position));
        }catch(Exception e){
            e.printStackTrace();
        }

        return convertView;
    }
    /**
     * This and the next two static accessors let the local listener class read the adapter's
     * fields.
     */
    public static CardTransferDialog callbackOf(CardListAdapter2 adapter) {
        return adapter.callback;
    }
    public static Context contextOf(CardListAdapter2 adapter) {
        return adapter.context;
    }
    public static String keyOf(CardListAdapter2 adapter) {
        return adapter.key;
    }
}
