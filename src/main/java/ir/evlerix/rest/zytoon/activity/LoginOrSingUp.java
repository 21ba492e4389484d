/*
 * Builds a portrait-only sign-in choice screen with the Shabnam default font and wires its three
 * click targets. It also carries MainActivity's static restaurant list and selected restaurant
 * through the saved-state bundle, so they are back in place after the system recreates the
 * activity.
 */
package ir.evlerix.rest.zytoon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.TintContextWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;

import ir.evlerix.rest.zytoon.R;

import unnamed.BaseActivity;
import io.github.inflationx.viewpump.ViewPump;
import unnamed.RestaurantModel;

/**
 * Sign-in choice screen: finish to skip, or open Login or Singup. The static field holds the live
 * instance from onCreate until onDestroy, so code outside this class can reach it.
 */
public class LoginOrSingUp extends BaseActivity {
    public static Activity activity;

    public SharedPreferences preferences;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs a global ViewPump with a Calligraphy interceptor whose default font is Shabnam.
        // It runs before setContentView so that the views inflated next can pick the font up.
        ViewPump.init(ViewPump
                .builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Shabnam.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_posh);
        // Opens the same private "setting" preferences file that OldOrder reads the stored
        // credentials from.
        preferences = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);

        TextView laterLogin = findViewById(R.id.laterLogin);
        TextView newLogin = findViewById(R.id.newLogin);
        Button singUp = findViewById(R.id.singUp);

        // setNavigationBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_bar));
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The field is set only after the layout and views are in place, so outside code that
        // reads it gets a fully built screen.
        activity = this;
        laterLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so returning from Login comes back to it.
                startActivity(new Intent(LoginOrSingUp.this, Login.class));
            }
        });
        singUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginOrSingUp.this, Singup.class));
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the same keys as onSaveInstanceState. A missing key yields null, and in that case
        // the static field keeps its current value.
        if (savedInstanceState.getSerializable("allRestaurantModelMin") != null) {
            MainActivity.restaurantList = (ArrayList<RestaurantModel>) savedInstanceState.getSerializable("allRestaurantModelMin");
        }
        if (savedInstanceState.getSerializable("allRestaurantModelMinU") != null) {
            MainActivity.selectedRestaurant = (RestaurantModel) savedInstanceState.getSerializable("allRestaurantModelMinU");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null values are stored, which is why restoring checks each key before
        // overwriting.
        if (MainActivity.restaurantList != null)
            outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        if (MainActivity.selectedRestaurant != null)
            outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points here, so a newer instance created before this
        // one is destroyed keeps its reference.
        if (activity == this)
            activity = null;
    }
}
