/*
 * Shows one image full screen. The file name from the "url" extra is appended to ServerConfig's
 * image URL, and Picasso loads it into the view with a placeholder. A close button finishes the
 * activity.
 */
package ir.evlerix.rest.zytoon.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.evlerix.rest.zytoon.R;

import unnamed.BaseActivity;
import io.github.inflationx.viewpump.ViewPump;
import com.squareup.picasso.Picasso;
import unnamed.ServerConfig;

public class FullScreenImageViewActivity extends BaseActivity {
    /**
     * Created and loaded in onCreate only to supply the image URL prefix.
     */
    public ServerConfig api = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Shabnam.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        this.setContentView(R.layout.activity_full_screen_image_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setNavigationBarColor(this.getResources().getColor(R.color.navigation_bar));
        }

        ImageView closeBut = this.findViewById(R.id.close_dialog);
        closeBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullScreenImageViewActivity.this.finish();
            }
        });
        ImageView imgFoodView = this.findViewById(R.id.food_image);
        String imageName = "";
        Bundle foodBundle = this.getIntent().getExtras();
        if (foodBundle != null) {
            // Bundle.getString returns null for a missing key, and string concatenation would then
            // append the text "null".
            imageName = foodBundle.getString("url");
        }

        String serviceUrl = "";

        try {
            this.api = new ServerConfig();
            this.api.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If loading failed, api is null, this call throws, and the image name is requested
        // without a prefix.
        try {
            serviceUrl = this.api.getImageUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // fit() waits until the view is measured and scales the image to its size; centerCrop
        // fills the view and crops any overflow.
        Picasso.get().load(serviceUrl + imageName).placeholder(R.drawable.place_holder).fit().centerCrop().into(imgFoodView);
    }
}
