/*
 * Shows one location on a Google map. onCreate reads a latitude, longitude and name from the
 * launching intent, puts the name in the action bar, and asks the map asynchronously to center on
 * that point with a marker. The MapView's lifecycle is forwarded from the activity's onResume,
 * onPause, onDestroy and onLowMemory callbacks, each wrapped so an exception is only logged. The
 * activity also saves and restores MainActivity's static restaurant list and selection under the
 * same keys the order detail screen uses.
 */
package ir.evlerix.rest.zytoon.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.TintContextWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;

import ir.evlerix.rest.zytoon.R;
import android.support.v7.app.ActionBar;
import unnamed.BaseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import io.github.inflationx.viewpump.ViewPump;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import unnamed.OrderDetail;
import unnamed.RestaurantModel;

public class OldOrderDetailLocationActivity extends BaseActivity
{
    public MapView mapView;
    public GoogleMap googleMap;
    /**
     * Stays 0.0 when no "lat" extra is given, and onCreate treats a latitude of exactly 0 as
     * missing data.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;
    public String locationName = "";

    public OrderDetail order = null;
    /**
     * Built once in onCreate and read by the map callback for both the camera and the marker.
     */
    public LatLng position = null;
    public Marker marker = null;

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

        setContentView(R.layout.activity_order_map);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Keys match those OldOrderDetailActivity puts in its map button intent.
            latitude = extras.getDouble("lat", 0.0);
            longitude = extras.getDouble("lng", 0.0);
            locationName = extras.getString("name");
        }

        // A latitude of exactly 0 counts as no data: a toast is shown and the activity is asked to
        // finish.
        if(latitude == 0)
        {
            Toast.makeText(this, getString(R.string.order_map_empty_data), Toast.LENGTH_SHORT).show();
            finish();
        }

        position = new LatLng(latitude, longitude);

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
        actionbar_title.setText(locationName);

        mapView = (MapView)findViewById(R.id.order_map_view);
        // The MapView must get the saved state bundle here, before the map is requested.
        mapView.onCreate(savedInstanceState);
        // Sets up the Maps SDK so that BitmapDescriptorFactory can build the marker icon inside
        // the callback.
        MapsInitializer.initialize(this);
        mapView.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap googleMapParam)
            {
                // Runs once the map is ready, after onCreate returns; the map is kept in the
                // googleMap field.
                googleMap = googleMapParam;
                // Zoom level 16 around the order's point, moved without animation.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16f));
                // The marker uses the map_location drawable, takes locationName as its title and
                // is draggable.
                marker = googleMap.addMarker(new MarkerOptions().position(position).draggable(true)
                        .title(locationName).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location)));
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The Maps API needs the activity's lifecycle calls forwarded to the MapView; here and
        // below, any exception from that is only logged.
        try
        {
            mapView.onResume();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            mapView.onPause();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            mapView.onDestroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        try
        {
            mapView.onLowMemory();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Same keys as in OldOrderDetailActivity, so either screen restores what the other saved.
        if (MainActivity.restaurantList != null)
            outState.putSerializable("allRestaurantModelMin", MainActivity.restaurantList);

        if (MainActivity.selectedRestaurant != null)
            outState.putSerializable("allRestaurantModelMinU", MainActivity.selectedRestaurant);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getSerializable("allRestaurantModelMin") != null)
            MainActivity.restaurantList = (ArrayList<RestaurantModel>)savedInstanceState.getSerializable("allRestaurantModelMin");

        if (savedInstanceState.getSerializable("allRestaurantModelMinU") != null)
            MainActivity.selectedRestaurant = (RestaurantModel)savedInstanceState.getSerializable("allRestaurantModelMinU");
    }
}
