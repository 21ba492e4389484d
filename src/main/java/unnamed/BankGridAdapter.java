package unnamed;

import java.util.ArrayList;

/** The endless bank-logo carousel: the logos repeat, so the dialog can scroll on for ever. */
public final class BankGridAdapter extends BankListAdapter {
    public BankGridAdapter(ArrayList<Integer> icons) {
        super(icons);
    }

    @Override
    public int getItemCount() {
        return icons.isEmpty() ? 0 : Integer.MAX_VALUE;
    }
}
