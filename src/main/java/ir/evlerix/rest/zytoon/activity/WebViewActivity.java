/*
 * Shows a web page in a WebView with JavaScript enabled. The page comes from the "url" extra, with
 * a default, and sits under a custom action bar titled with the rules string. The hardware Back
 * key steps through the page history before closing the screen. The activity also saves and
 * restores the static restaurant data of MainActivity across recreation.
 */
package ir.evlerix.rest.zytoon.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.TintContextWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import ir.evlerix.rest.zytoon.R;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.RestaurantModel;
import android.support.v7.app.ActionBar;
import io.github.inflationx.viewpump.ViewPump;

public class WebViewActivity extends BaseActivity {

	/**
	 * Built in code and used as the whole content view, so there is no layout file.
	 */
	public WebView webView;
	/**
	 * Assigned only when the intent has extras.
	 */
	public String url;
	
	@Override
	public void attachBaseContext ( Context newBase ) {
		super.attachBaseContext ( TintContextWrapper.wrap ( newBase ) );
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the global ViewPump font configuration here as well, with the Shabnam default font.
		ViewPump.init ( ViewPump
				.builder ()
				.addInterceptor ( new CalligraphyInterceptor ( new CalligraphyConfig.Builder ()
						.setDefaultFontPath ( "fonts/Shabnam.ttf" )
						.setFontAttrId ( R.attr.fontPath )
						.build () ) )
				.build () );
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true); // enable javascript

		// The custom client keeps link navigation inside this WebView and reports load errors as
		// toasts.
		webView.setWebViewClient(new WebPageClient());
		
		Bundle extras = getIntent().getExtras();
		if ( extras != null )
		{
			// The default applies when the extras lack a "url" key.
			url = extras.getString("url", "http://foodapp.example/");
		}
		webView.loadUrl(url);
		
		setContentView(webView);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setNavigationBarColor(getResources().getColor(R.color.light_black));
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ActionBar mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setCustomView(R.layout.actionbar_layout_second);

			int actionbarColor = getResources().getColor(R.color.actionBarColor);

			mActionBar.setBackgroundDrawable(new ColorDrawable(actionbarColor));
		}

		// These views belong to the custom action bar layout set above, not to the WebView. They
		// can only be found after setCustomView has run.
		TextView txtTitle = findViewById(R.id.tv_actionbar);
		ImageView imgBack = findViewById(R.id.img_back);

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onBackPressed does not go through onKeyDown, so this button closes the screen
				// without stepping back through the page history.
				onBackPressed();
			}
		});

		txtTitle.setText(getString(R.string.rules_title));
		
		// KitKat and newer use hardware layer rendering; older versions use software rendering.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
			webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null); // update rendering to hardware
		} else {
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null); // update rendering to software
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first. Back with no history left finishes the
		// activity and consumes the event; other keys are handled as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Called only when there is no page history left; the true return consumes the key.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class WebPageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false; // let the WebView load the page itself
		}
		/**
		 * onPageStarted and onPageFinished only call super.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Uses the older four-argument error callback and shows the WebView's error
			// description.
			Toast.makeText(WebViewActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
		}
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
