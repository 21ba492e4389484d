/*
 * Click handler for the progress dialog's cancel button. It calls cancel on the TransferService
 * instance, then finishes the initiating activity with result code 3 and an intent carrying
 * errorType 201, the current order id and state 2. Its CharSequence methods describe an empty
 * sequence: length 0, char 0 and a null subsequence.
 */
package com.telnono.lib.mpl.view;

import android.content.DialogInterface;
import android.content.Intent;

import unnamed.TransferService;

// Also a CharSequence so that it can be put into the result intent as "uniqueId".
public final class CancelListener implements DialogInterface.OnClickListener, CharSequence {
    public CardToCardInitiator initiator;

    public CancelListener(CardToCardInitiator initiator) {
        this.initiator = initiator;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Uses the static context that CardToCardInitiator.onCreate stores, so it depends on
        // onCreate having run first.
        TransferService.getInstance(CardToCardInitiator.getContext()).cancel();
        Intent data = new Intent();
        data.putExtra("errorType", 201);
        data.putExtra("OrderID", CardToCardInitiator.orderId);
        data.putExtra("state", 2);
        this.initiator.setResult(3, data);
        data.putExtra("uniqueId", this);
        this.initiator.finish();
    }

    @Override
    public final int length() {
        return 0;
    }

    @Override
    public final char charAt(int index) {
        return 0;
    }

    @Override
    public final CharSequence subSequence(int start, int end) {
        return null;
    }
}
