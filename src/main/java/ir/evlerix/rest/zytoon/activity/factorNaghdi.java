/*
 * Shows a receipt screen under a custom action bar. It displays the current date from
 * DateFormatter, the current clock time, and the restaurant name, address and payment type taken
 * from the launch intent. The back image closes the screen. The activity also saves and restores
 * the static restaurant data of MainActivity across recreation.
 */
package ir.evlerix.rest.zytoon.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.TintContextWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.evlerix.rest.zytoon.R;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.BaseActivity;
import unnamed.DateFormatter;
import unnamed.RestaurantModel;
import android.support.v7.app.ActionBar;
import io.github.inflationx.viewpump.ViewPump;

public class factorNaghdi extends BaseActivity {

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the global ViewPump font configuration before the layout is inflated, with the
        // Shabnam default font.
        ViewPump.init ( ViewPump
                .builder ()
                .addInterceptor ( new CalligraphyInterceptor ( new CalligraphyConfig.Builder ()
                        .setDefaultFontPath ( "fonts/Shabnam.ttf" )
                        .setFontAttrId ( R.attr.fontPath )
                        .build () ) )
                .build () );
        setContentView(R.layout.activity_factor_naghdi);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.light_black));
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // There is no null check, so the theme must provide a support action bar.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.actionbar_layout_second);

        int actionbarColor = getResources().getColor(R.color.actionBarColor);

        mActionBar.setBackgroundDrawable(new ColorDrawable(actionbarColor));

        // Found through the custom action bar layout, so this lookup must come after
        // setCustomView.
        TextView txtTitle = findViewById(R.id.tv_actionbar);
        ImageView imgBack = findViewById(R.id.img_back);

        txtTitle.setText(getString(R.string.txt_factor_naghdi));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txtDate = findViewById(R.id.txt_factor_chack_date);
        TextView txtTime = findViewById(R.id.txt_factor_chack_time);
        TextView txtRestaurantName = findViewById(R.id.txt_factor_chack_rname);
        TextView txtOrderType = findViewById(R.id.txt_factor_chack_type);
        TextView txtRestaurantAddress = findViewById(R.id.txt_factor_txt_address);
        // The intent must carry extras; the reads below assume a non-null bundle.
        Bundle extras = getIntent().getExtras();
        // The value stored under "rest_id" is shown as the restaurant name.
        String restaurantName = extras.getString("rest_id");
        Calendar c = Calendar.getInstance();

        DateFormatter dateFormatter = new DateFormatter();
        String currentDateStr = dateFormatter.getCurrentDate();

        txtDate.setText(currentDateStr);
        // Fields are not zero-padded, so 09:05:07 is shown as 9:5:7.
        txtTime.setText(c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND));
        txtRestaurantName.setText(restaurantName);
        txtRestaurantAddress.setText(extras.getString("address"));
        // When flag_all_pay is missing it reads as false, and the cash label is shown.
        txtOrderType.setText(extras.getBoolean("flag_all_pay") ? getString(R.string.type_factor_online) : getString(R.string.type_factor_cash));
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the static restaurant list and selection, so a recreated process can restore them.
        super.onSaveInstanceState(savedInstanceState);
        if ( MainActivity.restaurantList != null )
            savedInstanceState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        if ( MainActivity.selectedRestaurant != null)
            savedInstanceState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores each static only when the bundle holds a non-null value. The casts are
        // unchecked.
        if ( savedInstanceState.getSerializable("allRestaurantModelMin") != null )
            MainActivity.restaurantList = (ArrayList<RestaurantModel>) savedInstanceState.getSerializable("allRestaurantModelMin");
        if ( savedInstanceState.getSerializable("allRestaurantModelMinU") != null)
            MainActivity.selectedRestaurant = (RestaurantModel) savedInstanceState.getSerializable("allRestaurantModelMinU");
    }
}
