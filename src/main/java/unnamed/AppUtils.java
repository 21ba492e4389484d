/*
 * Static helpers shared across the app's screens: discounted prices, relative time text, number
 * formatting, device and network checks, and dialogs and snackbars. The class keeps no state of
 * its own. getTimeAgo is built on daysBetween, minutesBetween and secondsBetween, and
 * getDiscountedPrice reads the price and discount fields of a MenuItem2. showPromoDialog is the
 * largest piece. It reads the static SplashScreen.extras map and turns its keys into dialog text,
 * images and button actions, which either open another activity or start a
 * MainActivity.MenuFetchTask tagged with a TargetType.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import ir.evlerix.rest.zytoon.R;
import ir.evlerix.rest.zytoon.activity.CategorySuperMarketActivity;
import ir.evlerix.rest.zytoon.activity.MainActivity;
import ir.evlerix.rest.zytoon.activity.SplashScreen;
import ir.evlerix.rest.zytoon.activity.WebViewActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUtils {

    /**
     * Tells MainActivity.MenuFetchTask what kind of target an id refers to; showPromoDialog passes
     * Restaurant or SuperMarket depending on the button action.
     */
    public enum TargetType {
        SuperMarket,
        Restaurant,
        ClickURL
    }

    /**
     * Food categories with string codes; getCode and fromCode convert between a constant and its
     * code.
     */
    public enum FoodCategory {

        IceCream,
        Cake,
        Restaurant,
        CoffeeShop,
        Kitchen,
        FastFood,
        All;


        /**
         * Restaurant has no case of its own and falls through to the final return, so it yields
         * "12" like any unlisted constant.
         */
        public String getCode() {
            switch (this) {

                case IceCream:
                    return "15";
                case Cake:
                    return "17";

                case CoffeeShop:
                    return "16";

                case Kitchen:
                    return "14";
                case FastFood:
                    return "13";
                case All:
                    return "0";
            }
            return "12";
        }

        /**
         * An instance method that never uses this, so any constant can be used to call it. Null,
         * unknown codes and "0" all map to Restaurant, so All.getCode() gives "0" but
         * fromCode("0") gives Restaurant rather than All.
         */
        public FoodCategory fromCode(String code) {

            if (code == null) return FoodCategory.Restaurant;

            switch (code) {
                case "12":
                    return Restaurant;

                case "13":
                    return FastFood;

                case "14":
                    return Kitchen;

                case "15":
                    return IceCream;

                case "16":
                    return CoffeeShop;

                case "17":
                    return Cake;

            }
            return Restaurant;
        }


    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, so the exception
     * itself is the "not installed" answer.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the item's price, reduced by its percentage discount only while the current moment
     * lies strictly between the parsed start and end dates. Example: price 999 with discount 15
     * gives 999 * 0.15 = 149.85, truncated to 149, so the result is 850.
     */
    public static int getDiscountedPrice(MenuItem2 item) {
        if (item.getDiscount() != 0) {

            Date discountStart;
            Date discountEnd;

            // Dates parse to midnight at the start of the given day in the default time zone.
            // Because the test below uses after/before, the discount stops at midnight as the end
            // date begins, so the end date itself is not covered.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                discountStart = simpleDateFormat.parse(item.getDiscountStart());
                discountEnd = simpleDateFormat.parse(item.getDiscountEnd());
            }
            catch (ParseException ex) {
                // Fallback when either string fails to parse. Date.setYear adds 1900 to its
                // argument, so both bounds land far in the future, the window test below fails,
                // and the full price is returned.
                discountStart = new Date();
                discountEnd = new Date();
                discountStart.setYear(2000);
                discountEnd.setYear(2000);
            }

            Date date = new Date();
            if (!(date.after(discountStart) && date.before((discountEnd)))) {
                return item.getPrice();
            }
            else {
                // Divides by 100f so the percentage is a float fraction rather than integer
                // division, which would be 0 for any discount under 100.
                int offPrice = (int) (item.getPrice() * (item.getDiscount() / 100f));
                return item.getPrice() - offPrice;
            }

        }
        else {
            return item.getPrice();
        }
    }

    /**
     * Whole days from d1 to d2, truncated toward zero; negative when d2 is earlier. The divisor
     * 86,400,000 still fits in an int, and the long difference is divided before the cast.
     */
    public static int daysBetween(Date d1, Date d2) {
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

    public static int getActionBarSize(Context context) {
        if (context == null) {
            return 0;
        }
        // Resolves the theme's actionBarSize attribute. If the theme does not define it,
        // getDimension falls back to 0. recycle must run after reading because TypedArray
        // instances are pooled.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int size = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return size;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. A resource id of 0 means it
        // was not found, and the method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Picks the largest unit whose count is non-zero: 365-day years, then 30-day months, 7-day
     * weeks, days, hours and minutes, and for under a minute a seconds scale. The text is the
     * count, a space and the localized unit string. Example: 45 days gives years 0 and month 1, so
     * the result is "1 " followed by the month string. 10 days gives weeks 1.
     */
    public static String getTimeAgo(Date old, Context context) {
        StringBuffer sb = new StringBuffer();

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(old);

        Calendar cal2 = Calendar.getInstance();

        int daysBetween = daysBetween(cal1.getTime(), cal2.getTime());
        int resourceId = 0;

        int years = daysBetween / 365;
        if (years == 0) {
            int month = daysBetween / 30;
            if (month == 0) {
                int weeks = daysBetween / 7;
                if (weeks == 0) {
                    if (daysBetween == 0) {
                        // Reached only when under one whole day has passed; hours are derived from
                        // minutes, so 180 minutes gives "3 " plus the hour string.
                        int minutesBetween = minutesBetween(cal1.getTime(), cal2.getTime());
                        if (minutesBetween / 60 == 0) {
                            if (minutesBetween == 0) {
                                int secondsBetween = secondsBetween(cal1.getTime(), cal2.getTime());
                                // Under a minute: up to 10 seconds (including negatives) is "just
                                // now", 11 to 30 is "a few seconds", and 31 to 60 shows the count
                                // with the second unit.
                                if (secondsBetween <= 10)
                                    resourceId = R.string.contrib_time_just_now;
                                else if (secondsBetween > 10 && secondsBetween <= 30)
                                    resourceId = R.string.contrib_time_few_seconds_ago;
                                else if (secondsBetween > 30 && secondsBetween <= 60) {
                                    sb.append(secondsBetween);
                                    sb.append(" ");
                                    resourceId = R.string.contrib_time_second;
                                }
                                else
                                    return sb.toString();
                            } else {
                                sb.append(minutesBetween);
                                sb.append(" ");
                                resourceId = R.string.contrib_time_minute;
                            }
                        } else {
                            sb.append(minutesBetween / 60);
                            sb.append(" ");
                            resourceId = R.string.contrib_time_hour;
                        }
                    } else {
                        sb.append(daysBetween);
                        sb.append(" ");
                        resourceId = R.string.contrib_time_day;
                    }
                } else {
                    sb.append(weeks);
                    sb.append(" ");
                    resourceId = R.string.contrib_time_week;
                }
            } else {
                sb.append(month);
                sb.append(" ");
                resourceId = R.string.contrib_time_month;
            }
        } else {
            sb.append(years);
            sb.append(" ");
            resourceId = R.string.contrib_time_year;
        }

        // Every branch that reaches this point has set resourceId, and getString resolves the unit
        // in the current locale.
        sb.append(context.getString(resourceId));

        return sb.toString();
    }

    public static Gson createGson() {

        // Dates in JSON are read and written with this pattern, so server timestamps must match it
        // exactly or Gson will fail to parse them.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // getSystemService may return null, so the call is skipped rather than risking a
        // NullPointerException.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Treats a network that is still connecting as available. It returns false when there is no
     * ConnectivityManager or no active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr != null ? connMgr.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static int minutesBetween(Date d1, Date d2) {
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60));
    }

    /**
     * Parses the string as a double and groups thousands using the default locale's separator;
     * "1234567" gives "1,234,567" in an English locale. Any fractional part is rounded away.
     * Non-numeric text throws NumberFormatException, and null throws before the isEmpty check can
     * run.
     */
    public static String formatNumber(String number) {
        if (!number.isEmpty()) {
            double aDouble = Double.parseDouble(number);
            DecimalFormat formatter = new DecimalFormat("#,###");
            return formatter.format(aDouble);
        }
        else {
            return "";
        }
    }

    /**
     * Removes every run of non-digit characters; "12-34 a5" gives "12345". Null input throws on
     * isEmpty.
     */
    public static String stripNonDigits(String number) {
        if (!number.isEmpty()) {
            return number.replaceAll("\\D+","");
        }
        else {
            return "";
        }
    }

    public static int secondsBetween(Date d1, Date d2) {
        return (int) ((d2.getTime() - d1.getTime()) / 1000);
    }

    /**
     * Only "1" gives true. "0" and any other text give false, and null throws on equals.
     */
    public static Boolean toBoolean(String numberString) {
        Boolean abool = false;

        if (numberString.equals("0")) {
            abool = false;
        }
        else if (numberString.equals("1")) {
            abool = true;
        }

        return abool;
    }

    /**
     * Builds a title-less, cancelable dialog from SplashScreen.extras. Every view is filled before
     * show is called at the end.
     */
    public static void showPromoDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_promo);

        Button mRightButton = (Button) dialog.findViewById(R.id.dialog_right_btn); // ok button
        Button mMiddleButton = (Button) dialog.findViewById(R.id.dialog_middle_btn); // Blue Button

        RoundedImageView titleImage = (RoundedImageView) dialog.findViewById(R.id.iv_title_promo);
        RoundedImageView textImage = (RoundedImageView) dialog.findViewById(R.id.iv_promo_text);
        TextView titleText = (TextView) dialog.findViewById(R.id.tv_title_promo);
        TextView bodyText = (TextView) dialog.findViewById(R.id.text_notif);
        titleText.setText(SplashScreen.extras.get("Title"));
        bodyText.setText(SplashScreen.extras.get("Body"));

        // Default action for the right button is to dismiss. It stays that way unless
        // green_click_btn names a known action, in which case the listener is replaced and the
        // button no longer closes the dialog.
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (SplashScreen.extras.get("image_title") != null) {
            titleImage.setVisibility(View.VISIBLE);
            // Loads the optional title image. resize with centerCrop fills a 200 by 200 box,
            // onlyScaleDown keeps smaller images from being enlarged, and the food icon shows
            // while loading or on error.
            Picasso.get().load(SplashScreen.extras.get("image_title")).placeholder(R.drawable.ic_food).error(R.drawable.ic_food).resize(200, 200).centerCrop().onlyScaleDown().into(titleImage);
        }
        if (SplashScreen.extras.get("green_btn_text") != null) {
            mRightButton.setText(SplashScreen.extras.get("green_btn_text"));
        }

        if (SplashScreen.extras.get("image_text") != null) {
            textImage.setVisibility(View.VISIBLE);
            // Same pattern as the title image but with a 500 by 500 box and low priority, so
            // Picasso can favour other pending loads.
            Picasso.get().load(SplashScreen.extras.get("image_text")).placeholder(R.drawable.ic_food).error(R.drawable.ic_food).resize(500, 500).centerCrop().priority(Picasso.Priority.LOW).onlyScaleDown().into(textImage);
        }

        // The middle button is made visible and labelled only when blue_btn_text is present;
        // otherwise it is left as the layout defines it.
        if (SplashScreen.extras.get("blue_btn_text") != null) {
            mMiddleButton.setVisibility(View.VISIBLE);
            mMiddleButton.setText(SplashScreen.extras.get("blue_btn_text"));
        }

        // action btn ==> right btn

        if (SplashScreen.extras.get("green_click_btn") != null) {
            // An unmatched action value leaves the dismiss listener in place. Each branch reads
            // its id or URL key when the button is clicked, not when the dialog is built.
            switch (SplashScreen.extras.get("green_click_btn")) {

                case "go_telegram": {

                    mRightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (SplashScreen.extras.get("green_telegram_id") != null) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + SplashScreen.extras.get("green_telegram_id"))));
                            }
                        }
                    });

                    break;
                }
                case "go_web_view": {

                    mRightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(SplashScreen.extras.get("green_web_view_url") != null) {
                                Intent myIntent = new Intent(activity, WebViewActivity.class);
                                myIntent.putExtra("url", SplashScreen.extras.get("green_web_view_url"));
                                activity.startActivity(myIntent);
                            }

                        }
                    });

                    break;
                }

                case "go_resturan": {
                    mRightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(SplashScreen.extras.get("green_resturan_id") != null) {
                                // A new MenuFetchTask is created on every click, since a single
                                // task instance can only be executed once.
                                new MainActivity.MenuFetchTask(activity, TargetType.Restaurant,SplashScreen.extras.get("green_resturan_id")).execute();
                            }
                        }
                    });

                    break;
                }

                case "go_market": {
                    mRightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(SplashScreen.extras.get("green_market_id") != null) {
                                new MainActivity.MenuFetchTask(activity, TargetType.SuperMarket, SplashScreen.extras.get("green_market_id")).execute();
                            }
                            else
                            {
                                // With no market id, the button falls back to the supermarket
                                // category screen instead of doing nothing.
                                activity.startActivity(new Intent(activity, CategorySuperMarketActivity.class));
                            }
                        }
                    });

                    break;
                }
            }
        }

        if (SplashScreen.extras.get("blue_click_btn") != null) {
            // Mirrors the green-button switch for the middle button, reading the blue_* keys
            // instead.
            switch (SplashScreen.extras.get("blue_click_btn")) {

                case "go_telegram": {
                    mMiddleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (SplashScreen.extras.get("blue_telegram_id") != null) {

                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + SplashScreen.extras.get("blue_telegram_id"))));
                            }

                        }
                    });

                    break;
                }
                case "go_web_view": {

                    mMiddleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(SplashScreen.extras.get("blue_web_view_url") != null) {

                                Intent myIntent = new Intent(activity, WebViewActivity.class);
                                myIntent.putExtra("url", SplashScreen.extras.get("blue_web_view_url"));
                                activity.startActivity(myIntent);
                            }

                        }

                    });

                    break;
                }

                case "go_resturan": {
                    mMiddleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (SplashScreen.extras.get("blue_resturan_id") != null) {
                                new MainActivity.MenuFetchTask(activity, TargetType.Restaurant, SplashScreen.extras.get("blue_resturan_id")).execute();
                            }
                        }
                    });

                    break;
                }

                case "go_market": {
                    mMiddleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (SplashScreen.extras.get("blue_market_id") != null) {
                                // Same fallback as the right button: a market id fetches that
                                // market, otherwise the category screen opens.
                                new MainActivity.MenuFetchTask(activity, TargetType.SuperMarket, SplashScreen.extras.get("blue_market_id")).execute();
                            }

                            else
                            {
                                activity.startActivity(new Intent(activity, CategorySuperMarketActivity.class));
                            }
                        }
                    });

                    break;
                }
            }
        }


        dialog.show();
    }



    /**
     * Shows a non-cancelable alert, so back and outside taps are ignored and only OK closes it by
     * finishing the activity.
     */
    public static void showFinishDialog(final Activity activity, final String text) {

        (new AlertDialog.Builder(activity))
                .setTitle("")
                .setCancelable(false)
                .setMessage(text)
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skips finish if the activity is already finishing, for example when OK
                        // is tapped after another path has closed it.
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                })
                .show();

    }

    /**
     * Attaches to the activity's root content view. length is passed to Snackbar.make unchanged,
     * so it can be one of Snackbar's LENGTH constants or a duration in milliseconds.
     */
    public static void showSnackbar(Activity activity, String text, int length) {

        Snackbar snackBar = Snackbar.make(activity.findViewById(android.R.id.content), text, length);

        // Centers the text through the Snackbar view's snackbar_text TextView, which is found by
        // its resource id.
        TextView textView = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        // setTextAlignment is guarded to API 23 and up; below that only the gravity set above
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        snackBar.show();
    }

}
