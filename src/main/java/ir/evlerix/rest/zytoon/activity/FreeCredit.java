/*
 * Shows a referral link passed in the "link" extra and lets the user share it or copy it. onCreate
 * reads the extra first; when it is absent or empty it shows a toast and calls finish. finish only
 * schedules the close, so the rest of onCreate still runs. The share button sends a plain-text
 * SEND intent through the system chooser with the link embedded in its text. Tapping the link
 * copies a trimmed, lower-cased version to the clipboard. Save/restore carry MainActivity's static
 * restaurant list and selection through the Bundle, as in the other screens.
 */
package ir.evlerix.rest.zytoon.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.TintContextWrapper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.evlerix.rest.zytoon.R;

import java.util.ArrayList;

import unnamed.BaseActivity;
import io.github.inflationx.viewpump.ViewPump;
import unnamed.RestaurantModel;

public class FreeCredit extends BaseActivity {
    public SharedPreferences settings;
    /**
     * Stays "" until onCreate reads the extra; "" means no link was supplied.
     */
    public String link = "";

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(TintContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Shabnam.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        this.setContentView(R.layout.activity_free_credit);
        // Extras are null when the activity is started without any. The "" default covers a
        // missing key.
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.link = extras.getString("link", "");
        }

        if (this.link.equals("")) {
            Toast.makeText(this, this.getString(R.string.free_credit_no_link), Toast.LENGTH_SHORT).show();
            this.finish();
        }

        this.findViewById(R.id.backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreeCredit.this.finish();
            }
        });
        // Opens the shared "setting" preferences file, the same one Login writes username and
        // password to.
        this.settings = this.getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setNavigationBarColor(this.getResources().getColor(R.color.navigation_bar));
        }

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TextView txtMoreInfo = this.findViewById(R.id.txtMoreInfo);
        final TextView txtLink = this.findViewById(R.id.txtLink);
        txtLink.setText(this.link);
        View shareBut = this.findViewById(R.id.btnShare);
        // The flags overload of Html.fromHtml exists from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtMoreInfo.setText(Html.fromHtml(this.getString(R.string.free_credit_info), Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtMoreInfo.setText(Html.fromHtml(this.getString(R.string.free_credit_info)));
        }

        shareBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                // This action string is the value of Intent.ACTION_SEND.
                sendIntent.setAction("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.SUBJECT", FreeCredit.this.getString(R.string.free_credit_share_subject));
                // The link is read from txtLink at click time and substituted into the
                // free_credit_share_text format string.
                sendIntent.putExtra("android.intent.extra.TEXT", FreeCredit.this.getString(R.string.free_credit_share_text, new Object[]{txtLink.getText().toString()}));
                FreeCredit.this.startActivity(Intent.createChooser(sendIntent, FreeCredit.this.getString(R.string.free_credit_share_title)));
            }
        });
        txtLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) FreeCredit.this.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is trimmed and lower-cased, so " Abc.Link " is copied as
                // "abc.link"; the text on screen is unchanged.
                ClipData clip = ClipData.newPlainText(FreeCredit.this.getString(R.string.free_credit_clip_label), txtLink.getText().toString().trim().toLowerCase());
                // If the clipboard service is unavailable, nothing is copied and no toast appears.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(FreeCredit.this, FreeCredit.this.getString(R.string.free_credit_copied), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each key is restored only when present, leaving MainActivity's current static value
        // otherwise.
        if (savedInstanceState.getSerializable("allRestaurantModelMin") != null) {
            MainActivity.restaurantList = (ArrayList) savedInstanceState.getSerializable("allRestaurantModelMin");
        }

        if (savedInstanceState.getSerializable("allRestaurantModelMinU") != null) {
            MainActivity.selectedRestaurant = (RestaurantModel) savedInstanceState.getSerializable("allRestaurantModelMinU");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null values are skipped, so restore sees the key absent rather than null.
        if (MainActivity.restaurantList != null) {
            outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);
        }

        if (MainActivity.selectedRestaurant != null) {
            outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
        }

    }
}
