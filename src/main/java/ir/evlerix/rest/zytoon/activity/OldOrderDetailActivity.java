/*
 * Shows one past order, handed in as a serialized OrderDetail extra, and keeps it current by
 * fetching it from the server every 15 seconds. onCreate binds the views and calls showOrderDetail
 * once. A delayed post then starts refreshRunnable, which runs OrderDetailFetchTask and reposts
 * itself on the activity's handler until the restaurant name view is detached. The task loads the
 * server config and shared preferences in onPreExecute and posts the stored credentials with the
 * order id in doInBackground. On the UI thread, any parsed OrderDetail is fed back into
 * showOrderDetail, which rebinds the views and listeners. The static getters let the anonymous
 * runnables reach the handler and runnable fields.
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.TintContextWrapper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ir.evlerix.rest.zytoon.R;
import okhttp3.CacheControl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.support.v7.app.ActionBar;
import android.support.v4.view.ViewCompat;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import io.github.inflationx.viewpump.ViewPump;
import com.squareup.picasso.Picasso;
import unnamed.ImageOptions;
import unnamed.OrderDetail;
import unnamed.OrderInfo;
import unnamed.OrderItemsAdapter;
import unnamed.PersianDate;
import unnamed.RestaurantInfo;
import unnamed.RestaurantListFragment;
import unnamed.RestaurantModel;
import unnamed.ServerConfig;

public class OldOrderDetailActivity extends BaseActivity
{

    public ImageView restaurantImage;
    public TextView restaurantNameText, mapButton, actionButton, trackButton, statusText, countText;
    public TextView paymentText, dateText, nameText, addressText;
    public RecyclerView itemsList;
    public TextView totalPriceText, taxText, deliveryText, discountText;

    public ImageOptions imageOptions;
    /**
     * Required: onCreate finishes the activity when the "old_order_d" extra is missing.
     */
    public OrderDetail orderDetail = null;
    public SharedPreferences preferences;
    /**
     * Taken from the "Order_ID" extra (0 when absent); it is the id each refresh requests and the
     * id handed to the rating dialog.
     */
    public int orderId = 0;

    /**
     * Built during construction on the UI thread, so the runnables reposted on it run on the UI
     * thread too.
     */
    public Handler handler = new Handler();
    public Runnable refreshRunnable;

    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

            ViewPump.init(ViewPump.builder()
                    .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/Shabnam.ttf").setFontAttrId(R.attr.fontPath).build()))
                    .build());

        setContentView(R.layout.activity_old_order_details);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_centered_title);
        int GrayColor = getResources().getColor(R.color.grayWhite);
        actionBar.setBackgroundDrawable(new ColorDrawable(GrayColor));

        TextView actionbar_title = (TextView)findViewById(R.id.actionbar_title_text);
        ImageView back_button = (ImageView)findViewById(R.id.back_button_image);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        actionbar_title.setText(getString(R.string.order_payment_title));

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Both extras are optional in the bundle; only the order detail is checked below.
            orderDetail = (OrderDetail)extras.getSerializable("old_order_d");
            orderId = extras.getInt("Order_ID", 0);
        }

        if(orderDetail == null)
        {
            // return is needed because finish() does not stop onCreate, and every step below reads
            // orderDetail or the views.
            finish();
            return;
        }

        imageOptions = new ImageOptions();

        restaurantImage = (ImageView)findViewById(R.id.restaurant_order_image);

        restaurantNameText = (TextView)findViewById(R.id.restaurant_order_restaurant_name);
        mapButton = (TextView)findViewById(R.id.restaurant_order_map_btn);

        actionButton = (TextView)findViewById(R.id.restaurant_order_action_btn);
        trackButton = (TextView)findViewById(R.id.restaurant_order_find_btn);

        statusText = (TextView)findViewById(R.id.restaurant_order_status_text);
        countText = (TextView)findViewById(R.id.restaurant_order_count_text);
        paymentText = (TextView)findViewById(R.id.restaurant_order_payment_type);
        dateText = (TextView)findViewById(R.id.restaurant_order_date);
        nameText = (TextView)findViewById(R.id.restaurant_order_name);
        addressText = (TextView)findViewById(R.id.restaurant_order_address);

        itemsList = (RecyclerView)findViewById(R.id.my_order_items_recycle);

        totalPriceText = (TextView)findViewById(R.id.restaurant_order_total_payment_text);
        taxText = (TextView)findViewById(R.id.restaurant_order_total_tax__text);
        deliveryText = (TextView)findViewById(R.id.restaurant_order_total_delivery_text);
        discountText = (TextView)findViewById(R.id.restaurant_order_discount__text);

        // The first display uses the passed extra; the server is not asked until the first refresh
        // fires.
        showOrderDetail(orderDetail);

        // Reloads the order every 15 seconds while the views are still attached
        refreshRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Returning without reposting ends the cycle, so refreshes stop once this screen's
                // views leave the window.
                if (!ViewCompat.isAttachedToWindow(restaurantNameText))
                    return ;

                new OrderDetailFetchTask(orderId).execute();
                // Each run schedules the next one 15000 ms later on the activity's handler, giving
                // one fetch per 15 seconds.
                getHandler(OldOrderDetailActivity.this).postDelayed(this, 15000L);
            }
        };

        // The first run is delayed 15 s on a separate Handler; after that the runnable keeps
        // itself going on the activity's handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                getRefreshRunnable(OldOrderDetailActivity.this).run();
            }
        }, 15000L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps MainActivity's static restaurant list and selection in the saved state, so they
        // can be put back if the process is recreated; the keys must match onRestoreInstanceState.
        if (MainActivity.restaurantList != null)
            outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);

        if (MainActivity.selectedRestaurant != null)
            outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Each static is replaced only when the bundle holds a value under its key, so existing
        // data is not cleared by a missing entry.
        if (savedInstanceState.getSerializable("allRestaurantModelMin") != null)
            MainActivity.restaurantList = (ArrayList<RestaurantModel>)savedInstanceState.getSerializable("allRestaurantModelMin");

        if (savedInstanceState.getSerializable("allRestaurantModelMinU") != null)
            MainActivity.selectedRestaurant = (RestaurantModel)savedInstanceState.getSerializable("allRestaurantModelMinU");
    }

    /**
     * Called from onCreate and after each successful refresh, so it sets listeners and button
     * state from scratch every time instead of adding to them.
     */
    public void showOrderDetail(final OrderDetail orderDetail)
    {
        ServerConfig serverConfig = null;
        try
        {
            // A failure in loading or in reading the image URL is only logged and leaves
            // storeImagePath empty.
            serverConfig = new ServerConfig();
            serverConfig.load();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        String storeImagePath = "";
        try
        {
            storeImagePath = serverConfig.getImageUrl();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        final OrderInfo info = orderDetail.getInfo();

        // The default restaurant image shows while loading and on error; the result is transformed
        // by imageOptions and center-cropped to 170 by 170.
        Picasso.get().load(storeImagePath + info.getImagePath())
                .placeholder(R.drawable.default_res_img)
                .error(R.drawable.default_res_img)
                .transform(imageOptions)
                .resize(170, 170)
                .centerCrop()
                .noFade()
                .into(restaurantImage)
        ;

        restaurantNameText.setText(info.getRestaurantName());
        mapButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The extra keys "lat", "lng" and "name" are the ones
                // OldOrderDetailLocationActivity reads.
                Intent i = new Intent(OldOrderDetailActivity.this, OldOrderDetailLocationActivity.class);
                i.putExtra("lat", orderDetail.getInfo().getLatitude());
                i.putExtra("lng", orderDetail.getInfo().getLongitude());
                i.putExtra("name", orderDetail.getInfo().getRestaurantName());
                startActivity(i);
            }
        });

        View.OnClickListener editEnableClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Joins item names with " , " and no separator after the last, so items A, B and C
                // give "A , B , C".
                String localFoodName ="";
                for (int y=0 ; y < orderDetail.getItems().size(); y++)
                {
                    localFoodName += orderDetail.getItems().get(y).getName();
                    if(orderDetail.getItems().size()-1 != y)
                        localFoodName += " , ";
                }

                // The rating dialog gets the order id through setCount, the joined food names
                // through setAddress and the restaurant name through setCity.
                RestaurantInfo restaurantInfo = new RestaurantInfo();
                restaurantInfo.setCount(orderId);
                restaurantInfo.setAddress(localFoodName);
                restaurantInfo.setCity(orderDetail.getInfo().getRestaurantName());
                new RestaurantListFragment.RatingDialog(OldOrderDetailActivity.this,restaurantInfo);
            }
        };

        View.OnClickListener editDisableClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(OldOrderDetailActivity.this, getString(R.string.order_payment_edit_desc), Toast.LENGTH_LONG).show();
            }
        };

        trackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the restaurant's menu through MainActivity.MenuFetchTask, passing the
                // restaurant id as a string.
                new MainActivity.MenuFetchTask(OldOrderDetailActivity.this,AppUtils.TargetType.Restaurant,""+orderDetail.getInfo().getRestaurantId()).execute();
            }
        });

        // Reset on every call, so the button is gray and only shows a toast unless the current
        // status is 5; a refresh that moves away from 5 turns rating off again.
        actionButton.setOnClickListener(editDisableClickListener);
        actionButton.setBackgroundResource(R.drawable.gray_button);

        // Status codes 0 to 6 each pick a string; any other value leaves statusText as it was last
        // set.
        switch(info.getStatus())
        {
            case 0:
                statusText.setText(getString(R.string.order_status_pending));
                break;
            case 1:
                statusText.setText(getString(R.string.order_status_canceled));
                break;
            case 2:
                statusText.setText(getString(R.string.order_status_accepted));
                break;
            case 3:
                statusText.setText(getString(R.string.order_status_on_piking));
                break;
            case 4:
                statusText.setText(getString(R.string.order_status_on_way));
                break;
            case 5:
                // Only delivered orders can be rated
                actionButton.setBackgroundResource(R.drawable.green_button);
                actionButton.setOnClickListener(editEnableClickListener);
                statusText.setText(getString(R.string.order_status_send));
                break;
            case 6:
                statusText.setText(getString(R.string.order_status_offline_pay));
                break;
        }

        countText.setText(String.valueOf(info.getItemCount()));

        // Payment type 1 shows online payment; every other value shows cash.
        paymentText.setText(getString(info.getPaymentType() == 1 ? R.string.payment_type_online : R.string.payment_type_cash));

        PersianDate date = new PersianDate();
        // Takes the text before the first space and splits it on "-" into year, month and day; a
        // value "Y-M-D hh:mm" becomes set(Y, M - 1, D).
        String[] dateSplit = info.getDate().split(" ")[0].split("-");
        date.set(Integer.parseInt(dateSplit[0]), Integer.parseInt(dateSplit[1]) - 1, Integer.parseInt(dateSplit[2]));
        dateText.setText(date.format());

        nameText.setText(info.getCustomerName());
        addressText.setText(info.getAddress());

        itemsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A new adapter is set on each call, so a refresh replaces the whole item list.
        itemsList.setAdapter(new OrderItemsAdapter(orderDetail.getItems()));
        itemsList.setHasFixedSize(true);

        // Subtotal minus extra cost minus discount; for example 120000 - 10000 - 5000 gives
        // 105000.
        final int totalPrice = info.getSubtotal() - info.getExtraCost() - info.getDiscount();

        // Each amount is formatted by AppUtils.formatNumber and placed in the coustom_toman
        // template.
        totalPriceText.setText(getString(R.string.coustom_toman, AppUtils.formatNumber(String.valueOf(totalPrice))));
        taxText.setText(getString(R.string.coustom_toman, AppUtils.formatNumber(String.valueOf(info.getTax()))));
        deliveryText.setText(getString(R.string.coustom_toman, AppUtils.formatNumber(String.valueOf(info.getDeliveryFee()))));
        discountText.setText(getString(R.string.coustom_toman, AppUtils.formatNumber(String.valueOf(info.getDiscount()))));
    }

    /**
     * One POST of GetOrderDetails per instance; its parsed result is handed to showOrderDetail on
     * the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class OrderDetailFetchTask extends AsyncTask<Integer, Void, String>
    {
        public ServerConfig serverConfig = null;
        public OkHttpClient client;
        public Request request;
        /**
         * Separate from the activity's orderId; it holds the id given to the constructor.
         */
        public int orderId = 0;
        /**
         * Stays null unless the response is parsed, and onPostExecute only redraws when it is set.
         */
        public OrderDetail result = null;

        public OrderDetailFetchTask(int ID_order)
        {
            orderId = ID_order;
        }

        @Override
        public String doInBackground(Integer... params)
        {
            // preferences and serverConfig are set in onPreExecute, which runs before this method.
            String username = preferences.getString("username", "");

            String password = "";
            try
            {
                String encryptedPass = preferences.getString("password", "");
                // If decrypting fails, the error is logged and the field is sent as an empty
                // string; the same holds for the "timer" value below.
                password = serverConfig.decrypt(encryptedPass);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            String timer = "";
            try
            {
                String encryptedPass = preferences.getString("timer", "");
                timer = serverConfig.decrypt(encryptedPass);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Sent as multipart form fields: the stored username as Email, the decrypted password,
            // the decrypted "timer" value as Id_User, and the order id as text.
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("Email", username)
                    .addFormDataPart("Password", password)
                    .addFormDataPart("Id_User", timer)
                    .addFormDataPart("Order_ID", orderId+"")
                    .build();

            // 10 s to connect or write and 30 s to read; a timeout throws and the task returns
            // "#3".
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            String domain = "";

            try
            {
                domain = serverConfig.getBaseUrl();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                // post(body) is applied after method(...), so the multipart form is the body sent;
                // FORCE_NETWORK skips any cached reply.
                request = new Request.Builder().url(domain + "GetOrderDetails")
                        .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                        .post(body)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();

                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                String httpStatusMessage = response.message();

                // Parsed only when the status message reads "OK", ignoring case, on top of the
                // success check above.
                if (httpStatusMessage.equalsIgnoreCase("OK"))
                {
                    String json = response.body().string();
                    result = AppUtils.createGson().fromJson(json, OrderDetail.class);
                }
                else {
                    response.close();
                    return "#2";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "#3";
            }

            return "";
        }

        @Override
        public void onPostExecute(String result)
        {
            Log.e("iiiiiiiiiiiiiiii", "onPostExecute: " );
            // No update once the screen's views are detached, so a fetch that finishes late does
            // not touch a closed screen.
            if (!ViewCompat.isAttachedToWindow(restaurantNameText))
                return ;

            if(this.result != null)
                showOrderDetail(this.result);
        }

        @Override
        public void onPreExecute()
        {
            try
            {
                serverConfig = new ServerConfig();
                serverConfig.load();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            preferences = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        }
    }

    /**
     * Gives the anonymous runnables the activity's handler and refresh runnable.
     */
    public static Handler getHandler(OldOrderDetailActivity activity)
    {
        return activity.handler;
    }

    public static Runnable getRefreshRunnable(OldOrderDetailActivity activity)
    {
        return activity.refreshRunnable;
    }
}
