/*
 * Maps the payment library's screens to layout resource ids. The fields are public, static and
 * non-final, so code can change them.
 */
package unnamed;

import ir.evlerix.rest.zytoon.R;

/** Layouts of the card-to-card payment library. */
public final class LayoutIds {
    public static int keyboardView = R.layout.keyboard_view;
    public static int cardTransferDialog = R.layout.card_transfer_dialog;
    public static int pageForm = R.layout.page_form;
    public static int pageInquiry = R.layout.page_inquiry;
    public static int pagePayment = R.layout.page_payment;
    public static int pageReceipt = R.layout.page_receipt;
    public static int cardSuggestionItem = R.layout.card_suggestion_item;
    public static int destinationCardItem = R.layout.destination_card_item;
}
