/*
 * Shows restaurants from MainActivity.restaurantList as markers on a Google map, with a details
 * card for the tapped marker, and handles location permission. onCreateView binds the card views
 * and forwards lifecycle calls to the MapView. onViewCreated requests location permission and
 * waits for the map, then installs click listeners. addMarkers needs that ready map: it clears the
 * map and builds the markers list that updateMarkerInfo searches on a marker click. The static
 * lastSelectedMarker holds the highlighted marker across these calls, and the directions button
 * hands the selected restaurant's id to placeSelectListener.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import android.support.v4.content.ContextCompat;
import com.makeramen.roundedimageview.RoundedImageView;

import ir.evlerix.rest.zytoon.R;
import ir.evlerix.rest.zytoon.activity.MainActivity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class LocationMapFragment extends BaseFragment {

    public MapView mapView;
    /**
     * Null until the getMapAsync callback in onViewCreated stores it; enableMyLocation and
     * moveCameraToCurrentLocation do nothing while it is null.
     */
    public GoogleMap googleMap;
    /**
     * Shown after a click on a listed marker and hidden on a map click; its click listener is
     * replaced on each selection.
     */
    public View directionsButton;
    /**
     * Static, so the highlighted marker is shared by all instances; addMarker re-highlights a new
     * marker at the same coordinates after the map is cleared, and a map click sets it to null.
     */
    public static Marker lastSelectedMarker;

    public TextView titleText;
    public TextView addressText;
    public TextView typeText;
    public TextView phoneText;
    public TextView distanceText;
    public TextView discountText;
    public TextView countsText;
    public TextView seatsText;
    public TextView statusText;
    public FrameLayout statusContainer;
    public RoundedImageView imageView;

    /**
     * Pairs each added map marker with its restaurant model; stays null until addMarkers finds a
     * restaurant with a position, and updateMarkerInfo needs it set.
     */
    public ArrayList<ReviewWrapper> markers;
    /**
     * Assigned in onCreateView; the directions button calls it with the selected restaurant's id.
     */
    public PlaceSelectListener placeSelectListener;
    public static interface PlaceSelectListener{
        void onPlaceSelected(int id);
    }



    /**
     * Only fine location is requested, always with request code 101, which
     * onRequestPermissionsResult checks.
     */
    public final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};


    /**
     * Does nothing before the map is ready; a failure such as a SecurityException for a missing
     * permission is swallowed, which leaves the location layer off.
     */
    @SuppressLint("MissingPermission")
    public void enableMyLocation() {
        if (googleMap != null) {
            try {
                googleMap.setMyLocationEnabled(true);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Check location permission.
     *
     * @param activity the activity
     */
    public final void checkLocationPermission(Activity activity) {
        // When the system advises explaining the request, typically after an earlier denial, the
        // snackbar offers to ask again; otherwise a toast only reports the error.
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            showLocationPermissionSnackbar(activity);
        } else {
            Toast.makeText(activity, getString(R.string.location_permission_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs an activity whose content view exists; the Grant action requests permission again with
     * code 101, so the answer returns to onRequestPermissionsResult.
     */
    public final void showLocationPermissionSnackbar(final Activity activity) {
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.permission_needed_location), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.grant), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(locationPermissions, 101);
                        }
                    });
            // Centers the message, using text alignment on API 23 (M) and later and horizontal
            // gravity before that.
            TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            snackbar.show();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.store_location_map_fragment, container, false);

        mapView = (MapView) view.findViewById(R.id.map_view);
        directionsButton = view.findViewById(R.id.directions_button);
        distanceText = (TextView) view.findViewById(R.id.distance_text_view);
        titleText = (TextView) view.findViewById(R.id.name_tv);
        addressText = (TextView) view.findViewById(R.id.address_tv);
        typeText = (TextView) view.findViewById(R.id.type_tv);
        phoneText = (TextView) view.findViewById(R.id.phone_text_view);
        discountText = (TextView) view.findViewById(R.id.discount_tv);
        countsText = (TextView) view.findViewById(R.id.counts_tv);
        seatsText = (TextView) view.findViewById(R.id.seats_tv);
        statusText = (TextView) view.findViewById(R.id.status_tv);
        imageView = (RoundedImageView) view.findViewById(R.id.store_image);
        statusContainer = (FrameLayout) view.findViewById(R.id.marker_shadow_overlay);

        // Rebuilt on each view creation; a selection starts MainActivity.MenuFetchTask on
        // MainActivity.currentActivity for a restaurant target and passes the id as a string, so
        // id 42 becomes "42".
        placeSelectListener=new PlaceSelectListener() {
            @Override
            public void onPlaceSelected(int id) {
                new MainActivity.MenuFetchTask(MainActivity.currentActivity,AppUtils.TargetType.Restaurant,id+"").execute();
            }
        };

        // The MapView needs onCreate and then onResume before it draws; both are forwarded here,
        // and failures are ignored so the view is still returned.
        try {
            mapView.onCreate(savedInstanceState);
        } catch (Exception e) {

        }

        try {
            mapView.onResume();
        } catch (Exception e) {
        }

        // Skipped when the fragment has no context; the marker icons from BitmapDescriptorFactory
        // depend on Maps being initialized.
        if(getContext()!=null)
            MapsInitializer.initialize(getContext());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy, low-memory and pause calls are forwarded to the MapView; a failure is only
        // printed, so the fragment's own lifecycle continues.
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            mapView.onLowMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mapView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only when the map is ready and both fine and coarse location are granted; it turns on
     * the location layer and then zooms to the last known position.
     */
    public void moveCameraToCurrentLocation(Context context) {
        if (googleMap != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
                LatLng latLng = getLastKnownLatLng(context);
                // getLastKnownLatLng returns (0, 0) on failure, so a fix with either coordinate
                // exactly 0.0 is ignored; for example (35.7, 51.4) moves the camera at zoom 16,
                // while (0, 0) leaves it in place.
                if(googleMap.isMyLocationEnabled() && latLng!=null && latLng.latitude!=0.0 && latLng.longitude!=0.0){
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                }
            }
        }
    }

    /**
     * If any listed permission is missing, the system dialog is shown and the outcome arrives in
     * onRequestPermissionsResult; otherwise the location layer is enabled at once, which does
     * nothing if the map is not ready yet.
     */
    public void requestLocationPermission(Activity activity) {
        if (!hasPermissions(activity,locationPermissions)) {
            requestPermissions(locationPermissions, 101);
        }else{
            enableMyLocation();
        }
    }

    /**
     * Check if the device has all the passed permissions. If any of the permissions is not
     * granted (is denied) the return value will be false.
     */
    public final boolean hasPermissions(Context context, String... permissions) {
        // A null context or a null array skips the check and yields true, as does an empty array;
        // the loop stops at the first permission that is not granted.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs the onLocationPermissionGranted hook and then checkLocationPermission, which shows the
     * snackbar or the toast; onRequestPermissionsResult calls it whenever the result is not a
     * grant for code 101.
     */
    public final void handlePermissionGranted(Activity activity) {
        onLocationPermissionGranted();
        checkLocationPermission(activity);
    }

    /**
     * Empty hook that subclasses can override; it runs before checkLocationPermission.
     */
    public void onLocationPermissionGranted() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        // Only code 101 with a first result other than denied enables the layer; other codes, a
        // cancelled request with empty arrays, or a denial take the else branch, so code 101 with
        // {PERMISSION_DENIED} shows the snackbar or the toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 101 && grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            enableMyLocation();
        } else if (getActivity() != null) {
            handlePermissionGranted(getActivity());
        }
    }

    /**
     * Reads the best provider's last fix first. A network fix replaces it when the network
     * provider is on, and a GPS fix is taken only if no fix is held yet. A missing fix ends in a
     * NullPointerException that, like any other failure, yields (0, 0).
     */
    @SuppressLint("MissingPermission")
    public LatLng getLastKnownLatLng(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String provider = locationManager.getBestProvider(new Criteria(), false);
            Location location = locationManager.getLastKnownLocation(provider);
            boolean gpsIsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkIsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // With both GPS and network off this returns null, even if the best provider had a
            // fix.
            if (!gpsIsEnabled && !networkIsEnabled)
                return null;
            // A network fix overrides the best provider's fix, even when the network fix is null.
            if (networkIsEnabled)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // GPS is read only as a fallback when no fix is held.
            if (gpsIsEnabled)
                if (location == null)
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A null location throws here and is caught below.
            return new LatLng(location.getLatitude(), location.getLongitude());
        } catch (NullPointerException np) {
            Log.e("Current Location", "Current Lat Lng is Null");
            return (new LatLng(0, 0));
        } catch (Exception e) {
            e.printStackTrace();
            return (new LatLng(0, 0));
        }
    }

    /**
     * Skips restaurants without a position and runs only after addMarkers has created the list;
     * each marker is draggable and gets the normal icon.
     */
    public void addMarker(RestaurantModel details, GoogleMap googleMap) {
        if (details.getLatLng() != null && markers != null) {
            MarkerOptions markerOptions;
            if (details.getPhone() == null || details.getPhone().equals("")) {
                markerOptions = new MarkerOptions();
            } else {
                markerOptions = new MarkerOptions();
            }
            markerOptions.position(details.getLatLng()).draggable(true);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_image));

            Marker marker = googleMap.addMarker(markerOptions);

            // An exact coordinate match with the previous selection re-highlights the new marker
            // and makes it the selection, so the highlight survives googleMap.clear().
            if (lastSelectedMarker != null && marker.getPosition().longitude == lastSelectedMarker.getPosition().longitude && marker.getPosition().latitude == lastSelectedMarker.getPosition().latitude) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_image_selected));
                lastSelectedMarker = marker;
            }
            markers.add(new ReviewWrapper(marker,details));


        }
    }


    /**
     * Needs a ready map and a non-empty MainActivity.restaurantList; it removes all existing
     * markers, then adds one per restaurant.
     */
    public void addMarkers(GoogleMap googleMap) {
        if (googleMap != null && MainActivity.restaurantList != null && MainActivity.restaurantList.size() > 0) {
            Boolean getLatLng = true;
            googleMap.clear();
            for (int i = 0; i < MainActivity.restaurantList.size(); i++) {
                // Only the first restaurant with a position moves the camera (zoom 16) and
                // replaces the markers list; with positions null, A, B the camera goes to A and
                // the list is built from A and B.
                if (getLatLng) {
                    if (MainActivity.restaurantList.get(i).getLatLng() != null) {
                        getLatLng = false;
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MainActivity.restaurantList.get(i).getLatLng(), 16));
                        markers = new ArrayList<>();
                    }
                }

                addMarker(MainActivity.restaurantList.get(i),googleMap);
            }
        }


    }

    /**
     * For a marker in markers, fills the card, highlights the marker and returns false, so the
     * map's default marker-click handling also runs. Any other marker is only highlighted and true
     * is returned. A click can be handled only after addMarkers has set markers.
     */
    public boolean updateMarkerInfo(Marker marker, Context context) {
        ServerConfig serverConfig = null;
        try {
            // A failed load leaves serverConfig null; reading the image URL then throws and is
            // caught, so the base URL stays empty and the image path is used on its own.
            serverConfig = new ServerConfig();
            serverConfig.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String imageBaseUrl = "";
        try {
            imageBaseUrl = serverConfig.getImageUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rounds up to at most two decimals: 1.231 shows as 1.24, 2.5 as 2.5 and 3.0 as 3.
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.CEILING);
        for (int i = 0; i < markers.size(); i++) {
            if (marker.equals(markers.get(i).getItem())) {
                // Copied into a final local so the click listener can look up the restaurant id
                // when it is tapped.
                final int markerIndex = i;
                directionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        placeSelectListener.onPlaceSelected( markers.get(markerIndex).getDetails().getId());
                    }
                });

                // One timestamp serves both the discount check and the opening-hours check.
                Date now=new Date();
                titleText.setText("" + markers.get(i).getDetails().getName());
                addressText.setText("" +  markers.get(i).getDetails().getAddress());
                phoneText.setText("" +  markers.get(i).getDetails().getPhone());
                distanceText.setText(df.format(markers.get(i).getDetails().getDistance()));
                typeText.setText(markers.get(i).getDetails().getType() + " ");



                // Shown only for a positive discount with both dates set, while now lies strictly
                // between the start and the end.
                if (markers.get(i).getDetails().getDiscount() > 0 && markers.get(i).getDetails().getDiscountEnd() != null && markers.get(i).getDetails().getDiscountStart() != null && markers.get(i).getDetails().getDiscountEnd().after(now) &&
                        markers.get(i).getDetails().getDiscountStart().before(now)) {
                    discountText.setVisibility(View.VISIBLE);
                    discountText.setText( markers.get(i).getDetails().getDiscount() + "% " + context.getString(R.string.discount) + " ");
                } else {
                    discountText.setVisibility(View.GONE);
                }

                // With no items and no seats the empty message shows; otherwise the items_count
                // format string gets the item count and then the seat count.
                if (markers.get(i).getDetails().getItemCount() == 0 && markers
                        .get(i).getDetails().getSeatCount() == 0) {
                    countsText.setVisibility(View.VISIBLE);
                    seatsText.setVisibility(View.GONE);
                    countsText.setText(context.getString(R.string.items_count_empty));
                } else {
                    countsText.setVisibility(View.GONE);
                    seatsText.setVisibility(View.VISIBLE);
                    seatsText.setText(String.format(context.getString(R.string.items_count), (markers.get(i).getDetails().getItemCount()), (markers.get(i).getDetails().getSeatCount())));
                }


                // With no break, the place counts as open between its open and close times. With a
                // break, it counts as open before the break starts or after the break ends, up to
                // the close time; a missing break start counts as the close time and a missing break
                // end as the open time. Inside these windows the status overlay is hidden.
                if (markers.get(i).getDetails().getBreakStart() == null && markers.get(i).getDetails().getBreakEnd() == null) {
                    if ((markers.get(i).getDetails().getOpenTime().before(now) && markers.get(i).getDetails().getCloseTime().after(now))) {
                        statusContainer.setVisibility(View.GONE);
                    } else {
                        statusContainer.setVisibility(View.VISIBLE);
                        // Outside the open windows the overlay shows the closed text for an
                        // inactive place and the error text for an active one.
                        if (!markers.get(i).getDetails().isActive()) {
                            statusText.setText(context.getString(R.string.closed));
                        } else {
                            statusText.setText(context.getString(R.string.error));
                        }
                    }
                } else {
                    if ((markers.get(i).getDetails().getOpenTime().before(now) && markers.get(i).getDetails().getMorningEnd().after(now)) ||
                            (markers.get(i).getDetails().getEveningStart().before(now) && markers.get(i).getDetails().getCloseTime().after(now))) {
                        statusContainer.setVisibility(View.GONE);
                    } else {
                        statusContainer.setVisibility(View.VISIBLE);
                        if (!markers.get(i).getDetails().isActive()) {
                            statusText.setText(context.getString(R.string.closed));
                        } else {
                            statusText.setText(context.getString(R.string.error));
                        }
                    }
                }
                // Loads the base URL plus the image path, with store_image as placeholder and on
                // error, cropped to 170x170 and never enlarged when the source is smaller.
                Picasso.get()
                        .load(imageBaseUrl + markers.get(i).getDetails().getImagePath())
                        .placeholder(R.drawable.store_image)
                        .error(R.drawable.store_image)
                        .resize(170, 170)
                        .centerCrop()
                        .onlyScaleDown()
                        .into(imageView);

                // An inactive place always ends with the overlay shown as closed, overriding the
                // hours check above.
                if (!markers.get(i).getDetails().isActive()) {
                    statusContainer.setVisibility(View.VISIBLE);
                    statusText.setText(context.getString(R.string.closed));
                }

                // Raises the overlay above its sibling views, such as the image.
                statusContainer.bringToFront();
                // Restores the normal icon on the previous selection before highlighting this
                // marker.
                if (lastSelectedMarker != null)
                    lastSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_image));
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_image_selected));
                lastSelectedMarker = marker;
                return false;

            }
        }
        // A marker not in markers still becomes the highlighted selection, but returning true
        // consumes the click, so the directions button stays hidden.
        if (lastSelectedMarker != null)
            lastSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_image));
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_image_selected));
        lastSelectedMarker = marker;
        return true;
    }




    @Override
    public void onResume() {
        super.onResume();
        // The MapView gets onResume here as well as in onCreateView.
        try {
            mapView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // This may run before the map is ready; if permission is already granted, enableMyLocation
        // then does nothing.
        if (getActivity() != null) {
            requestLocationPermission(getActivity());
        }

        // Stores the map for the other methods and hides the map toolbar and the built-in
        // my-location button.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                LocationMapFragment.this.googleMap = googleMap;
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                // A tap on the map hides the directions button and clears the highlight.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        directionsButton.setVisibility(View.GONE);
                        if (lastSelectedMarker != null)
                            lastSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_image));
                        lastSelectedMarker = null;
                    }
                });
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // False from updateMarkerInfo means a listed marker, so the button is
                        // shown and false lets the map run its default click handling; true
                        // consumes the click.
                        if (!updateMarkerInfo(marker, getContext())) {
                            directionsButton.setVisibility(View.VISIBLE);
                            return false;
                        } else {
                            return true;
                        }
                    }
                });
            }
        });

    }




}
