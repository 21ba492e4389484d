// Stand-in for the payment library's card-to-card switch client (a billing service; no network).
// It verifies the token, answers inquiries from its own cards, deletes cards, answers dynamic-password
// requests, and refuses every payment ("unpaid"); only a test's own markNextPaymentPaid() lets one pass.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;

public final class TransferService {
    /** Error code of send() for a missing token. */
    public static final int INVALID_TOKEN = 2;
    /** Every answer comes this long after its request, as over a network. */
    public static final long DELAY_MS = 300;
    public static TransferService instance;
    private static boolean nextPaymentPaid;

    public Context context;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pending;
    public KeyPair keys;
    public String token;
    public InquiryResult lastInquiry;
    public Random random = new Random();
    // The switch's own data: banks with limits, the user's saved cards, his contacts, card holders.
    public String[] banks = {"603799", "589210", "610433", "627353", "621986", "622106", "639347", "603769"};
    public List<Card> savedCards = new ArrayList<>();
    public List<AccountEntry> destinationCards = new ArrayList<>();
    public HashMap<String, String> holders = new HashMap<>();

    public TransferService(Context context) {
        this.context = context;
        nextPaymentPaid = false;   // a mark serves only the session it was made in
        savedCards.add(card("c1", "6037991234561234", "6037-99**-****-1234", "12", "05"));
        savedCards.add(card("c2", "6104331234565678", "6104-33**-****-5678", null, null));
        destinationCards.add(new AccountEntry("d1", "6219861234567890", "6219-86**-****-7890", "مریم احمدی"));
        destinationCards.add(new AccountEntry("d2", "6221061234561111", "6221-06**-****-1111", "رضا کریمی"));
        holders.put("6219861234567890", "مریم احمدی");
        holders.put("6221061234561111", "رضا کریمی");
        holders.put("6273531234563333", "سارا محمدی");
    }

    private static Card card(String id, String number, String formatted, String month, String year) {
        Card c = new Card();
        c.id = id;
        c.setCardNumber(number);
        c.setFormattedCardNo(formatted);
        c.setExpireMonth(month);
        c.setExpireYear(year);
        return c;
    }

    public static void initialize(Context context) {
        instance = new TransferService(context);
    }

    public static TransferService getInstance(Context context) {
        if (instance == null) {
            instance = new TransferService(context);
        }
        return instance;
    }

    /** Test hook: the next payment request is accepted, if it can be; it takes the mark whatever its outcome. Nothing in the app calls it. */
    public static void markNextPaymentPaid() {
        nextPaymentPaid = true;
    }

    private void answer(Runnable r) {
        pending = r;
        handler.postDelayed(r, DELAY_MS);
    }

    public final void send(final TransferRequest request) {
        answer(new Runnable() {
            @Override
            public void run() {
                pending = null;
                token = request.getToken();
                if (token == null || token.isEmpty()) {
                    ((PaymentResultListener) context).onVerificationResult(null, INVALID_TOKEN);
                    return;
                }
                ((PaymentResultListener) context).onVerificationResult(session(), 0);
            }
        });
    }

    public final void cancel() {
        handler.removeCallbacks(pending);
        pending = null;
    }

    public final void reset() {
        lastInquiry = null;
    }

    private CardDataSource session() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        CardDataSource data = new CardDataSource();
        data.publicKey = "<RSAKeyValue><Modulus>" + b64(pub.getModulus()) + "</Modulus><Exponent>"
                + b64(pub.getPublicExponent()) + "</Exponent></RSAKeyValue>";
        data.nonce = Integer.toHexString(random.nextInt(0x7fffffff));
        data.data = token;
        for (String bin : banks) {
            data.banks.put(bin, true);
            data.minAmounts.put(bin, 10000);
            data.maxAmounts.put(bin, 30000000);
        }
        data.savedCards.addAll(savedCards);
        data.destinationCards.addAll(destinationCards);
        return data;
    }

    private static String b64(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes[0] == 0) {
            bytes = java.util.Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private JSONObject decrypt(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new JSONObject(new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8"));
    }

    public final void inquire(final CardDetails details, final InquiryCallback callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                String dest;
                int amount;
                try {
                    JSONObject o = decrypt(details.getCode());
                    dest = o.getString("D");
                    amount = o.getInt("A");
                } catch (Exception e) {
                    callback.onInquiryResult(null, 1, "اطلاعات ارسالی نامعتبر است");
                    return;
                }
                for (AccountEntry entry : destinationCards) {
                    if (entry.getId().equals(details.getType())) {
                        dest = entry.getCardNumber();
                    }
                }
                String holder = holders.get(dest);
                if (holder == null) {
                    callback.onInquiryResult(null, 1, "کارت مقصد یافت نشد");
                    return;
                }
                lastInquiry = new InquiryResult(holder, String.valueOf(100000 + random.nextInt(900000)),
                        new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date()), String.valueOf(amount));
                callback.onInquiryResult(lastInquiry, 0, null);
            }
        });
    }

    public final void pay(final CardPaymentRequest request, final PaymentCallback2 callback) {
        final boolean paid = nextPaymentPaid;
        nextPaymentPaid = false;
        answer(new Runnable() {
            @Override
            public void run() {
                try {
                    decrypt(request.getEncryptedData());
                } catch (Exception e) {
                    callback.onPaymentResult(null, 1);
                    return;
                }
                ArrayList<BillItem> rows = new ArrayList<>();
                if (paid && lastInquiry != null) {
                    String id = String.valueOf(100000000 + random.nextInt(900000000));
                    rows.add(new BillItem("نام دارنده کارت مقصد", lastInquiry.getRecipient()));
                    rows.add(new BillItem("مبلغ (ریال)", lastInquiry.getAmount()));
                    rows.add(new BillItem("شماره پیگیری", id));
                    callback.onPaymentResult(new PaymentResult(0, "تراکنش موفق", id, rows), 0);
                    return;
                }
                rows.add(new BillItem("", "پرداخت انجام نشد"));
                callback.onPaymentResult(new PaymentResult(1, "پرداخت انجام نشد: درگاه آزمایشی تراکنش را تایید نکرد", null, rows), 0);
            }
        });
    }

    public final void requestOtp(OtpRequestInfo info, final OtpListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onMessageResult("رمز پویا به شماره همراه ثبت شده در بانک پیامک شد", 0);
            }
        });
    }

    /** A cardId names a destination card (onAccountRemoved); a card number a saved card (onCardRemoved). */
    public final void deleteCard(final DeleteRequest request, final CardTransferDialog callback) {
        answer(new Runnable() {
            @Override
            public void run() {
                if (request.getCardId() != null) {
                    for (Iterator<AccountEntry> it = destinationCards.iterator(); it.hasNext(); ) {
                        if (it.next().getId().equals(request.getCardId())) {
                            it.remove();
                            callback.onAccountRemoved(0, request.getPosition());
                            return;
                        }
                    }
                    callback.onAccountRemoved(1, request.getPosition());
                    return;
                }
                for (Iterator<Card> it = savedCards.iterator(); it.hasNext(); ) {
                    if (it.next().getCardNumber().equals(request.getCardNumber())) {
                        it.remove();
                        callback.onCardRemoved(0, request.getPosition());
                        return;
                    }
                }
                callback.onCardRemoved(1, request.getPosition());
            }
        });
    }
}
