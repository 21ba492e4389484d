/*
 * Runs a card-to-card transfer through the four pages of a ViewPager held inside a dialog. The
 * first page collects the source card, the destination card and the amount. Its submit button
 * validates them, passes a JSON payload through RsaEncryptor.encrypt and sends it with
 * TransferService.inquire, and onInquiryResult then fills the next page and advances the pager.
 * The continue button moves the card and expiry to the payment page. There the pay button sends an
 * encrypted CardPaymentRequest through TransferService.pay, and onPaymentResult fills the receipt
 * and advances again. Choices made on the form (savedCardMode, savedCardId, the expiry strings,
 * destSelected, destCardNumber, the amount limits and lastInquiry) live in fields that later steps
 * read, and each close button leaves through PaymentNavigator.finishWithResult with code 201.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.lib.mpl.view.CTCViewPager;
import com.telnono.lib.mpl.view.CardToCardInitiator;
import com.telnono.lib.mpl.view.CheckMarkView;
import com.telnono.lib.mpl.view.ErrorMarkView;
import com.telnono.lib.mpl.view.SpeedyLinearLayoutManager;
import com.telnono.lib.mpl.view.customView.KeyboardView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own listener for many things: pager events, text-selection action modes, the
 * clear-destination button, source-field focus and item clicks, the service's inquiry and payment
 * replies, the adapters' removal callbacks and the bank carousel timer. All of these entry points
 * read and write the same public fields.
 */
public final class CardTransferDialog
        extends Dialog
        implements ViewPager.OnPageChangeListener, ActionMode.Callback, View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, InquiryCallback, PaymentCallback2, ItemRemoveCallback, ListChangeCallback, Runnable {

    /**
     * Returns the six-digit-prefix-to-icon map. The destination item click uses it to choose a
     * logo.
     */
    private HashMap<String, Integer> getPreviewImage() {
        return bankIconMap;
    }

    private Activity getHostActivity() {
        return hostActivity;
    }

    private Button getPayButton(){
        return payButton;
    }

    /**
     * Captures view through its drawing cache and writes it to screenshot.png in the external
     * storage root. It then opens a chooser that sends the file as an image. If the write fails,
     * it prints the stack trace and returns before any intent is built, so nothing is shared.
     */
    public static void shareScreenshot(final Activity host, View view) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // create bitmap screen capture
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        // The file name is fixed, so each share overwrites the capture from the previous one.
        File imageFile = new File(Environment.getExternalStorageDirectory() + "/screenshot.png");

        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            // 100 is the top of the 0 to 100 quality range that Bitmap.compress accepts.
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException io) {
            io.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The intent carries a file Uri for the saved image plus a subject and a text extra.
        // createChooser lets the user pick the receiving app each time.
        Uri uri = Uri.fromFile(imageFile);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "رسید");
        share.putExtra(Intent.EXTRA_TEXT, "رسید تراکنش مالی ");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        host.startActivity(Intent.createChooser(share, "Share via"));

    }

    /**
     * Scroll progress is not needed. Only onPageSelected reacts to page changes, by redrawing the
     * dots.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public Button payButton;
    public Button  shareButton ;
    public Button confirmButton ;
    public LinearLayout optionalLayout;
    public CTCViewPager pager;
    public StepPagerAdapter stepsAdapter;
    public LinearLayout dotsLayout;
    /**
     * Layout ids of the pager pages in order, set in onCreate. Its length decides how many dots
     * updateDots draws.
     */
    public int[] pageLayouts;
    public RecyclerView bankRecycler;
    public CardDataSource cardSource;
    public CardSuggestionAdapter cardAdapter;
    public CardListAdapter2 accountAdapter;
    public CardToCardInitiator initiator;
    public Context context;
    public Activity hostActivity;
    public KeyboardView keyboard;
    public ProgressBar progressBar;
    public Button submitButton;
    public EditText panInput;
    public ImageView cardBankLogo,
            destBankLogo, clearCardButton, clearDestButton, previewImage, backImage;
    public TextView[] dots;
    public EditText amountInput;
    public TextView recipientText, referenceText, timeText, amountText, messageText;
    public AutoCompleteTextView cardInput;
    public AutoCompleteTextView destCardInput;
    public LinearLayout receiptLayout, expiryLayout;
    public Button closeButton;
    public ListView detailList;
    public CheckMarkView successMark;
    public ErrorMarkView errorMark;
    public CheckBox saveCardCheck;
    /**
     * bindFormViews sets these when CardToCardInitiator supplies a destination card (cardLocked)
     * or an amount (amountLocked). onInquiryResult reads them so that re-enabling the form after
     * an inquiry leaves the preset fields disabled.
     */
    public boolean cardLocked = false, amountLocked = false;
    /**
     * Icon resources for the banks that CardDataSource lists. refreshBankList rebuilds the list in
     * place, and the adapter created in bindFormViews shares the same list object.
     */
    public ArrayList<Integer> bankIconIds = new ArrayList<Integer>();
    /**
     * Keyed by the first six digits of a card number. At each lookup site a missing prefix leads
     * to BankDrawables.defaultBank, because unboxing the null result throws and the surrounding
     * catch handles it.
     */
    public HashMap<String, Integer> bankIconMap = new HashMap<String,Integer>();
    public HashMap<String, String> bankNameMap = new HashMap<String, String>();
    public BankGridAdapter gridAdapter;
    public BankListAdapter listAdapter;
    /**
     * savedCardMode is true while the source field shows the title of a saved card picked from
     * suggestions rather than a typed number. destSelected plays the same role for the destination
     * field. Tapping or focusing the field clears either flag together with the field text.
     */
    public boolean savedCardMode = false, destSelected = false;
    /**
     * An empty string means nothing has been chosen. savedCardId and destCardNumber hold the ids
     * of the picked cards. The expiry strings come from a saved card and prefill the payment
     * keyboard.
     */
    public String savedCardId = "", destCardNumber = "", expiryMonth = "", expiryYear = "";
    /**
     * The last successful inquiry. onOtpRequested reads its amount, so an OTP request needs an
     * inquiry to have succeeded first.
     */
    public InquiryResult lastInquiry;
    /**
     * minAmount and maxAmount hold the limits of the saved card picked in onItemClick. The submit
     * check uses them only while savedCardMode is set.
     */
    public int dialogType, minAmount, maxAmount;
    /**
     * The code given to the constructor. It is passed to the suggestion adapters and is sent with
     * each inquiry, payment and OTP request.
     */
    public String sessionKey;
    /**
     * A single handler posts the bank carousel steps. The close button, onInquiryResult and
     * onPaymentResult remove pending steps, which stops the carousel.
     */
    public Handler handler = new Handler();
    public Runnable scrollRunnable = this;
    /**
     * The carousel position. It starts five items after the 1000 that bindFormViews scrolls to,
     * and each run() moves it one item further.
     */
    public int scrollPosition = 1005;
    public ViewPager.OnPageChangeListener pageListener = this;

    /**
     * Stores its collaborators, fills the two prefix maps and clears the window background. Views
     * are looked up later, in onCreate and in the bind methods.
     */
    public CardTransferDialog(Context context, Activity activity, CardDataSource cardSource, String code, int type, CardToCardInitiator thisPaymentSDK) {
        super(context);
        this.context = context;
        hostActivity = activity;
        this.cardSource = cardSource;
        sessionKey = code;
        dialogType = type;
        this.initiator = thisPaymentSDK;

        // Several prefixes map to the same bank. Every lookup in this class uses the first six
        // digits of a card number as the key.
        bankIconMap.put("603799", BankDrawables.melli);
        bankIconMap.put("589210", BankDrawables.sepah);
        bankIconMap.put("627648", BankDrawables.toseeSaderat);
        bankIconMap.put("207177", BankDrawables.toseeSaderat);
        bankIconMap.put("627961", BankDrawables.sanatMadan);
        bankIconMap.put("603770", BankDrawables.keshavarzi);
        bankIconMap.put("639217", BankDrawables.keshavarzi);
        bankIconMap.put("628023", BankDrawables.maskan);
        bankIconMap.put("627760", BankDrawables.postBank);
        bankIconMap.put("502908", BankDrawables.toseeTaavon);
        bankIconMap.put("627412", BankDrawables.eghtesadNovin);
        bankIconMap.put("622106", BankDrawables.parsian);
        bankIconMap.put("627884", BankDrawables.parsian);
        bankIconMap.put("639194", BankDrawables.parsian);
        bankIconMap.put("639347", BankDrawables.pasargad);
        bankIconMap.put("502229", BankDrawables.pasargad);
        bankIconMap.put("627488", BankDrawables.karafarin);
        bankIconMap.put("502910", BankDrawables.karafarin);
        bankIconMap.put("621986", BankDrawables.saman);
        bankIconMap.put("639346", BankDrawables.sina);
        bankIconMap.put("639607", BankDrawables.sarmayeh);
        bankIconMap.put("636214", BankDrawables.ayandeh);
        bankIconMap.put("502806", BankDrawables.shahr);
        bankIconMap.put("504706", BankDrawables.shahr);
        bankIconMap.put("502938", BankDrawables.dey);
        bankIconMap.put("603769", BankDrawables.saderat);
        bankIconMap.put("610433", BankDrawables.mellat);
        bankIconMap.put("991975", BankDrawables.mellat);
        bankIconMap.put("627353", BankDrawables.tejarat);
        bankIconMap.put("589463", BankDrawables.refah);
        bankIconMap.put("627381", BankDrawables.ansar);
        bankIconMap.put("505785", BankDrawables.iranZamin);
        bankIconMap.put("585983", BankDrawables.tejarat);
        bankIconMap.put("636949", BankDrawables.hekmat);
        bankIconMap.put("505416", BankDrawables.gardeshgari);
        bankIconMap.put("606373", BankDrawables.gharzolhasanehMehr);
        bankIconMap.put("628157", BankDrawables.etebariTosee);
        bankIconMap.put("505801", BankDrawables.kosar);
        bankIconMap.put("639370", BankDrawables.etebariMehr);
        bankIconMap.put("639599", BankDrawables.ghavamin);

        bankIconMap.put("170019", BankDrawables.melli);
        bankIconMap.put("502937", BankDrawables.dey);
        bankIconMap.put("504172", BankDrawables.resalat);
        bankIconMap.put("505809", BankDrawables.khavarmianeh);
        bankIconMap.put("606256", BankDrawables.melal);
        bankIconMap.put("672041", BankDrawables.saman);

        // bankNameMap shares its keys with bankIconMap. When a key is put twice, as 505801 is
        // further down, the later name replaces the earlier one, because a HashMap keeps one value
        // per key.
        bankNameMap.put("603799", "ملی");
        bankNameMap.put("589210", "سپه");
        bankNameMap.put("585983", "تجارت");
        bankNameMap.put("627648", "توسعه صادرات");
        bankNameMap.put("207177", "توسعه صادرات");
        bankNameMap.put("627961", "صنعت و معدن");
        bankNameMap.put("603770", "کشاورزی");
        bankNameMap.put("639217", "کشاورزی");
        bankNameMap.put("628023", "مسکن");
        bankNameMap.put("627760", "پست بانک");
        bankNameMap.put("502908", "توسعه تعاون");
        bankNameMap.put("627412", "اقتصاد نوین");
        bankNameMap.put("622106", "پارسیان");
        bankNameMap.put("627884", "پارسیان");
        bankNameMap.put("639194", "پارسیان");
        bankNameMap.put("639347", "پاسارگاد");
        bankNameMap.put("502229", "پاسارگاد");
        bankNameMap.put("627488", "کارآفرین");
        bankNameMap.put("502910", "کارآفرین");
        bankNameMap.put("621986", "سامان");
        bankNameMap.put("639346", "سینا");
        bankNameMap.put("639607", "سرمایه");
        bankNameMap.put("636214", "آینده");
        bankNameMap.put("502806", "بانک شهر");
        bankNameMap.put("504706", "بانک شهر");
        bankNameMap.put("502938", "دی");
        bankNameMap.put("603769", "صادرات");
        bankNameMap.put("610433", "ملت");
        bankNameMap.put("991975", "ملت");
        bankNameMap.put("627353", "تجارت");
        bankNameMap.put("589463", "رفاه");
        bankNameMap.put("627381", "انصار");
        bankNameMap.put("505785", "ایران زمین");
        bankNameMap.put("636949", "حکمت ایرانیان");
        bankNameMap.put("505416", "گردشگری");
        bankNameMap.put("606373", "قرض الحسنه مهر");
        bankNameMap.put("628157", "اعتباری توسعه");
        bankNameMap.put("505801", "کوثر");
        bankNameMap.put("639370", "اعتباری مهر");
        bankNameMap.put("639599", "قوامین");

        bankNameMap.put("170019", "ملی");
        bankNameMap.put("502937", "دی");
        bankNameMap.put("504172", "رسالت");
        bankNameMap.put("505801", "اعتباری کوثر");
        bankNameMap.put("505809", "خاورمیانه");
        bankNameMap.put("606256", "ملل");
        bankNameMap.put("672041", "سامان");

        // Replaces the default dialog window background with a transparent one, so only the
        // inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Wires the form page from its root view v. Lookups on the dialog itself search everything
     * already attached to the dialog, while lookups on v stay inside this page. It chooses the
     * bank strip style, attaches the saved-card and destination suggestion adapters, the field
     * listeners, the text watchers and the submit logic, and finally applies any destination or
     * amount preset from CardToCardInitiator.
     */
    public final void bindFormViews(View v){
        bankRecycler = (RecyclerView)findViewById(CardViewIds.bankList);
        cardInput = (AutoCompleteTextView)findViewById(CardViewIds.cardInput);
        destCardInput = (AutoCompleteTextView)findViewById(CardViewIds.destCardInput);
        submitButton = (Button)v.findViewById(CardViewIds.submitButton);
        cardBankLogo = (ImageView)v.findViewById(CardViewIds.cardBankLogo);
        destBankLogo = (ImageView)v.findViewById(CardViewIds.destBankLogo);
        amountInput = (EditText)v.findViewById(CardViewIds.amountInput);
        expiryLayout = (LinearLayout)v.findViewById(CardViewIds.expiryLayout);
        clearCardButton = (ImageView) findViewById(CardViewIds.clearCardButton);
        clearDestButton = (ImageView)findViewById(CardViewIds.clearDestButton);

        // Turning off long click, together with the action mode callbacks set near the end of this
        // method, keeps the text-selection copy and paste menu from opening on these three fields.
        cardInput.setLongClickable(false);
        destCardInput.setLongClickable(false);
        amountInput.setLongClickable(false);

        // With more than five banks the strip starts at item 1000 and run() steps it every 2000
        // ms. With five or fewer it becomes a still list. refreshBankList repeats the same size
        // test to decide which adapter to notify.
        if (cardSource.getBanks().keySet().size() > 5) {
            gridAdapter = new BankGridAdapter(bankIconIds);
            LinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(context);
            // Begins at item 1000, and run() continues from 1005, so the strip only ever scrolls
            // forward.
            layoutManager.scrollToPosition(1000);
            bankRecycler.setLayoutManager(layoutManager);
            bankRecycler.setItemAnimator(new DefaultItemAnimator());
            bankRecycler.setAdapter(gridAdapter);
            refreshBankList(cardSource.getBanks().keySet());

            // Removing pending steps before posting keeps a repeated call of this method from
            // running two carousel loops at once.
            handler.removeCallbacks(scrollRunnable);
            handler.postDelayed(scrollRunnable, 2000);

        } else {
            listAdapter = new BankListAdapter(bankIconIds);
            LinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(context);
            bankRecycler.setLayoutManager(layoutManager);
            bankRecycler.setItemAnimator(new DefaultItemAnimator());
            bankRecycler.setAdapter(listAdapter);
            refreshBankList(cardSource.getBanks().keySet());
        }

        // Each suggestion adapter receives the current card list from CardDataSource, the session
        // key and this dialog as its callback object.
        cardAdapter = new CardSuggestionAdapter(context, LayoutIds.cardSuggestionItem, cardSource.getSavedCards(), sessionKey, this);
        cardInput.setAdapter(cardAdapter);

        accountAdapter = new CardListAdapter2(context, LayoutIds.destinationCardItem, cardSource.getDestinationCards(), sessionKey, this);
        destCardInput.setAdapter(accountAdapter);

        // Tapping the source field while it shows a saved card clears the card and its expiry so
        // that a number can be typed. Every tap also sets the soft input state to hidden, restores
        // the inquiry label on submit, shows the close button and opens the suggestion dropdown
        // after 100 ms.
        final class CardFieldClickListener implements View.OnClickListener, Runnable {

            public CardTransferDialog owner;

            public CardFieldClickListener(CardTransferDialog owner) {
                this.owner = owner;
            }

            @Override
            public final void onClick(View view) {
                if (owner.savedCardMode) {
                    owner.getCardInput().setText("");
                    owner.savedCardMode = false;
                    owner.setExpiryYear("");
                    owner.setExpiryMonth("");
                }

                owner.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                owner.getSubmitButton().setText(StringIds.inquireButton);
                owner.getCloseButton().setVisibility(View.VISIBLE);
                // The listener is also the Runnable, so this delayed post later calls run() below,
                // which opens the dropdown.
                new Handler().postDelayed(this, 100L);
            }

            @Override
            public final void run() {
                owner.getCardInput().showDropDown();
            }
        }

        cardInput.setOnClickListener(new CardFieldClickListener(this));
        cardInput.setOnFocusChangeListener(this);
        cardInput.setOnItemClickListener(this);

        // Mirrors the source-field tap for the destination field. A picked destination is
        // forgotten, and its suggestion list is opened after 100 ms.
        final class DestFieldClickListener implements View.OnClickListener, Runnable {
            public CardTransferDialog owner;

            public DestFieldClickListener(CardTransferDialog owner) {
                this.owner = owner;
            }

            @Override
            public final void onClick(View view) {
                if (owner.destSelected) {
                    owner.getDestCardInput().setText("");
                    owner.destSelected = false;
                }

                owner.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                owner.getSubmitButton().setText(StringIds.inquireButton);
                owner.getCloseButton().setVisibility(View.VISIBLE);
                new Handler().postDelayed(this, 100L);
            }

            @Override
            public final void run() {
                owner.getDestCardInput().showDropDown();
            }
        }

        destCardInput.setOnClickListener(new DestFieldClickListener(this));

        // Takes the same steps as the destination click listener, but only when the field gains
        // focus. Losing focus does nothing.
        final class DestFieldFocusListener implements View.OnFocusChangeListener, Runnable {
            public CardTransferDialog owner;

            public DestFieldFocusListener(CardTransferDialog owner) {
                this.owner = owner;
            }

            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (owner.destSelected) {
                        owner.getDestCardInput().setText("");
                        owner.destSelected = false;
                    }

                    owner.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    owner.getSubmitButton().setText(StringIds.inquireButton);
                    owner.getCloseButton().setVisibility(View.VISIBLE);
                    new Handler().postDelayed(this, 100L);
                }

            }

            @Override
            public final void run() {
                owner.getDestCardInput().showDropDown();
            }
        }

        destCardInput.setOnFocusChangeListener(new DestFieldFocusListener(this));

        // Picking a destination suggestion stores its id, shows its title instead of a card number
        // and chooses the logo from the first six digits of its card number.
        destCardInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView adapterView, View view, int index, long id) {
                setDestCardNumber(cardSource.getDestinationCards().get(index).getId());
                destSelected = true;
                getDestCardInput().setText(cardSource.getDestinationCards().get(index).getTitle());
                getDestBankLogo().setVisibility(View.VISIBLE);

                try {
                    // A prefix that is not in the map returns null, and unboxing it for
                    // setImageResource throws. The catch turns that case, or a number shorter than
                    // six digits, into the default logo.
                    getDestBankLogo().setImageResource(getPreviewImage().get(cardSource.getDestinationCards().get(index).getCardNumber().substring(0, 6)));
                } catch (Exception e) {
                    getDestBankLogo().setImageResource(BankDrawables.defaultBank);
                }

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        });

        // The source watcher receives the bank map and the expiry layout, while the destination
        // watcher receives nulls for both. The last argument of each is the field that follows it
        // on the form.
        cardInput.addTextChangedListener(new CardNumberWatcher(cardInput, cardBankLogo,
                cardSource.getBanks(),
                expiryLayout, destCardInput));

        destCardInput.addTextChangedListener(new CardNumberWatcher(destCardInput, destBankLogo, null, null, amountInput));

        amountInput.addTextChangedListener(new AmountWatcher(amountInput));

        // Clears the source field and all saved-card state, the same reset that a tap or focus
        // performs.
        clearCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getCardInput().setText("");
                savedCardMode = false;
                setExpiryYear("");
                setExpiryMonth("");
            }
        });

        clearDestButton.setOnClickListener(this);

        // closeButton is kept as a field because the field listeners and onInquiryResult show it
        // again after it has been hidden.
        closeButton = (Button)v.findViewById(CardViewIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Stops the carousel before leaving, so no scroll step runs after the flow ends.
                handler.removeCallbacks(scrollRunnable);
                ((PaymentNavigator) context).finishWithResult(null, null, 201);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // Dashes and commas are only display formatting. Stripping them turns a typed
                // 1234-5678-1234-5678 into a 16-character pan and 1,500,000 into 1500000.
                String pan = getCardInput().getText().toString().replace("-", "");
                String destPan = getDestCardInput().getText().toString().replace("-", "");
                String amount = getAmountInput().getText().toString().replace(",", "");
                // A typed source or destination card needs exactly 16 digits. A saved or picked
                // card skips that test because its field holds a title. The amount field must not
                // be empty.
                if ((pan.length() != 16 && !savedCardMode) || (destPan.length() != 16 && !destSelected) || getAmountInput().getText().length() <=0) {
                   Toast.makeText(context, "لطفا اطلاعات را کامل وارد کنید", Toast.LENGTH_SHORT).show();
               }

                else {

                   // Allowing at most eight digits keeps parseInt inside the int range. The
                   // largest accepted value, 99,999,999, is far below 2,147,483,647.
                   if (amount.length() > 8)
                   {
                       Toast.makeText(context, "لطفا مبلغ وارد شده را تصحیح کنید", Toast.LENGTH_SHORT).show();
                       return;
                   }

                   int min, max;

                   // A saved card uses the limits stored when it was picked, and a typed card
                   // looks its limits up by prefix. With the fallback limits, 5,000 is rejected as
                   // too small, 40,000,000 as too large, and 500,000 passes.
                   if (savedCardMode)
                   {
                       min = minAmount;
                       max = maxAmount;

                   }
                   else {
                       int[] limits = amountLimits(pan);
                       min = limits[0];
                       max = limits[1];
                   }

                   if (Integer.parseInt(amount) < min)
                   {
                       Toast.makeText(context, "مبلغ وارد شده کمتر از حد مجاز است", Toast.LENGTH_SHORT).show();

                       return;
                   }

                   if (Integer.parseInt(amount) > max)
                   {
                       Toast.makeText(context, "مبلغ وارد شده بیش از حد مجاز است", Toast.LENGTH_SHORT).show();

                       return;
                   }


                   // P carries the source card, D the destination and A the amount as an int, and
                   // the remaining keys are sent empty. When a saved card or a picked destination
                   // is used, P or D holds that field's title text with dashes removed, and the
                   // ids travel separately below.
                   JSONObject o = new JSONObject();
                   try {

                       o.put("P", pan);
                       o.put("D", destPan);
                       o.put("A", Integer.parseInt(amount));
                       o.put("P2", "");
                       o.put("C", "");
                       o.put("Y", "");
                       o.put("M", "");
                   } catch (Exception e) {
                       e.printStackTrace();
                   }

                   // The key string comes from CardDataSource. Its Modulus and Exponent entries go
                   // to encrypt, and only the encrypted string is placed in the request.
                   HashMap<String,String> map = RsaEncryptor.parsePublicKey(cardSource.getPublicKey());
                   new RsaEncryptor();


                   String encrypted = RsaEncryptor.encrypt(o.toString(), map.get("Modulus"), map.get("Exponent"));

                   // setName receives the session key and setCode the encrypted payload. setNumber
                   // and setType are filled only when a saved source card or a picked destination
                   // is in use.
                   CardDetails details = new CardDetails();
                   details.setName(sessionKey);
                   details.setCode(encrypted);

                   if (savedCardMode) {
                       details.setNumber(savedCardId);
                   }

                   if (destSelected)
                   {
                       details.setType(getDestCardNumber());
                   }

                   // Disabling the inputs and hiding close blocks a second submit while the
                   // inquiry is pending. onInquiryResult turns them back on for both success and
                   // failure.
                   getSubmitButton().setEnabled(false);
                   getAmountInput().setEnabled(false);
                   getCardInput().setEnabled(false);
                   getDestCardInput().setEnabled(false);

                   getSubmitButton().setText("شکیبا باشید");
                   getCloseButton().setVisibility(View.GONE);

                   getProgressBar().setVisibility(View.VISIBLE);
                   // Because the dialog is passed as the callback, the reply arrives in
                   // onInquiryResult.
                   TransferService.getInstance(context).inquire(details, CardTransferDialog.this);



               }
            }
        });

        // The dialog's own ActionMode methods return false from onCreateActionMode, which aborts
        // the selection mode. Any failure while setting a callback is swallowed here and in the
        // two blocks below.
        try {
            cardInput.setCustomSelectionActionModeCallback(this);
        } catch (Exception e)
        {

        }

        try {
            // Returning false from onCreateActionMode aborts the text-selection menu for the
            // destination field. The same callback is used for the amount field below.
            destCardInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
        } catch (Exception e)
        {

        }

        try {
            amountInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
        } catch (Exception e)
        {

        }

        // A non-empty static destination from CardToCardInitiator is shown, locked and stripped of
        // suggestions. It must hold at least 16 characters, because the substrings below run
        // outside any try.
        if (!CardToCardInitiator.destinationCard.equals(""))
        {
            destCardInput.setText(CardToCardInitiator.destinationCard);
            destCardInput.setEnabled(false);
            clearDestButton.setEnabled(false);
            cardLocked = true;
            destCardInput.setAdapter(null);

            destBankLogo.setVisibility(View.VISIBLE);

            try {
                // Uses the same fallback as the item click: an unknown prefix ends in the default
                // logo.
                destBankLogo.setImageResource(bankIconMap.get(CardToCardInitiator.destinationCard.substring(0, 6)));
            } catch (Exception e) {
                destBankLogo.setImageResource(BankDrawables.defaultBank);
            }
            // Rewrites the field in groups of four, so 1234567812345678 becomes
            // 1234-5678-1234-5678.
            destCardInput.setText(new StringBuilder().append(CardToCardInitiator.destinationCard.substring(0, 4)).append("-").append(CardToCardInitiator.destinationCard.substring(4, 8)).append("-").append(CardToCardInitiator.destinationCard.substring(8, 12)).append("-").append(CardToCardInitiator.destinationCard.substring(12, 16)).toString());
        }
        // Any amount other than -1 is preset and locked. amountLocked stops onInquiryResult from
        // enabling the field again.
        if (CardToCardInitiator.amount != -1)
        {
            amountInput.setText(new StringBuilder().append(CardToCardInitiator.amount).toString());
            amountInput.setEnabled(false);
            amountLocked =true;
        }
    }

    /**
     * Rebuilds bankIconIds in the set's iteration order and skips codes that have no icon, so the
     * list can be shorter than the set. The adapter to notify is chosen by the same more-than-five
     * test that bindFormViews used. The set must therefore fall on the same side of five as it did
     * at bind time, because only that adapter was created.
     */
    public final void refreshBankList(Set<String> bankKeys) {
        bankIconIds.clear();

        Iterator<String> iterator = bankKeys.iterator();

        while (iterator.hasNext()) {
            String bankCode = iterator.next();

            if (bankIconMap.get(bankCode) != null)
                bankIconIds.add(bankIconMap.get(bankCode));
        }

        if (bankKeys.size() > 5) {
            gridAdapter.notifyDataSetChanged();
        } else {
            listAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Disables the keyboard panel for two minutes and shows the remaining time in its hint label
     * once a second. When time runs out it restores the label and enables the panel again.
     * PaymentActionListener starts this countdown when a message result is 0, and the panel, which
     * opens the card info dialog, stays blocked in the meantime.
     */
    public final void startCountdown() {
        this.keyboard.panelLayout.setEnabled(false);
        CountDownTimer timer = new CountDownTimer(120000L, 1000L) {
            @Override
            public final void onFinish() {

                CardTransferDialog.this.getKeyboard().hintLabel.setText("رمز پویا");
                CardTransferDialog.this.getKeyboard().panelLayout.setEnabled(true);

            }

            @Override
            public final void onTick(long millisUntilFinished) {
                // With 95,000 ms left, seconds is 95, minutes is 1 and seconds becomes 35, giving
                // 01 : 35. With 65,000 ms left, seconds is 5, so the second form gives 01 : 05.
                // Minutes never exceed 2, so the fixed leading 0 always yields two digits.
                long seconds = millisUntilFinished / 1000;
                long minutes = seconds / 60;
                seconds = seconds % 60;
                String label = "0" + minutes + " : " + seconds;
                if (seconds < 10)
                    label = "0" + minutes + " : " + "0" + seconds;
                CardTransferDialog.this.getKeyboard().hintLabel.setText(label);

            }
        };

        timer.start();
    }

    /**
     * Wires the payment page from v: its close button, the custom keyboard, the pay button, a
     * panel listener that opens the card info, OTP and message dialogs, and the help button. It
     * stores keyboard, payButton, previewImage, saveCardCheck and optionalLayout in fields so that
     * the continue button and onPaymentResult can reach them.
     */
    public final void bindPaymentViews(View v) {


        // This local closeButton leaves the closeButton field, which belongs to the form page,
        // unchanged.
        Button closeButton = (Button)v.findViewById(CardViewIds.closeButton);
        this.keyboard = (KeyboardView)v.findViewById(CardViewIds.keyboard);
        this.keyboard.clearScrollPending();
        this.panInput = (EditText)v.findViewById(CardViewIds.panInput);
        this.payButton = (Button)v.findViewById(CardViewIds.payButton);
        this.previewImage = (ImageView)v.findViewById(CardViewIds.previewImage);
        this.saveCardCheck = (CheckBox)v.findViewById(CardViewIds.saveCardCheck);
        this.optionalLayout = (LinearLayout)v.findViewById(CardViewIds.optionalLayout);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                ((PaymentNavigator) context).finishWithResult(null, null, 201);
            }
        });

        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // All four keyboard values must be non-empty, and the month must lie between 1 and
                // 12. A month of 12 passes, while 00 or 13 shows the expiry toast. A non-numeric
                // month makes parseInt throw.
                if (!getKeyboard().getYear().equals("") && !getKeyboard().getMonth().equals("") && !getKeyboard().getCvv2().equals("") && !getKeyboard().getPassword().equals("")) {
                    if (Integer.parseInt(getKeyboard().getMonth()) <= 12 && Integer.parseInt(getKeyboard().getMonth()) > 0) {
                        CardPaymentRequest request = new CardPaymentRequest();
                        // A saved card also sends its id. The PAN field below still carries
                        // whatever text the source field shows, with dashes removed.
                        if (savedCardMode) {
                            request.setCardId(savedCardId);
                        }

                        request.setSessionKey(sessionKey);
                        request.setSaveCard(getSaveCardCheck().isChecked());
                        JSONObject o = new JSONObject();

                        try {
                            o.put("PAN", cardInput.getText().toString().replace("-", ""));
                            LastCardHolder.getInstance().setCardNumber(getCardInput().getText().toString().replace("-",""));
                            o.put("PIN2", getKeyboard().getPassword());
                            // The nonce comes from CardDataSource, which also supplies the key
                            // used to encrypt the payload.
                            o.put("N", cardSource.getNonce());
                            o.put("CV", getKeyboard().getCvv2());
                            o.put("ExpY", getKeyboard().getYear());
                            o.put("ExpM", getKeyboard().getMonth());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        HashMap<String,String> map = RsaEncryptor.parsePublicKey(cardSource.getPublicKey());
                        new RsaEncryptor();
                        String encrypted = RsaEncryptor.encrypt(o.toString(), map.get("Modulus"), map.get("Exponent"));
                        request.setEncryptedData(encrypted);
                        // The keyboard and the pay button stay disabled until onPaymentResult,
                        // which enables both again for every result code.
                        getKeyboard().setEnabled(false);

                        getPayButton().setText("شکیبا باشید");
                        getPayButton().setEnabled(false);

                        getProgressBar().setVisibility(View.VISIBLE);
                        // The dialog is the callback, so the reply arrives in onPaymentResult.
                        TransferService.getInstance(context).pay(request, CardTransferDialog.this);
                    } else {
                        Toast.makeText(context, "لطفا تاریخ انقضا کارت را صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "لطفا اطلاعات را کامل وارد کنید", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Serves as the click handler for the keyboard panel, as the OTP listener and as the
        // dialog listener. Each dialog it opens is four fifths of the display width and wraps its
        // content in height.
        final class PaymentActionListener implements View.OnClickListener, OtpListener, DialogListener {
            public CardTransferDialog owner;

            public PaymentActionListener(CardTransferDialog owner) {
                this.owner = owner;
            }

            @Override
            public final void onMessageResult(String msg, int result) {
                // Shows the message in a dialog that cannot be cancelled by back or an outside
                // touch. A result of 0 also starts the two-minute countdown.
                Dialog dialog = new MessageDialog(owner.context, msg);
                dialog.show();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                Point point = new Point();
                Display display = ((WindowManager)owner.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // Display.getSize needs API 13 or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    display.getSize(point);
                }
                // On a display 1080 pixels wide, the dialog becomes 864 pixels wide.
                lp.width = point.x * 4 / 5;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                if (result == 0)
                    owner.startCountdown();
            }


            @Override
            public final void onOtpRequested() {
                // Builds the OTP request from either the saved card id or the typed number without
                // dashes, plus the session key and the amount of lastInquiry, then shows OtpDialog
                // with this object as its listener.
                boolean savedCard = owner.isSavedCardMode();
                String pan = owner.isSavedCardMode() ? owner.savedCardId : owner.getCardInput().getText().toString().replaceAll("-","");
                OtpRequestInfo info = new OtpRequestInfo(savedCard, pan, owner.sessionKey, owner.lastInquiry.getAmount());
                Dialog dialog = new OtpDialog(owner.context, info, this);
                dialog.show();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                Point point = new Point();
                Display display = ((WindowManager)owner.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    display.getSize(point);
                }

                lp.width = point.x * 4 / 5;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

            }

            @Override
            public final void onClick(View v) {
                // A typed card must show all 19 characters of the dashed form, such as
                // 1234-5678-1234-5678. Otherwise the field shakes and no dialog opens.
                if (!owner.isSavedCardMode()  && owner.getCardInput().getText().length() < 19){
                   Toast.makeText(owner.context, "ابتدا شماره کارت را وارد کنید", Toast.LENGTH_SHORT).show();
                   owner.getCardInput().startAnimation(AnimationUtils.loadAnimation(owner.context, AnimationIds.shake));
               }
               else {
                   boolean secondPass = false;
                   if (!owner.isSavedCardMode())
                   {
                       // Index 7 of the dashed text is the card's seventh digit: in
                       // 1234-5678-1234-5678 it is 7. A 2 or 3 there sets secondPass for
                       // CardInfoDialog. A saved card always passes false.
                       String type = owner.getCardInput().getText().toString().substring(7,8);
                       if (type.equals("2") || type.equals("3"))
                       {
                           secondPass =true;
                       }
                   }
                   Dialog dialog = new CardInfoDialog(owner.context, secondPass, this);
                   dialog.show();
                   WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                   Window window = dialog.getWindow();
                   lp.copyFrom(window.getAttributes());
                   Point point = new Point();
                   Display display = ((WindowManager)owner.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                       display.getSize(point);
                   }

                   lp.width = point.x * 4 / 5;
                   lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                   window.setAttributes(lp);
               }
            }
        }

        this.keyboard.panelLayout.setOnClickListener(new PaymentActionListener(this));
        // This button is looked up on the dialog rather than on v, so any attached page can supply
        // it.
        final TextView helpButton = (TextView)this.findViewById(CardViewIds.helpButton);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The help dialog gets the same width sizing as the dialogs above.
                Dialog dialog = new HelpDialog(context);
                dialog.show();
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                Point point = new Point();
                Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    display.getSize(point);
                }

                lp.width = point.x * 4 / 5;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
        });

    }

    /**
     * Rebuilds one bullet per page. Every bullet first takes the inactive color for the selected
     * page, then the selected bullet takes the active color. Both color arrays are indexed by page
     * number, so each needs an entry for every page. For example, on page 2 all four bullets get
     * inactive[2] and the third gets active[2].
     */
    public final void updateDots(int page) {
        this.dots = new TextView[this.pageLayouts.length];
        int[] dotColors = context.getResources().getIntArray(ArrayIds.dotActiveColors);
        int[] bgColors = context.getResources().getIntArray(ArrayIds.dotInactiveColors);
        this.dotsLayout.removeAllViews();

        for (int index = 0; index < this.dots.length; ++index) {
            this.dots[index] = new TextView(context);
            this.dots[index].setText(Html.fromHtml("&#8226;"));
            this.dots[index].setTextSize(35.0F);
            this.dots[index].setTextColor(bgColors[page]);
            this.dotsLayout.addView(this.dots[index]);
        }

        // Guards the active-color step when there are no pages.
        if (this.dots.length > 0)
            this.dots[page].setTextColor(dotColors[page]);
    }

    /**
     * Wires the page that shows the inquiry result, whose text views onInquiryResult fills. The
     * continue button copies the source field to the payment page and shows optionalLayout only
     * for a typed card. It also prefills the expiry from a saved card, copies the bank logo and
     * moves the pager forward one page.
     */
    public final void bindResultViews(View v) {

        this.recipientText = (TextView)this.findViewById(CardViewIds.recipientText);
        this.referenceText = (TextView)this.findViewById(CardViewIds.referenceText);
        this.timeText = (TextView)this.findViewById(CardViewIds.timeText);
        this.amountText = (TextView)this.findViewById(CardViewIds.amountText);
        Button closeButton = (Button)v.findViewById(CardViewIds.closeButton);
        Button continueButton = (Button)v.findViewById(CardViewIds.continueButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((PaymentNavigator) context).finishWithResult(null, null, 201);
            }
        });


        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                panInput.setText(cardInput.getText());
                optionalLayout.setVisibility(!isSavedCardMode() ? View.VISIBLE : View.GONE);

                // expiryMonth is non-empty only after picking a saved card that carried an expiry,
                // so a typed card leaves the keyboard's expiry blank.
                if (!getExpiryMonth().equals("")) {
                    getKeyboard().setMonthF(getExpiryMonth());
                    getKeyboard().setYearF(getExpiryYear());
                }

                // Reuses the logo that the form's source field is currently showing.
                previewImage.setImageDrawable(cardBankLogo.getDrawable());
                getPager().setCurrentItem(getCurrentPageNumber());

            }
        });
    }

    /**
     * A resultCode of 0 means a reply arrived, and its status then decides between the success
     * display (0) and the failure display. Any other code only restores the pay controls and shows
     * a toast, and the pager stays on the payment page.
     */
    @Override
    public final void onPaymentResult(final PaymentResult result, int resultCode) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (resultCode == 0) {

            this.keyboard.setEnabled(true);
            this.payButton.setText("پرداخت");
            this.payButton.setEnabled(true);
            this.progressBar.setVisibility(View.INVISIBLE);
            this.messageText.setText(result.getMessage());
            this.detailList.setAdapter(new DetailAdapter(this.getOwnerActivity(), this.context, result.getDetails()));

            if (result.getStatus() == 0) {

                this.shareButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {
                        // On Android 6 and later the storage permission is requested at run time.
                        // The tap that triggers the request returns early, so sharing needs
                        // another tap after the permission is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                        {
                            ActivityCompat.requestPermissions(hostActivity, new String[]{
                                            "android.permission.WRITE_EXTERNAL_STORAGE",
                                            "android.permission.READ_EXTERNAL_STORAGE"}, 1
                            );
                            return;
                        }

                        CardTransferDialog.shareScreenshot(CardTransferDialog.this.getHostActivity(), receiptLayout);
                    }
                });

                // On success the detail list and share button stay visible, and the check mark
                // animates in place of the error mark.
                this.errorMark.setVisibility(View.GONE);
                this.successMark.setVisibility(View.VISIBLE);
                this.successMark.startAnimation(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });

            }
            else {
                    // On failure the details and share button are hidden, and only the error mark
                    // and the message remain.
                    this.detailList.setVisibility(View.GONE);
                    this.shareButton.setVisibility(View.GONE);
                    this.successMark.setVisibility(View.GONE);
                    this.errorMark.setVisibility(View.VISIBLE);
                    this.errorMark.startAnimation(new Runnable() {
                        @Override
                        public final void run() {
                        }
                    });

            }

            // Confirm passes the transaction id, message and status back to PaymentNavigator,
            // unlike the fixed 201 sent by the close buttons.
            this.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ((PaymentNavigator)context).finishWithResult(result.getTransactionId(), result.getMessage(), result.getStatus());
                }
            });

            // Back is hidden on the receipt so the form cannot be reopened from it. The carousel
            // is stopped before the pager moves one page forward.
            this.backImage.setVisibility(View.INVISIBLE);
            this.pager.setCurrentItem(this.pager.getCurrentItem() + 1);
            this.handler.removeCallbacks(this.scrollRunnable);
        } else {
            Toast.makeText(this.context, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
            this.progressBar.setVisibility(View.INVISIBLE);
            this.payButton.setEnabled(true);
            this.keyboard.setEnabled(true);
            this.payButton.setText("پرداخت");
        }

    }

    /**
     * On result 0 it removes the destination card at position from CardDataSource and rebuilds the
     * adapter from the updated list. Any other code only shows a toast.
     */
    @Override
    public final void onAccountRemoved(int resultCode, int position) {

        if (resultCode == 0) {
            this.cardSource.removeDestinationCard(position);
            this.accountAdapter = new CardListAdapter2(this.context, LayoutIds.destinationCardItem, this.cardSource.getDestinationCards(), this.sessionKey, this);
            this.destCardInput.setAdapter(this.accountAdapter);
            this.accountAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this.context, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Restores the form controls first, whatever the result, so a failed inquiry can be retried.
     * cardLocked guards the destination field and amountLocked guards the amount, so preset values
     * stay disabled.
     */
    @Override
    public final void onInquiryResult(InquiryResult result, int resultCode, String errorMsg) {
        this.submitButton.setEnabled(true);

        if (!this.amountLocked)
        {
            this.amountInput.setEnabled(true);
        }
        this.cardInput.setEnabled(true);
        if (!this.cardLocked)
        this.destCardInput.setEnabled(true);

        this.progressBar.setVisibility(View.INVISIBLE);
        this.submitButton.setText("استعلام");
        closeButton.setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // On success the result is kept in lastInquiry, shown on the next page, and the pager
        // moves forward. Otherwise errorMsg is shown as a toast and the form stays in place.
        if (resultCode == 0) {
            this.lastInquiry = result;
                this.recipientText.setText(result.getRecipient());
                this.referenceText.setText(result.getReference());
                this.timeText.setText(result.getTime());
                String formatted = result.getAmount().replaceAll(",", "");

                // insert a thousands separator every three digits from the right
                for (int position = formatted.length() - 3; position > 0; position -= 3) {
                    // For 1234567, position 4 gives 1234,567, then position 1 gives 1,234,567, and
                    // -2 ends the loop. An amount of 123 starts at 0 and never enters the loop.
                    formatted = formatted.substring(0, position) + "," + formatted.substring(position);
                }
                this.amountText.setText(formatted);
                this.backImage.setVisibility(View.VISIBLE);
                this.pager.setCurrentItem(this.pager.getCurrentItem() + 1);
                this.handler.removeCallbacks(this.scrollRunnable);
        }
        else {
            Toast.makeText(this.context, errorMsg, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    /**
     * Registered only on clearDestButton. It empties the destination field and forgets any picked
     * destination.
     */
    @Override
    public final void onClick(View v) {
        this.destCardInput.setText("");
        this.destSelected = false;
    }

    /**
     * Stores the receipt page's views for onPaymentResult and applies the IRANSansMobile font from
     * assets to the message and both buttons. createFromAsset throws if the font file is missing
     * from assets.
     */
    public final void bindReceiptViews(View v) {
        this.detailList = (ListView)v.findViewById(CardViewIds.detailList);
        this.shareButton = (Button)v.findViewById(CardViewIds.shareButton);
        this.confirmButton = (Button)v.findViewById(CardViewIds.confirmButton);
        this.messageText = (TextView)v.findViewById(CardViewIds.messageText);
        this.successMark = (CheckMarkView)v.findViewById(CardViewIds.successMark);
        this.errorMark = (ErrorMarkView)v.findViewById(CardViewIds.errorMark);
        this.receiptLayout = (LinearLayout)v.findViewById(CardViewIds.receiptLayout);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "IRANSansMobile.ttf");
        this.messageText.setTypeface(tf);
        this.confirmButton.setTypeface(tf);
        this.shareButton.setTypeface(tf);
    }

    /**
     * Dismisses the initiator's progress dialog, sets the window mode and flags, inflates the
     * layout and builds the four-page pager with the first page's dot highlighted.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initiator.progressDialog.dismiss();
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } catch (Exception e)
        {

        }
        // requestWindowFeature must be called before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Clearing these flags lets the dialog's fields take focus and bring up the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // On Lollipop and later the content is laid out as if full screen, extending under the
            // status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        }
        setContentView(LayoutIds.cardTransferDialog);
        this.progressBar = (ProgressBar)this.findViewById(CardViewIds.progressBar);
        this.backImage = (ImageView)this.findViewById(CardViewIds.backImage);
        this.pager = (CTCViewPager)this.findViewById(CardViewIds.pager);
        this.dotsLayout = (LinearLayout)this.findViewById(CardViewIds.dotsLayout);
        this.backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Back always returns to the first page, hides itself and tells TransferService to
                // reset.
                CardTransferDialog.this.getPager().setCurrentItem(0);
                CardTransferDialog.this.getBackImage().setVisibility(View.INVISIBLE);
                TransferService.getInstance(context).reset();
            }
        });
        // Page order matters, because the inquiry and payment handlers and the continue button
        // each advance exactly one page from the current one.
        this.pageLayouts = new int[]{LayoutIds.pageForm, LayoutIds.pageInquiry, LayoutIds.pagePayment, LayoutIds.pageReceipt};
        this.updateDots(0);
        this.stepsAdapter = new StepPagerAdapter(this.context, this.pageLayouts, this);
        this.pager.setAdapter(this.stepsAdapter);
        // pageListener is this dialog, so each page change reaches onPageSelected.
        this.pager.addOnPageChangeListener(pageListener);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * On result 0 it removes the saved card at position from CardDataSource and rebuilds the
     * suggestion adapter from the updated list. Any other code only shows a toast.
     */
    @Override
    public final void onCardRemoved(int resultCode, int position) {

        if (resultCode == 0) {
            this.cardSource.removeSavedCard(position);
            this.cardAdapter = new CardSuggestionAdapter(this.context, LayoutIds.cardSuggestionItem, this.cardSource.getSavedCards(), this.sessionKey, this);
            this.cardInput.setAdapter(this.cardAdapter);
            this.cardAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this.context, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Registered on the source field. When the field gains focus it repeats the reset done by
     * CardFieldClickListener, then posts a CardDropDownRunnable after 100 ms.
     */
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {

            if (this.savedCardMode) {
                this.cardInput.setText("");
                this.savedCardMode = false;
                this.expiryYear = "";
                this.expiryMonth = "";
            }

            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            this.submitButton.setText(StringIds.inquireButton);
            closeButton.setVisibility(View.VISIBLE);
            (new Handler()).postDelayed(new CardDropDownRunnable(this), 100L);
        }
    }

    /**
     * Only the source field uses this listener. Picking a saved card stores its id and amount
     * limits, copies its expiry when the month is present, switches on savedCardMode and shows the
     * card's title in the field.
     */
    @Override
    public final void onItemClick(AdapterView adapterView, View view, int index, long id) {

        this.savedCardId = this.cardSource.getSavedCards().get(index).getId();
        // A bank without limits takes the ones a typed card of that bank gets.
        int[] limits = amountLimits(this.cardSource.getSavedCards().get(index).getCardNumber());
        this.minAmount = limits[0];
        this.maxAmount = limits[1];


        // A null month leaves expiryMonth and expiryYear unchanged.
        if ( this.cardSource.getSavedCards().get(index).getExpiryMonth() != null) {
            this.expiryMonth = this.cardSource.getSavedCards().get(index).getExpiryMonth();
            this.expiryYear = this.cardSource.getSavedCards().get(index).getExpiryYear();

        }
        this.savedCardMode = true;
        this.cardInput.setText(this.cardSource.getSavedCards().get(index).getTitle());
        this.cardBankLogo.setVisibility(View.VISIBLE);

        try {
            // An unknown prefix unboxes null and throws, and the catch shows the default logo
            // instead.
            this.cardBankLogo.setImageResource(this.bankIconMap.get(this.cardSource.getSavedCards().get(index).getCardNumber().substring(0, 6)));
            this.cardSource.getBanks().get(this.cardSource.getSavedCards().get(index).getCardNumber().substring(0, 6));
        } catch (Exception e) {
            this.cardBankLogo.setImageResource(BankDrawables.defaultBank);
        }

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * One carousel step: it smooth-scrolls one item further and posts itself again after 2000 ms,
     * so it repeats until removeCallbacks clears it.
     */
    @Override
    public final void run() {
        ++this.scrollPosition;
        bankRecycler.smoothScrollToPosition(scrollPosition);
        this.handler.postDelayed(this.scrollRunnable, 2000);
    }

    /**
     * Returns the value it stores. The callers in this class ignore that return value.
     */
    private String setExpiryYear(String expiryYear) {
        return this.expiryYear = expiryYear;
    }

    private String setExpiryMonth(String expiryMonth) {
        return this.expiryMonth = expiryMonth;
    }

    private AutoCompleteTextView getDestCardInput() {
        return destCardInput;
    }

    private ImageView getDestBankLogo() {
        return destBankLogo;
    }

    private AutoCompleteTextView getCardInput() {
        return cardInput;
    }

    private EditText getAmountInput() {
        return amountInput;
    }

    private KeyboardView getKeyboard() {
        return keyboard;
    }

    private CheckBox getSaveCardCheck() {
        return saveCardCheck;
    }

    private ProgressBar getProgressBar() {
        return progressBar;
    }

    private CTCViewPager getPager() {
        return pager;
    }

    private ImageView getBackImage() {
        return backImage;
    }

    private Button getSubmitButton() {
        return submitButton;
    }

    private String getExpiryMonth() {
        return expiryMonth;
    }

    private String getExpiryYear() {
        return expiryYear;
    }

    /**
     * Returns the index of the page after the current one: from page 1 it returns 2.
     */
    private int getCurrentPageNumber() {
        return pager.getCurrentItem()+1;
    }

    private boolean isSavedCardMode() {
        return savedCardMode;
    }

    private CardDataSource getCardSource() {
        return cardSource;
    }

    /**
     * The bank's {min, max} amounts for a card number. Unless both are found (a bank without
     * limits, or a number under six digits), they are 10,000 and 30,000,000.
     */
    private int[] amountLimits(String pan) {
        int min, max = 30000000;
        // A missing entry unboxes null and throws, which lands in the catch. After the catch, max
        // is always 30,000,000 because either its own lookup never ran or it failed. If only a
        // minimum of 50,000 exists, min is still reset to 10,000.
        try {
            min = getCardSource().getMinAmounts().get(pan.substring(0, 6));
            max = getCardSource().getMaxAmounts().get(pan.substring(0, 6));
        } catch (Exception e) {
            min = 10000;
        }
        return new int[]{min, max};
    }

    private Button getCloseButton() {
        return closeButton;
    }

    private String getDestCardNumber() {
        return destCardNumber;
    }
    private String setDestCardNumber(String destCardNumber) {
        return this.destCardNumber = destCardNumber;
    }

    /**
     * Runs for swipes and for setCurrentItem calls alike, so the dots follow every page change.
     */
    @Override
    public final void onPageSelected(int pageNumber) {
        this.updateDots(pageNumber);
    }

}
