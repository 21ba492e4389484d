/*
 * Drives the card-to-card payment flow under Robolectric: CardToCardInitiator is started with an
 * intent as a paying app would build it, and the CardTransferDialog it publishes in a static field
 * is then driven through its pager. The helpers run in order: start only creates the activity,
 * open brings it on screen and settles the main looper, inquire fills and submits the form page,
 * and toPaymentPage continues to the payment page and types through the on-screen keypad. Statics
 * in the initiator and TransferService are cleared before each test, and each step that posts work
 * is followed by settle before its assertions.
 */
package com.telnono.lib.mpl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnono.lib.mpl.view.customView.KeyboardView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.HashMap;

import javax.crypto.Cipher;

import unnamed.AccountEntry;
import unnamed.AmountWatcher;
import unnamed.BankDrawables;
import unnamed.Card;
import unnamed.CardNumberWatcher;
import unnamed.CardTransferDialog;
import unnamed.CardViewIds;
import unnamed.RsaEncryptor;
import unnamed.TransferService;

/** The card-to-card payment library's jobs, from an intent as a paying app would send it. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    static final String DEST = "6219861234567890";
    ActivityController<CardToCardInitiator> controller;
    /**
     * Set by open or by tests that drive the lifecycle themselves, and read by every helper below,
     * so those helpers work only once the dialog exists.
     */
    CardTransferDialog dialog;

    @Before
    public void reset() {
        // Both are static, so a dialog or service left by the previous test would otherwise be
        // found first.
        CardToCardInitiator.paymentDialog = null;
        TransferService.instance = null;
        // As on a device: a disabled field then gives its focus up instead of passing it on.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    private void settle() {
        // Advances the paused main looper by 500 ms, running the posted and delayed messages due
        // in that span; the countdown test idles longer on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private CardToCardInitiator start(String dest, int amount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardToCardInitiator.class);
        // Extras are left out for a null card or a zero amount, so the payer must then pick the
        // destination or type the amount.
        if (dest != null) intent.putExtra("destinationCard", dest);
        if (amount > 0) intent.putExtra("amount", amount);
        intent.putExtra("Token", "token-123");
        intent.putExtra("OrderID", 7);
        // Only onCreate runs here, so the progress dialog is up while the payment dialog does not
        // exist until start and resume follow.
        controller = Robolectric.buildActivity(CardToCardInitiator.class, intent).create();
        return controller.get();
    }

    private CardTransferDialog open(String dest, int amount) {
        start(dest, amount);
        controller.start().resume().visible();
        settle();
        dialog = CardToCardInitiator.paymentDialog;
        return dialog;
    }

    private void type(TextView field, String digits) {
        // Appends one character at a time so a text watcher sees each keystroke as from a
        // keyboard; one setText would reach it as a single change.
        for (char c : digits.toCharArray()) field.append(String.valueOf(c));
    }

    private void inquire(String amount) {
        // The source card is typed so its dashes get inserted; the amount is set whole.
        type(dialog.cardInput, "6037991234567890");
        dialog.amountInput.setText(amount);
        dialog.submitButton.performClick();
        settle();
    }

    private void key(KeyboardView k, View field, String digits) {
        field.performClick();
        // c - '0' turns a character into its key index, '7' into 7; the field is clicked first so
        // the keypad writes into it.
        for (char c : digits.toCharArray()) k.findViewById(digitId(c - '0')).performClick();
    }

    private int digitId(int d) {
        int[] ids = {CardViewIds.digit0, CardViewIds.digit1, CardViewIds.digit2, CardViewIds.digit3, CardViewIds.digit4,
                CardViewIds.digit5, CardViewIds.digit6, CardViewIds.digit7, CardViewIds.digit8, CardViewIds.digit9};
        return ids[d];
    }

    private void toPaymentPage(String month) {
        // 20000 lies between the limits of 10000 and 30000000, so the inquiry succeeds and the
        // continue button leads on to page 2.
        inquire("20000");
        dialog.findViewById(CardViewIds.continueButton).performClick();
        settle();
        KeyboardView k = dialog.keyboard;
        key(k, k.passwordField, "1234");
        key(k, k.cvv2Field, "123");
        // The month comes from the caller so one test can try 13, which the pay button must
        // refuse.
        key(k, k.monthField, month);
        key(k, k.yearField, "05");
    }

    private int toasts() {
        return ShadowToast.shownToastCount();
    }

    // ---- jobs ----

    @Test
    public void startTransferShowsProgressThenTheDialog() {
        CardToCardInitiator activity = start(DEST, 20000);
        ProgressDialog progress = activity.progressDialog;
        // After create alone the progress dialog shows and no payment dialog exists yet.
        assertTrue(progress.isShowing());
        assertNull(CardToCardInitiator.paymentDialog);
        controller.start().resume().visible();
        settle();
        dialog = CardToCardInitiator.paymentDialog;
        assertTrue(dialog.isShowing());
        assertFalse(progress.isShowing());
        assertEquals(0, dialog.pager.getCurrentItem());
        assertNotNull(dialog.gridAdapter); // 8 banks: endless carousel
        assertEquals(8, dialog.bankIconIds.size());
    }

    @Test
    public void formPageFormatsCardsAndFillsDropdowns() {
        open(DEST, 20000);
        assertEquals(2, dialog.cardAdapter.getCount());
        assertEquals("6219-8612-3456-7890", dialog.destCardInput.getText().toString());
        // A destination from the intent is grouped in fours and locked so the payer can't change
        // it.
        assertFalse(dialog.destCardInput.isEnabled());
        assertEquals("20,000", dialog.amountInput.getText().toString());
        type(dialog.cardInput, "6037991234567890");
        assertEquals("6037-9912-3456-7890", dialog.cardInput.getText().toString());
        assertEquals(View.VISIBLE, dialog.cardBankLogo.getVisibility());
        assertEquals(BankDrawables.melli, shadowOf(dialog.cardBankLogo.getDrawable()).getCreatedFromResId());
        dialog.onItemClick(null, null, 0, 0); // pick the first saved card from the dropdown
        // Position 0 is the first saved card; picking it switches to saved-card mode, masks the
        // middle digits and takes the amount ceiling of that card's bank, 30000000.
        assertTrue(dialog.savedCardMode);
        assertEquals("6037-99**-****-1234", dialog.cardInput.getText().toString());
        assertEquals(30000000, dialog.maxAmount);
    }

    @Test
    public void amountChecksRefuseEmptySmallAndLargeOnce() {
        open(DEST, 0);
        type(dialog.cardInput, "6037991234567890");
        // With no amount in the intent the field starts empty, so the first click meets the
        // empty-input check.
        int before = toasts();
        dialog.submitButton.performClick();
        assertEquals("لطفا اطلاعات را کامل وارد کنید", ShadowToast.getTextOfLatestToast());
        dialog.amountInput.setText("5000");
        dialog.submitButton.performClick();
        assertEquals("مبلغ وارد شده کمتر از حد مجاز است", ShadowToast.getTextOfLatestToast());
        dialog.amountInput.setText("40000000");
        dialog.submitButton.performClick();
        assertEquals("مبلغ وارد شده بیش از حد مجاز است", ShadowToast.getTextOfLatestToast());
        // Exactly three toasts: each refused click shows one message, and none moves the pager off
        // the form page.
        assertEquals(before + 3, toasts());
        assertEquals(0, dialog.pager.getCurrentItem());
    }

    @Test
    public void inquiryNamesTheRecipient() {
        open(DEST, 0);
        inquire("20000");
        // A successful inquiry moves to page 1, names the account holder, shows the amount grouped
        // in thousands and reveals the back image.
        assertEquals(1, dialog.pager.getCurrentItem());
        assertEquals("مریم احمدی", dialog.recipientText.getText().toString());
        assertEquals("20,000", dialog.amountText.getText().toString());
        assertEquals(View.VISIBLE, dialog.backImage.getVisibility());
    }

    @Test
    public void paymentPageKeypadAndMonth13Refused() {
        open(DEST, 0);
        toPaymentPage("13");
        assertEquals(2, dialog.pager.getCurrentItem());
        // The payment page repeats the source card typed on the form, grouped in fours.
        assertEquals("6037-9912-3456-7890", dialog.panInput.getText().toString());
        assertEquals("1234", dialog.keyboard.getPassword());
        assertEquals("123", dialog.keyboard.getCvv2());
        assertEquals("05", dialog.keyboard.getYear());
        int before = toasts();
        // Password, CVV2 and year are filled, so only the month 13 is left to refuse: one toast,
        // and the pager stays on page 2.
        dialog.payButton.performClick();
        assertEquals("لطفا تاریخ انقضا کارت را صحیح وارد کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, toasts());
        assertEquals(2, dialog.pager.getCurrentItem());
    }

    @Test
    public void dynamicPasswordRequestStartsCountdown() {
        open(DEST, 0);
        toPaymentPage("12");
        // Tapping the panel asks for a one-time password: an info dialog, then a dialog that sends
        // the request, each found as the newest dialog shown.
        dialog.keyboard.panelLayout.performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        clickButton(info, "ادامه");
        Dialog otp = ShadowDialog.getLatestDialog();
        clickButton(otp, "ارسال");
        settle();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertFalse(dialog.keyboard.panelLayout.isEnabled());
        // Right after the request the panel is disabled and the hint reads minutes and seconds
        // with 01 or 02 minutes left, such as 01 : 59.
        assertTrue(dialog.keyboard.hintLabel.getText().toString().matches("0[12] : \\d\\d"));
        // Idling just over two minutes lets the countdown end; the hint then shows its label again
        // and the panel is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("رمز پویا", dialog.keyboard.hintLabel.getText().toString());
        assertTrue(dialog.keyboard.panelLayout.isEnabled());
    }

    @Test
    public void paymentRefusedByTheStandInShowsErrorMark() {
        open(DEST, 0);
        toPaymentPage("12");
        // Marks the next payment request to be paid.
        TransferService.markNextPaymentPaid();
        dialog.backImage.performClick();   // the switch forgets the inquiry: this request is refused
        dialog.payButton.performClick();
        settle();
        assertEquals(View.VISIBLE, dialog.errorMark.getVisibility());
        // the mark went with that request: the next one, unmarked, is refused too
        dialog.backImage.performClick();
        // type appends, so the card field is cleared first; otherwise the second inquiry would
        // carry 32 digits.
        dialog.cardInput.setText("");
        inquire("20000");   // the keypad keeps what was typed
        dialog.findViewById(CardViewIds.continueButton).performClick();
        settle();
        dialog.payButton.performClick();
        settle();
        // A refused payment still ends on page 3, the receipt, with the error mark shown and the
        // success mark gone.
        assertEquals(3, dialog.pager.getCurrentItem());
        assertEquals(View.VISIBLE, dialog.errorMark.getVisibility());
        assertEquals(View.GONE, dialog.successMark.getVisibility());
        assertTrue(dialog.messageText.getText().toString().startsWith("پرداخت انجام نشد"));
        dialog.confirmButton.performClick();
        // Confirming returns result code 1 with status 1 for the refusal.
        assertEquals(1, shadowOf(controller.get()).getResultCode());
        assertEquals(1, shadowOf(controller.get()).getResultIntent().getIntExtra("status", -1));
    }

    @Test
    public void testMarkedPaymentReachesReceipt() {
        open(DEST, 0);
        toPaymentPage("12");
        TransferService.markNextPaymentPaid();
        dialog.payButton.performClick();
        settle();
        assertEquals(3, dialog.pager.getCurrentItem());
        assertEquals(View.VISIBLE, dialog.successMark.getVisibility());
        assertEquals("تراکنش موفق", dialog.messageText.getText().toString());
        assertEquals(3, dialog.detailList.getAdapter().getCount());
        // a picture that can't be written is not shared
        assertTrue(new File(Environment.getExternalStorageDirectory(), "screenshot.png").mkdirs());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        dialog.shareButton.performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        dialog.confirmButton.performClick();
        Intent result = shadowOf(controller.get()).getResultIntent();
        assertEquals(1, shadowOf(controller.get()).getResultCode());
        // A paid transfer returns result code 1, status 0 and an enData extra.
        assertEquals(0, result.getIntExtra("status", -1));
        assertNotNull(result.getStringExtra("enData"));
    }

    @Test
    public void deleteSavedCard() {
        open(DEST, 0);
        View row = dialog.cardAdapter.getView(0, null, (ViewGroup) dialog.pager);
        // The delete button of row 0 asks for confirmation; in this alert the negative button is
        // the one that goes on with the delete.
        row.findViewById(CardViewIds.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // The card is gone from both the card source and the adapter, leaving one of the two.
        assertEquals(1, dialog.cardSource.getSavedCards().size());
        assertEquals(1, dialog.cardAdapter.getCount());
    }

    @Test
    public void deleteDestinationCard() {
        open(null, 0);
        View row = dialog.accountAdapter.getView(1, null, (ViewGroup) dialog.pager);
        assertEquals("رضا کریمی", ((TextView) row.findViewById(CardViewIds.descriptionText)).getText().toString());
        row.findViewById(CardViewIds.deleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(1, dialog.cardSource.getDestinationCards().size());
        assertEquals(1, dialog.accountAdapter.getCount());
    }

    @Test
    public void cardsOfUnlistedBanksBindDeleteAndPick() {
        start(null, 0);
        Card saved = new Card();
        saved.id = "c3";
        saved.setCardNumber("5076771234569999");
        saved.setFormattedCardNo("5076-77**-****-9999");
        // Cards are added after create, when the service instance already exists, and before start
        // builds the dialog that lists them.
        TransferService.instance.savedCards.add(saved);
        TransferService.instance.destinationCards.add(new AccountEntry("d3", "5076771234568888", "5076-77**-****-8888", "علی رضایی"));
        controller.start().resume().visible();
        settle();
        dialog = CardToCardInitiator.paymentDialog;
        ViewGroup parent = (ViewGroup) dialog.pager;
        // Row 0's view is passed back as convertView, so row 2 must rebind a recycled view rather
        // than inflate its own.
        View row = dialog.cardAdapter.getView(2, dialog.cardAdapter.getView(0, null, parent), parent);
        row.findViewById(CardViewIds.deleteButton).performClick();
        // The confirmation message ends with the card's last four digits.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("9999"));
        row = dialog.accountAdapter.getView(2, dialog.accountAdapter.getView(0, null, parent), parent);
        assertEquals("علی رضایی", ((TextView) row.findViewById(CardViewIds.descriptionText)).getText().toString());
        row.findViewById(CardViewIds.deleteButton).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("8888"));
        dialog.onItemClick(null, null, 2, 0); // no limits for its bank: a typed card's
        // Picking the added card at position 2 gives the limits of a typed card, 10000 to
        // 30000000.
        assertEquals(10000, dialog.minAmount);
        assertEquals(30000000, dialog.maxAmount);
    }

    @Test
    public void cancelWhileConnectingGivesCode3() {
        CardToCardInitiator activity = start(DEST, 20000);
        // Cancelling the progress dialog finishes with result code 3 and errorType 201 before any
        // payment dialog exists.
        activity.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals(201, shadowOf(activity).getResultIntent().getIntExtra("errorType", 0));
        assertNull(CardToCardInitiator.paymentDialog);
    }

    @Test
    public void closingTheDialogGivesStatus201() {
        open(DEST, 20000);
        // The close button finishes with result code 2 and status 201.
        dialog.closeButton.performClick();
        CardToCardInitiator activity = controller.get();
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(201, shadowOf(activity).getResultIntent().getIntExtra("status", 0));
    }

    // ---- rules ----

    @Test
    public void cardNumberIsGroupedInFours() {
        CardToCardInitiator activity = start(DEST, 20000);
        AutoCompleteTextView field = new AutoCompleteTextView(activity);
        ImageView icon = new ImageView(activity);
        EditText next = new EditText(activity);
        LinearLayout warning = new LinearLayout(activity);
        HashMap<String, Boolean> banks = new HashMap<>();
        banks.put("603799", true);
        // The watcher is tried on bare views outside the dialog, with one known bank prefix.
        field.addTextChangedListener(new CardNumberWatcher(field, icon, banks, warning, next));
        type(field, "5892");
        assertEquals("5892-", field.getText().toString());
        type(field, "10123456789012");
        // A dash follows each full group of four, so sixteen digits become 19 characters.
        assertEquals("5892-1012-3456-7890", field.getText().toString());
        assertEquals(View.VISIBLE, warning.getVisibility()); // 589210 is not among the given banks
        field.getText().delete(4, 5); // deleting the first dash drops the 2 before it
        assertEquals("5891012-3456-7890", field.getText().toString());
        // Amounts are grouped in threes from the right: 1234567 becomes 1,234,567, and three
        // digits or fewer stay as they are.
        assertEquals("1,234,567", AmountWatcher.group("1234567"));
        assertEquals("999", AmountWatcher.group("999"));
    }

    @Test
    public void amountLimitsAreInclusive() {
        open(DEST, 0);
        type(dialog.cardInput, "6037991234567890");
        int before = toasts();
        // 9999 and 30000001 sit one below the minimum and one above the maximum; each is refused
        // with a toast.
        dialog.amountInput.setText("9999");
        dialog.submitButton.performClick();
        dialog.amountInput.setText("30000001");
        dialog.submitButton.performClick();
        dialog.amountInput.setText("123456789");
        dialog.submitButton.performClick();
        // The nine-digit amount gets a different message from the one 40000000 got in the earlier
        // test.
        assertEquals("لطفا مبلغ وارد شده را تصحیح کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 3, toasts());
        // Exactly 30000000 is accepted and moves to page 1, so the ceiling is inclusive.
        dialog.amountInput.setText("30000000");
        dialog.submitButton.performClick();
        settle();
        assertEquals(1, dialog.pager.getCurrentItem());
        assertEquals("30,000,000", dialog.amountText.getText().toString());
    }

    @Test
    public void rsaRoundTrip() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        // The public key goes in the XML form with base64 Modulus and Exponent elements, which
        // parsePublicKey reads back into a map.
        String xml = "<RSAKeyValue><Modulus>" + b64(pub.getModulus()) + "</Modulus><Exponent>"
                + b64(pub.getPublicExponent()) + "</Exponent></RSAKeyValue>";
        HashMap<String, String> key = RsaEncryptor.parsePublicKey(xml);
        String secret = "{\"P\":\"6037991234567890\",\"A\":20000}";
        String encrypted = RsaEncryptor.encrypt(secret, key.get("Modulus"), key.get("Exponent"));
        // Decrypting with the private key under PKCS#1 padding must give back the exact JSON,
        // which holds only if encrypt used that scheme with the parsed key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals(secret, new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8"));
    }

    private static String b64(BigInteger v) {
        // toByteArray is two's-complement, so a 1024-bit modulus with its top bit set comes out as
        // 129 bytes led by a zero; NO_WRAP keeps the text on one line inside the XML.
        return Base64.encodeToString(v.toByteArray(), Base64.NO_WRAP);
    }

    private static void clickButton(Dialog d, String label) {
        // Scans the touchable views of the dialog's window for a text view with exactly this label
        // and clicks the first match, failing the test if none exists.
        for (View v : d.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }
}
