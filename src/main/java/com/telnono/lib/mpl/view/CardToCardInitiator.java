/*
 * Reads a transfer request from the launch intent, adds device details, and sends it through
 * TransferService while a non-cancelable progress dialog is shown. onVerificationResult dismisses
 * that dialog. On result 0 it opens the card transfer dialog, sometimes only after a warning that
 * the user accepts once. Any other result finishes the activity with code 3. Static fields hold
 * the context, token, order id and dialog, so CancelListener and the permission callback can reach
 * them without a reference to the activity.
 */
package com.telnono.lib.mpl.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;

import unnamed.CardDataSource;
import unnamed.CardTransferDialog;
import unnamed.DialogStyles;
import unnamed.OtpRequestInfo;
import unnamed.PaymentNavigator;
import unnamed.PaymentResultListener;
import unnamed.RsaEncryptor;
import unnamed.StringIds;
import unnamed.TransferRequest;
import unnamed.TransferService;

/**
 * Starts a card-to-card transfer from intent extras. Errors and cancel finish with result code 3,
 * and finishWithResult finishes with 1 or 2.
 */
public class CardToCardInitiator extends Activity implements PaymentNavigator, PaymentResultListener {
    /**
     * Set to this activity in onCreate. getContext returns it for code that has no activity
     * reference.
     */
    public static Context appContext;
    /**
     * Reset in each onCreate and replaced only when the destinationCard extra passes the
     * 16-character numeric check.
     */
    public static String destinationCard = "";
    /**
     * Reset to -1 in each onCreate and replaced only by an amount extra of at least 10000.
     */
    public static int amount = -1;
    /**
     * Filled from the OrderID extra, which defaults to 0 when absent. It is unboxed when passed to
     * showPaymentDialog.
     */
    public static Integer orderId;
    public static CardTransferDialog paymentDialog;
    public static String token;
    public ProgressDialog progressDialog;

    public static Context getContext() {
        return appContext;
    }

    public static String getLocalIpAddress() {
        try {
            Iterator interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();

            while(interfaces.hasNext()) {
                NetworkInterface intf = (NetworkInterface)interfaces.next();
                Iterator addresses = Collections.list(intf.getInetAddresses()).iterator();

                while(addresses.hasNext()) {
                    InetAddress addr = (InetAddress)addresses.next();
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // IPv6 host strings always contain ':', so the absence of a colon marks an
                        // IPv4 address.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if (isIPv4) {
                            return sAddr;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            return "";
        }

        return "";
    }

    /**
     * Result 0 leads on to the payment dialog. Any other value finishes with code 3 and that value
     * as errorType.
     */
    @Override
    public final void onVerificationResult(final CardDataSource cardData, final int result) {
        this.progressDialog.dismiss();
        if (result == 0) {
            if (OtpRequestInfo.isEnabled()) {
                // A stored "rooted" value of "yes" means the warning was accepted before, so the
                // dialog opens directly. The default "no" shows the warning.
                if (this.getSharedPreferences("pec.root.satate", 0).getString("rooted", "no").equals("yes")) {
                    RsaEncryptor.record(cardData.getData());
                    this.showPaymentDialog(token, orderId, cardData);
                } else {
                    final CardToCardInitiator activity = this;
                    // The AlertDialog.Builder constructor that takes a theme needs API 11. Older
                    // devices get a toast and finish with code 3.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        (new AlertDialog.Builder(appContext, DialogStyles.THEME)).setTitle("هشدار").setMessage(StringIds.WARNING_MESSAGE).setPositiveButton("انصراف", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                Intent data = new Intent();
                                // result is 0 in this branch, so cancelling from the warning
                                // reports errorType 0.
                                data.putExtra("errorType", result);
                                data.putExtra("OrderID", CardToCardInitiator.orderId);
                                activity.setResult(3, data);
                                activity.finish();
                            }
                        }).setNegativeButton("ادامه", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                RsaEncryptor.record(cardData.getData());
                                activity.showPaymentDialog(token, orderId, cardData);
                                // Saving "yes" after continuing makes later verifications skip
                                // this warning.
                                SharedPreferences.Editor editor = activity.getSharedPreferences("pec.root.satate", 0).edit();
                                editor.putString("rooted", "yes");
                                editor.apply();
                            }
                        }).show();
                    } else {
                        Toast.makeText(appContext, StringIds.TOAST_MESSAGE, Toast.LENGTH_SHORT).show();
                        Intent data = new Intent();
                        data.putExtra("errorType", result);
                        data.putExtra("OrderID", orderId);
                        activity.setResult(3, data);
                        activity.finish();
                    }
                }
            } else {
                RsaEncryptor.record(cardData.getData());
                this.showPaymentDialog(token, orderId, cardData);
            }
        } else {
            Intent data = new Intent();
            data.putExtra("errorType", result);
            data.putExtra("OrderID", orderId);
            this.setResult(3, data);
            this.finish();
        }
    }

    /**
     * Stores the dialog in the static paymentDialog, which onRequestPermissionsResult reads later.
     * The window is resized after show().
     */
    public final void showPaymentDialog(String token, final int orderId, final CardDataSource data) {
        paymentDialog = new CardTransferDialog(appContext,this, data, token, orderId, this);
        paymentDialog.show();
        paymentDialog.setCancelable(false);
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
        Window window = paymentDialog.getWindow();
        // Copying the current attributes keeps every other window setting and changes only the
        // width and height.
        layoutParams.copyFrom(window.getAttributes());
        Point pointSize = new Point();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display.getSize needs API 13. Below that, pointSize stays at its default size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(pointSize);
        }
        // dialog takes 90% of the screen width
        layoutParams.width = 9 * pointSize.x / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Status 201 maps to result code 2. Status 200 and every other status map to 1, so 500 also
     * yields 1.
     */
    @Override
    public final void finishWithResult(String enData, String message, int status) {
        Intent data = new Intent();
        data.putExtra("enData", enData);
        data.putExtra("message", message);
        data.putExtra("status", status);
        int resultCode;
        switch(status) {
            case 200:
                resultCode = 1;
                break;
            case 201:
                resultCode = 2;
                break;
            default:
                resultCode = 1;
        }

        this.setResult(resultCode, data);
        this.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Fabric.with(this, new Crashlytics());
        appContext = this;
        destinationCard = "";
        amount = -1;
        TransferService.initialize(this);
        // The themed ProgressDialog constructor also needs API 11.
        this.progressDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new ProgressDialog(this, DialogStyles.THEME) : new ProgressDialog(this);
        Intent intent = this.getIntent();
        if (intent.getStringExtra("destinationCard") != null) {
            String card = intent.getStringExtra("destinationCard");
            // Requires exactly 16 characters that match the number pattern. "1234567812345678" is
            // accepted, and a 15-digit value leaves destinationCard as "".
            if (card.length() == 16 && card.matches("-?\\d+(\\.\\d+)?")) {
                destinationCard = intent.getStringExtra("destinationCard");
            }
        }

        // 9999 leaves amount at -1, while 10000 is accepted.
        if (intent.getIntExtra("amount", -1) >= 10000) {
            amount = intent.getIntExtra("amount", -1);
        }

        // Any exception while building or sending the request only shows a toast. No result is set
        // here and the activity is not finished.
        try {
            token = intent.getStringExtra("Token");
            Crashlytics.setString("token", token);
            orderId = intent.getIntExtra("OrderID", 0);
            TransferRequest request = new TransferRequest();
            request.setToken(token);
            request.setAndroidId(Settings.Secure.getString(this.getContentResolver(), "android_id"));
            request.setOsVersion("Android-" + Build.VERSION.RELEASE);
            request.setDeviceModel(Build.MANUFACTURER + Build.MODEL);
            request.setIpAddress(getLocalIpAddress());
            this.progressDialog.setMessage("در حال اتصال به درگاه ، لطفا منتظر بمانید ...");
            this.progressDialog.setCancelable(false);
            // The button finishes the activity with code 3 through CancelListener, even though the
            // dialog itself is not cancelable.
            this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "بی خیال", new CancelListener(this));
            this.progressDialog.show();
            // Sent only after the progress dialog is showing. onVerificationResult and onDestroy
            // dismiss that dialog.
            TransferService.getInstance(appContext).send(request);
        } catch (Exception ex) {
            Toast.makeText(appContext, "خطایی رخ داده", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onDestroy() {
        this.progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 shares a screenshot of the receipt layout, and only when the first
        // permission was granted. It relies on paymentDialog having been set by showPaymentDialog.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    CardTransferDialog.shareScreenshot(this, paymentDialog.receiptLayout);
                }
        }

    }

}
