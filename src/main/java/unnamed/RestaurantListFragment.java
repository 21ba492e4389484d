/*
 * Loads restaurants from the server page by page into a pull-to-refresh list whose first row is a
 * search box, and offers a rating dialog when the server sends a pending rating. PullToLoadView
 * callbacks start a LoadRestaurantsTask for page 1 on refresh and for nextPage on load-more. The
 * task posts the stored city, area, type and login fields, parses the reply into RestaurantModel
 * objects off the UI thread and hands them to the adapter on the UI thread. The full loaded list
 * lives in the static MainActivity.restaurantList, which outlives the fragment, while the adapter
 * shows a copy filtered by name, and the flags canLoadMore, reloading and resetting pass state
 * between the callbacks and the task. RatingDialog collects a star value and a comment, and
 * SubmitRatingTask posts them and reports the outcome as a short result code on the submit button.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.dd.CircularProgressButton;
import com.google.android.gms.maps.model.LatLng;
import com.makeramen.roundedimageview.RoundedImageView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.srx.widget.PullToLoadView;
import com.squareup.picasso.Picasso;

import ir.evlerix.rest.zytoon.R;
import ir.evlerix.rest.zytoon.activity.MainActivity;
import ir.evlerix.rest.zytoon.activity.SplashScreen;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the paging state that the callbacks and LoadRestaurantsTask share. currentPage is written
 * from the page argument inside doInBackground, nextPage becomes currentPage + 1 only after a page
 * that yielded restaurants, and canLoadMore turns false on any other result so isAllLoaded stops
 * load-more.
 */
public class RestaurantListFragment extends BaseFragment {
    public RestaurantAdapter adapter;
    /**
     * Static, so it holds the search field of the most recently built header row; the header's
     * listeners, the adapter's key listener and every filter loop read it.
     */
    public static MaterialEditText searchField;
    public PullToLoadView pullToLoadView;
    public AppUtils.FoodCategory type;
    public int currentPage;
    public int nextPage;
    public Context context;
    /**
     * True when onCreate found restaurants already in the static list; then a refresh skips the
     * shimmer, and an offline refresh does nothing at all.
     */
    public boolean hasCachedData = false;
    public boolean canLoadMore = true;
    /**
     * Returned by isRefreshing; the code here only ever sets it to false, after a page that
     * yielded restaurants.
     */
    public boolean reloading = false;
    /**
     * Set by onRefresh when it showed the shimmer, so that onPostExecute knows to hide the shimmer
     * again and clear this flag.
     */
    public boolean resetting = false;
    public SharedPreferences settings;
    public RatingDialog ratingDialog;
    /**
     * Starts true and turns false once the rating dialog has been created, so a later page
     * carrying a Rate object does not open a second dialog.
     */
    public Boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static list survives this fragment. When it already holds restaurants they are kept
        // and become the adapter's starting rows; a null or empty list is swapped for a new empty
        // one.
        if(MainActivity.restaurantList==null||MainActivity.restaurantList.size()==0)
            MainActivity.restaurantList=new ArrayList<RestaurantModel>();
        else
            hasCachedData=true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Restaurant is the fallback when no arguments are given. With arguments, the "type"
        // string is turned into a category here, and LoadRestaurantsTask sends the same raw string
        // as Type_Rest.
        type = AppUtils.FoodCategory.Restaurant;

        if (getArguments() != null) {
            type = type.fromCode(getArguments().getString("type"));
        }

        View view = inflater.inflate(R.layout.fragment_restaurant_list, container, false);
        // Both branches open the same private "setting" preferences, which hold the login values,
        // city, area and Food filter that the tasks read; only the Context used differs.
        if(MainActivity.currentActivity!=null)
            settings = MainActivity.currentActivity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        else
            settings = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE);

        context = getContext();

        pullToLoadView = (PullToLoadView) view.findViewById(R.id.pullToLoadView);
        // canLoadMore is true on a fresh fragment, so load-more starts enabled; later changes are
        // reported through isAllLoaded instead.
        pullToLoadView.isLoadMoreEnabled(canLoadMore);
        ShimmerRecyclerView recyclerView = pullToLoadView.getRecyclerView();
        // The adapter copies the static list when it is built, so cached restaurants from an
        // earlier fragment show before any network call.
        adapter = new RestaurantAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // While the shimmer adapter is shown, the list draws one placeholder row with this layout
        // in place of real rows.
        recyclerView.setDemoLayoutReference(R.layout.view_shimper_restaurant_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setDemoChildCount(1);
        recyclerView.setHasFixedSize(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The callbacks are set here, before initLoad below starts the first load, so that load
        // reaches them.
        pullToLoadView.setPullCallback(new PullCallback() {
            @Override
            public void onRefresh() {
                if (AppUtils.isNetworkAvailable(getContext())) {
                    // Turned back on so that a refresh after the last page, or after an error
                    // stopped paging, lets load-more run again.
                    canLoadMore = true;

                    // The list is cleared before page 1 loads again; only without cached data
                    // does the shimmer show meanwhile.
                    if (!hasCachedData) {
                        pullToLoadView.getRecyclerView().showShimmerAdapter();
                        resetting = true;
                    }
                    ((RestaurantAdapter) pullToLoadView.getRecyclerView().getActualAdapter()).clearItems();

                    // A new task is created each time because an AsyncTask instance can only be
                    // executed once.
                    new LoadRestaurantsTask().execute(1);
                } else {
                    // Offline with nothing cached, setComplete() is posted after 300 ms. With cached data
                    // nothing happens.
                    if (!hasCachedData) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pullToLoadView.setComplete();
                            }
                        }, 300);
                    }
                }
            }

            @Override
            public boolean isRefreshing() {
                return reloading;
            }

            @Override
            public boolean isAllLoaded() {
                // Once any load returns something other than a page with restaurants, canLoadMore
                // is false and the list reports everything as loaded.
                return !canLoadMore;
            }

            @Override
            public void onLoadMore() {
                // nextPage is the page after the last one that yielded restaurants; the task
                // copies its argument into currentPage when it runs.
                new LoadRestaurantsTask().execute(nextPage);
            }
        });

        // Offline, nothing is requested: the list keeps only what the adapter copied from the
        // static list, and a Snackbar appears on the activity's content view.
        if (AppUtils.isNetworkAvailable(getContext())) {
            pullToLoadView.initLoad();
        } else {
            Snackbar.make(MainActivity.currentActivity.findViewById(android.R.id.content),
                            getString(R.string.noInternet),
                            Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The header row's listener handles the two search callbacks and the item rows' listener
     * handles onRatingSelected; each leaves its other methods empty.
     */
    public interface RatingListener {
        void onSearchSubmitted(MaterialEditText searchView);

        void onRatingSelected(int position);

        void onSearchTextChanged(MaterialEditText searchView);
    }

    /**
     * One holder class serves both row types. findViewById returns null for views the inflated
     * layout lacks, so a non-null iconView marks a header row and a non-null cardView an item row,
     * and only the matching listeners are attached.
     */
    public class RestaurantViewHolder extends RecyclerView.ViewHolder {
        public TextView priceView;
        public TextView addressView;
        public TextView nameView;
        public TextView deliveryView;
        public TextView timeView;
        public TextView ratingView;
        public TextView typeView;
        public TextView statusView;
        public TextView countView;
        public RoundedImageView logoView;
        public CardView cardView;
        public FrameLayout frameView;
        public AppCompatImageView iconView;
        public MaterialEditText searchField;

        public RestaurantViewHolder(View itemView, final RatingListener listener) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.nameView);
            addressView = (TextView) itemView.findViewById(R.id.addressView);
            priceView = (TextView) itemView.findViewById(R.id.priceView);
            ratingView = (TextView) itemView.findViewById(R.id.ratingView);
            deliveryView = (TextView) itemView.findViewById(R.id.deliveryView);
            timeView = (TextView) itemView.findViewById(R.id.timeView);
            typeView = (TextView) itemView.findViewById(R.id.typeView);
            countView = (TextView) itemView.findViewById(R.id.countView);
            statusView = (TextView) itemView.findViewById(R.id.statusView);
            logoView = (RoundedImageView) itemView.findViewById(R.id.logoView);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            frameView = (FrameLayout) itemView.findViewById(R.id.frameView);
            iconView = (AppCompatImageView) itemView.findViewById(R.id.searchIconView);

            // Null in an item row, since only the header layout defines this view.
            searchField = (MaterialEditText) itemView.findViewById(R.id.searchFieldView);
            if (iconView != null) {
                // Publishing the header's field in the static searchField lets the filtering code,
                // which runs from the adapter, read the current query.
                RestaurantListFragment.searchField = searchField;

                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the static field to onSearchSubmitted; right after construction
                        // it is the same object as this holder's field.
                        listener.onSearchSubmitted(RestaurantListFragment.searchField);
                    }
                });

                searchField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit refilters the list at once, so searching does not need the
                        // icon or the Enter key.
                        listener.onSearchTextChanged(RestaurantListFragment.searchField);
                    }
                });
            }

            if (cardView != null)
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position counts the header row, so onRatingSelected subtracts one
                        // before indexing filteredList; it is RecyclerView.NO_POSITION (-1) when
                        // the row is no longer bound to a position.
                        listener.onRatingSelected(getAdapterPosition());
                    }
                });
        }
    }

    /**
     * Row 0 is always the search header, and rows 1 to n show filteredList entries 0 to n-1.
     * filteredList is the visible subset, while MainActivity.restaurantList holds every loaded
     * restaurant and is what every search filters from.
     */
    public class RestaurantAdapter extends RecyclerView.Adapter<RestaurantViewHolder> {
        public DecimalFormat priceFormat;
        public ArrayList<RestaurantModel> filteredList;
        public Context context;
        public final int searchViewType = 1;
        public final int itemViewType = 2;

        public RestaurantAdapter(Context context) {
            this.context = context;
            // filteredList is the adapter's own list, so clearing or refiltering it never removes
            // entries from the static list.
            this.filteredList = new ArrayList<>(MainActivity.restaurantList);
            filteredList.clear();
            filteredList.addAll(MainActivity.restaurantList);

            // Up to two decimals, rounded up: 3.141 shows as 3.15 and 4.0 as 4.
            priceFormat = new DecimalFormat("#.##");
            priceFormat.setRoundingMode(RoundingMode.CEILING);
        }

        /**
         * New restaurants go to both lists. The filtered list takes them without checking the
         * current search text, so a typed query applies to them only at the next refilter.
         */
        public void addItems(ArrayList<RestaurantModel> restaurantList) {
            MainActivity.restaurantList.addAll(restaurantList);
            filteredList.addAll(restaurantList);
            notifyDataSetChanged();
        }

        /**
         * Called by onRefresh before page 1 is reloaded; the shared static list is emptied along
         * with the visible one.
         */
        public void clearItems() {
            MainActivity.restaurantList.clear();
            filteredList.clear();
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RestaurantViewHolder holder, int index) {
            // Positions above 0 are restaurant rows. Position 0 goes to the else branch, which
            // only sets up the search key handling.
            if (index > 0) {
                // position 0 is the search header
                --index;
                // Taken once per bind and used for both the discount window and the opening-hours
                // checks below.
                Date now = new Date();
                // The views show these fields: typeView the type name, addressView the restaurant
                // name, ratingView the rate count, nameView the value through priceFormat, and
                // priceView the address followed by a space.
                holder.typeView.setText(filteredList.get(index).getTypeName() + "");

                holder.addressView.setText(filteredList.get(index).getName() + "");
                holder.ratingView.setText(filteredList.get(index).getCountRate() + "");
                holder.nameView.setText(priceFormat.format(filteredList.get(index).getValue()));

                holder.priceView.setText(filteredList.get(index).getAddress() + " ");
                // The dates are only read when the discount is positive, and a missing date hides
                // the badge. The badge shows only strictly between start and end date.
                if (filteredList.get(index).getDiscount() > 0 && filteredList.get(index).getEndDate() != null && filteredList.get(index).getStartDate() != null && (filteredList.get(index).getEndDate().after(now) && filteredList.get(index).getStartDate().before(now))) {
                    holder.deliveryView.setVisibility(View.VISIBLE);
                    // Example: a discount of 15 whose start date lies before now and whose end
                    // date lies after now shows as "15%"; outside that window the badge is gone.
                    holder.deliveryView.setText(filteredList.get(index).getDiscount() + "%");
                } else {
                    holder.deliveryView.setVisibility(View.GONE);
                }

                // A delivery price of exactly 0 shows the noDelivery text. Otherwise the rel
                // format string gets the delivery price and the maximum delivery price as its two
                // arguments, for example 5000 and 10000.
                if (filteredList.get(index).getDeliveryPrice() == 0) {
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.countView.setVisibility(View.GONE);
                    holder.timeView.setText(context.getString(R.string.noDelivery));
                } else {
                    holder.timeView.setVisibility(View.GONE);
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText(String.format(context.getString(R.string.rel),
                            filteredList.get(index).getDeliveryPrice(),
                            filteredList.get(index).getMaxDeliveryPrice()));
                }

                // A "0" from the server for clock_end_am or clock_start_pm leaves that field null.
                // Both null means one opening span from startAm to endPm; otherwise a morning span
                // and an evening span are checked, a missing end of morning taken as endPm and a
                // missing start of evening as startAm.
                if (filteredList.get(index).getEndAm() == null && filteredList.get(index).getStartPm() == null) {
                    // Example for one span: opening 11:00 and closing 23:00 with now at 15:00
                    // hides the overlay. At 23:30 the overlay shows, saying closed when the
                    // restaurant is inactive and the activeAllTime text otherwise.
                    if (filteredList.get(index).getStartAm().before(now)
                            && filteredList.get(index).getEndPm().after(now)) {
                        holder.frameView.setVisibility(View.GONE);
                    } else {
                        holder.frameView.setVisibility(View.VISIBLE);
                        if (!filteredList.get(index).isActive()) {
                            holder.statusView.setText(context.getString(R.string.closed));
                        } else {
                            holder.statusView.setText(context.getString(R.string.activeAllTime));
                        }
                    }
                } else {
                    // Example for two spans: 11:00 to 15:00 and 18:00 to 23:00 hide the overlay at
                    // 12:00 and at 19:00, but at 16:30 neither span contains now and the overlay
                    // shows.
                    if ((filteredList.get(index).getStartAm().before(now)
                            && filteredList.get(index).getMorningEnd().after(now))
                            || (filteredList.get(index).getEveningStart().before(now)
                            && filteredList.get(index).getEndPm().after(now))) {
                        holder.frameView.setVisibility(View.GONE);
                    } else {
                        holder.frameView.setVisibility(View.VISIBLE);
                        // When all four times format to "00:00", the restaurant has no opening
                        // hours and is labelled closed. If formatting throws, the flag stays true
                        // and only the active flag decides.
                        boolean hasOpenningTime = true;

                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            String StartAmStr = sdf.format(filteredList.get(index).getStartAm());
                            String EndAmStr = sdf.format(filteredList.get(index).getMorningEnd());
                            String StartPmStr = sdf.format(filteredList.get(index).getEveningStart());
                            String EndPmStr = sdf.format(filteredList.get(index).getEndPm());
                            hasOpenningTime =
                                !(
                                    StartAmStr.equals("00:00")
                                    && EndAmStr.equals("00:00")
                                    && StartPmStr.equals("00:00")
                                    && EndPmStr.equals("00:00")
                                );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!filteredList.get(index).isActive() || !hasOpenningTime) {
                            holder.statusView.setText(context.getString(R.string.closed));
                        } else {
                            holder.statusView.setText(context.getString(R.string.activeAllTime));
                        }
                    }
                }

                // A new ServerConfig is loaded for every bound row. If loading or getImageUrl
                // fails, imagePath stays empty and only the logo value is handed to Picasso.
                ServerConfig crypto = null;
                try {
                    crypto = new ServerConfig();
                    crypto.load();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String imagePath = "";
                try {
                    imagePath = crypto.getImageUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The launcher icon stands in while loading and on error. Images are cut to 170 by
                // 170, and onlyScaleDown leaves images smaller than that unenlarged.
                Picasso.get().load(imagePath + filteredList.get(index).getLogo())
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .resize(170, 170)
                        .centerCrop()
                        .onlyScaleDown()
                        .into(holder.logoView);

                // An inactive restaurant always shows the closed overlay, overriding the hours
                // check above even inside its opening times.
                if (!filteredList.get(index).isActive()) {
                    holder.frameView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(context.getString(R.string.closed));
                }

                // Keeps the overlay drawn above the card's other children.
                holder.frameView.bringToFront();
            } else {
                // Each bind of the header installs a new key listener on the static field,
                // replacing the previous one.
                searchField.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean ret = false;
                        // Only a key-down of Enter, D-pad center or Search is handled and
                        // consumed; other keys return false, so normal typing still reaches the
                        // field.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                            ret = true;
                            View currentFocus = MainActivity.currentActivity.getCurrentFocus();
                            if (currentFocus != null) {
                                currentFocus.clearFocus();
                            }
                            AppUtils.hideKeyboard(MainActivity.currentActivity);
                            filteredList.clear();
                            for (int i = 0; i < MainActivity.restaurantList.size(); ++i) {
                                // String.contains is case-sensitive and exact: the query "Piz"
                                // keeps "Pizza House" but drops "pizza bar", and an empty query
                                // keeps every restaurant.
                                if (MainActivity.restaurantList.get(i).getName().contains(searchField.getText().toString())) {
                                    filteredList.add(MainActivity.restaurantList.get(i));
                                }
                            }
                            notifyDataSetChanged();
                        }
                        return ret;
                    }
                });
            }
        }

        @Override
        public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header layout gets the search listener; every other row gets the item layout and
            // the selection listener.
            if (viewType == searchViewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.view_search_header_item, parent, false);
                return new RestaurantViewHolder(view, new RatingListener() {
                    @Override
                    public void onSearchSubmitted(MaterialEditText searchView) {
                        // An empty query only puts focus back in the field and leaves the list as
                        // it was.
                        if (searchView.getText().toString().equals("")) {
                            searchView.requestFocus();
                        } else {
                            // Focus is cleared and the keyboard hidden before filtering, as in the
                            // Enter key path of onBindViewHolder.
                            View currentFocus = MainActivity.currentActivity.getCurrentFocus();
                            if (currentFocus != null) {
                                currentFocus.clearFocus();
                            }
                            AppUtils.hideKeyboard(MainActivity.currentActivity);
                            filteredList.clear();
                            for (int i = 0; i < MainActivity.restaurantList.size(); ++i) {
                                if (MainActivity.restaurantList.get(i).getName().contains(searchField.getText().toString())) {
                                    filteredList.add(MainActivity.restaurantList.get(i));
                                }
                            }
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onRatingSelected(int position) {

                    }

                    @Override
                    public void onSearchTextChanged(MaterialEditText searchView) {
                        // Runs on every edit. Deleting the last character filters with "", which
                        // every name contains, so the full list returns.
                        filteredList.clear();
                        for (int i = 0; i < MainActivity.restaurantList.size(); ++i) {
                            if (MainActivity.restaurantList.get(i).getName().contains(searchField.getText().toString())) {
                                filteredList.add(MainActivity.restaurantList.get(i));
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.view_restaurant_item, parent, false);
                return new RestaurantViewHolder(view, new RatingListener() {

                    @Override
                    public void onSearchSubmitted(MaterialEditText searchView) {

                    }

                    @Override
                    public void onRatingSelected(int position) {
                        // Example: tapping the second visible restaurant gives position 2 and
                        // deepIndex 1. Position 0 (the header) or -1 (no position) makes deepIndex
                        // negative, which shows PleaseRetry and finishes the activity.
                        int deepIndex = position - 1;
                        if (deepIndex >= 0) {
                            int index = deepIndex;

                            // The menu task takes an index into the static list, so the filtered
                            // row is looked up there by id. With filtered [B id 7] over full [A id
                            // 3, B id 7], index 0 becomes 1; if no id matches, the filtered index
                            // is used unchanged.
                            for (int i = 0; i < MainActivity.restaurantList.size(); ++i) {
                                if (MainActivity.restaurantList.get(i).getId() == filteredList.get(index).getId()) {
                                    index = i;
                                    break;
                                }
                            }

                            new MainActivity.RestaurantMenuTask(MainActivity.currentActivity, AppUtils.TargetType.Restaurant, index).execute();
                        } else {
                            Toast.makeText(context, context.getString(R.string.PleaseRetry), Toast.LENGTH_SHORT).show();
                            MainActivity.currentActivity.finish();
                        }
                    }

                    @Override
                    public void onSearchTextChanged(MaterialEditText searchView) {

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One more than the visible restaurants, for the header; with no filtered list, only
            // the header shows.
            if (filteredList != null)
                return filteredList.size() + 1;
            else
                return 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return searchViewType;
            } else {
                return itemViewType;
            }
        }
    }

    public static boolean getCanLoadMore(RestaurantListFragment rlv) {
        return rlv.canLoadMore;
    }

    /**
     * The static setters assign the flag on the given fragment and return the value just assigned.
     */
    public static boolean setCanLoadMore(RestaurantListFragment rlv, boolean value) {
        return rlv.canLoadMore = value;
    }

    public static boolean getHasCachedData(RestaurantListFragment rlv) {
        return rlv.hasCachedData;
    }

    public static boolean getResetting(RestaurantListFragment rlv) {
        return rlv.resetting;
    }

    public static boolean setResetting(RestaurantListFragment rlv, boolean value) {
        return rlv.resetting = value;
    }

    public static boolean getReloading(RestaurantListFragment rlv) {
        return rlv.reloading;
    }

    public static boolean setReloading(RestaurantListFragment rlv, boolean value) {
        return rlv.reloading = value;
    }

    /**
     * getValue gives Excellent 5, Good 4, Normal 3, Bad 2, Awful 1, and NotSet 0 through the
     * default case; RatingDialog stores these numbers as the star value it submits.
     */
    public enum RatingLevel {
        Excellent,
        Good,
        Normal,
        Bad,
        Awful,
        NotSet;

        public int getValue() {
            int val = 0;
            switch (this) {
                case Excellent:
                    val = 5;
                    break;
                case Good:
                    val = 4;
                    break;
                case Normal:
                    val = 3;
                    break;
                case Bad:
                    val = 2;
                    break;
                case Awful:
                    val = 1;
                    break;
                default:
                    break;
            }
            return val;
        }

    }

    /**
     * The constructor builds the dialog and shows it at once. Tapping one of the five faces resets
     * all icons to their plain drawables, highlights the tapped one and stores its value in
     * selectedRating. Submit writes the rating and comment into the RestaurantInfo and starts
     * SubmitRatingTask, which drives submitButton and dismisses the dialog.
     */
    public static class RatingDialog {
        public Dialog dialog;
        public AppCompatImageView awfulIcon;
        public AppCompatImageView badIcon;
        public AppCompatImageView normalIcon;
        public AppCompatImageView goodIcon;
        public AppCompatImageView excellentIcon;
        /**
         * 0 means no face has been tapped yet, which blocks submission.
         */
        public int selectedRating = 0;
        public View awfulView;
        public View badView;
        public View normalView;
        public View goodView;
        public View excellentView;
        public CircularProgressButton submitButton;

        public RatingDialog(final Context context, final RestaurantInfo restaurant) {
            dialog = new Dialog(context, R.style.DialogSlideAnimation);
            // Failures while styling the window are ignored, and the dialog is still built.
            try {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } catch (Exception e) {
            }
            // A window feature must be requested before the content is set, so this call precedes
            // setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_rating);

            submitButton = (CircularProgressButton) dialog.findViewById(R.id.submitCircularButton);
            // onPreExecute moves the button to progress 1 when a submit starts, and onPostExecute
            // sets 100 on success or -1 on error.
            submitButton.setIndeterminateProgressMode(true);

            TextView phoneView = (TextView) dialog.findViewById(R.id.phoneView);
            TextView addressView = (TextView) dialog.findViewById(R.id.dialogAddressView);

            // LoadRestaurantsTask stores the Rate's name_food in address and its name_rest in
            // city, so these views show those two values.
            addressView.setText(restaurant.getAddress());
            phoneView.setText(restaurant.getCity());

            awfulView = dialog.findViewById(R.id.awfulLayout);
            badView = dialog.findViewById(R.id.badLayout);
            normalView = dialog.findViewById(R.id.normalLayout);
            goodView = dialog.findViewById(R.id.goodLayout);
            excellentView = dialog.findViewById(R.id.excellentLayout);

            awfulIcon = (AppCompatImageView) dialog.findViewById(R.id.awfulIcon);
            badIcon = (AppCompatImageView) dialog.findViewById(R.id.badIcon);
            normalIcon = (AppCompatImageView) dialog.findViewById(R.id.normalIcon);
            goodIcon = (AppCompatImageView) dialog.findViewById(R.id.goodIcon);
            excellentIcon = (AppCompatImageView) dialog.findViewById(R.id.excellentIcon);

            awfulView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resetting all five icons first leaves only the tapped face highlighted.
                    clearSelection(RatingDialog.this);
                    awfulIcon.setImageResource(R.drawable.awful_circle);
                    selectedRating = 1;
                    selectedRating = RatingLevel.Awful.getValue();
                }
            });

            badView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearSelection(RatingDialog.this);
                    badIcon.setImageResource(R.drawable.bad_circle);
                    selectedRating = RatingLevel.Bad.getValue();
                }
            });

            normalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearSelection(RatingDialog.this);
                    normalIcon.setImageResource(R.drawable.normal_circle);
                    selectedRating = RatingLevel.Normal.getValue();
                }
            });

            goodView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearSelection(RatingDialog.this);
                    goodIcon.setImageResource(R.drawable.good_circle);
                    selectedRating = RatingLevel.Good.getValue();
                }
            });

            excellentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearSelection(RatingDialog.this);
                    excellentIcon.setImageResource(R.drawable.excellent_circle);
                    selectedRating = RatingLevel.Excellent.getValue();
                }
            });

            // Read only when submit is pressed, so the text present at that moment is sent.
            final MaterialEditText commentField = (MaterialEditText) dialog.findViewById(R.id.commentField);

            ServerConfig crypto = null;
            try {
                crypto = new ServerConfig();
                crypto.load();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                crypto.getImageUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }


            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Written before the check, so even a refused submit updates the
                    // RestaurantInfo. The comment text is kept in the logo field, which
                    // SubmitRatingTask sends as "comment".
                    restaurant.setRating(selectedRating);
                    restaurant.setLogo(commentField.getText().toString());

                    // Until a face is tapped, selectedRating is 0 and only the selectRate toast
                    // appears.
                    if (selectedRating > 0)
                        new SubmitRatingTask(view.getContext(), restaurant, RatingDialog.this).execute();
                    else
                        Toast.makeText(context, context.getString(R.string.selectRate), Toast.LENGTH_LONG).show();
                }
            });

            dialog.show();
        }

        /**
         * Static wrapper that the face listeners call; it only resets the icons.
         */
        public static void clearSelection(RatingDialog ratingDialog) {
            ratingDialog.resetIcons();
        }

        public static AppCompatImageView getAwfulIcon(RatingDialog ratingDialog) {
            return ratingDialog.awfulIcon;
        }

        public static AppCompatImageView getBadIcon(RatingDialog ratingDialog) {
            return ratingDialog.badIcon;
        }

        public static AppCompatImageView getNormalIcon(RatingDialog ratingDialog) {
            return ratingDialog.normalIcon;
        }

        public static AppCompatImageView getGoodIcon(RatingDialog ratingDialog) {
            return ratingDialog.goodIcon;
        }

        public static AppCompatImageView getExcellentIcon(RatingDialog ratingDialog) {
            return ratingDialog.excellentIcon;
        }

        /**
         * Puts back the unselected drawable on each of the five faces.
         */
        public final void resetIcons() {
            awfulIcon.setImageResource(R.drawable.awful);
            badIcon.setImageResource(R.drawable.bad);
            normalIcon.setImageResource(R.drawable.normal);
            goodIcon.setImageResource(R.drawable.good);
            excellentIcon.setImageResource(R.drawable.excellent);
        }
    }

    /**
     * Static, so it holds only the context and dialog passed in, not the fragment. doInBackground
     * returns "#1" for Status 1, "0" for Status 0, "#2" when the HTTP message is not OK, "#5" for
     * unparseable JSON, "#3" for any other exception including a non-success HTTP code, and ""
     * when Status is missing or holds another number.
     */
    @SuppressLint("StaticFieldLeak")
    public static class SubmitRatingTask extends AsyncTask<Integer, Void, String> {
        public ServerConfig crypto = null;
        public RestaurantInfo rateInfo;
        public Context context;
        public SharedPreferences settings;
        public RatingDialog dialog;
        public Request request;
        public OkHttpClient client;

        /**
         * ServerConfig is loaded here on the calling thread. If that fails, crypto stays null, the
         * decrypt calls give empty strings, and the empty base URL makes the request end with
         * "#3".
         */
        public SubmitRatingTask(Context context, RestaurantInfo rateInfo, RatingDialog dialog) {
            this.rateInfo = rateInfo;
            settings = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
            this.context = context;
            this.dialog = dialog;
            try {
                crypto = new ServerConfig();
                crypto.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(String result) {
            // isAttachedToWindow exists from KitKat on, so older versions short-circuit into the
            // first branch. Both branches handle results the same way; the first, taken for a
            // missing or detached button, wraps them in a catch that swallows any exception.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                    || dialog.submitButton == null || !dialog.submitButton.isAttachedToWindow()) {
                try {
                    if (result.equals("#2")
                            || result.equals("#3")
                            || result.equals("#4")
                            || result.equals("#5")) {
                        dialog.submitButton.setProgress(-1); // error
                    } else if (result.equals("#1")) {
                        // The dialog closes 500 ms after the success state is set, so that state
                        // is visible briefly.
                        dialog.submitButton.setProgress(100); // success
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                dialog.dialog.dismiss();
                            }
                        }, 500L);
                    } else if (result.equals("0")) {
                        // Status 0 shows this fixed message, marks the button as an error, and
                        // also closes the dialog after 500 ms.
                        Toast.makeText(context, "\u0634\u0645\u0627 \u0642\u0628\u0644\u0627 \u0646\u0638\u0631 \u062e\u0648\u062f \u0631\u0627 \u062b\u0628\u062a \u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f.", Toast.LENGTH_LONG).show();
                        dialog.submitButton.setProgress(-1); // error
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                dialog.dialog.dismiss();
                            }
                        }, 500L);
                    } else {
                        // Any other code, including "" from a missing or unknown Status, marks an
                        // error but keeps the dialog open, so the user can submit again.
                        dialog.submitButton.setProgress(-1); // error
                    }
                } catch (Exception e) {
                }
            } else {

                // Same handling as the branch above, without the exception guard.
                if (result.equals("#2")
                        || result.equals("#3")
                        || result.equals("#4")
                        || result.equals("#5")) {
                    dialog.submitButton.setProgress(-1); // error
                } else if (result.equals("#1")) {
                    dialog.submitButton.setProgress(100); // success
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dialog.dialog.dismiss();
                        }
                    }, 500L);
                } else if (result.equals("0")) {
                    Toast.makeText(context, "\u0634\u0645\u0627 \u0642\u0628\u0644\u0627 \u0646\u0638\u0631 \u062e\u0648\u062f \u0631\u0627 \u062b\u0628\u062a \u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f.", Toast.LENGTH_LONG).show();
                    dialog.submitButton.setProgress(-1); // error
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dialog.dialog.dismiss();
                        }
                    }, 500L);
                } else {
                    dialog.submitButton.setProgress(-1); // error
                }
            }
        }

        @Override
        public String doInBackground(Integer... urls) {
            // Stays "" when the reply has no Status or a status other than 0 or 1.
            String resp = "";

            String pass = "";
            try {
                // The stored password and the "timer" value both pass through crypto.decrypt; on
                // failure, empty strings are sent.
                pass = crypto.decrypt(settings.getString("password", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String id_user = "";
            try {
                id_user = crypto.decrypt(settings.getString("timer", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // star is the selected value from 1 to 5, comment comes from the logo field set in
            // RatingDialog, and order_id comes from count, which LoadRestaurantsTask fills from
            // the Rate object's id.
            RequestBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("Email", settings.getString("username", ""))
                    .addFormDataPart("Password", pass)
                    .addFormDataPart("Id_User", id_user)
                    .addFormDataPart("star", rateInfo.getRating() + "")
                    .addFormDataPart("comment", rateInfo.getLogo())
                    .addFormDataPart("order_id", rateInfo.getCount() + "")
                    .build();

            // Ten seconds each to connect and write, thirty to read; a timeout throws and becomes
            // "#3".
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // If the base URL cannot be read it stays empty, the URL becomes just "OrdersRate",
            // Request.Builder rejects it, and the result is "#3".
            String baseURL = "";
            try {
                baseURL = crypto.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // post(formBody) replaces the empty body that method() set, and FORCE_NETWORK
                // keeps OkHttp from answering from its cache.
                request = new Request.Builder()
                        .url(baseURL + "OrdersRate")
                        .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                        .post(formBody)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();

                Response response = client.newCall(request).execute();
                // A non-2xx code closes the response and throws, landing in the outer catch as
                // "#3".
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                // A successful code whose status message is not "OK" closes the response and gives
                // "#2".
                if (response.message().equalsIgnoreCase("OK")) {
                    String responseStr = response.body().string();

                    try {
                        JSONObject obj = new JSONObject(responseStr);
                        // Example: {"Status":{"status":1}} gives "#1", and {"Status":{"status":0}}
                        // gives "0".
                        if (!obj.isNull("Status")) {
                            JSONObject status = obj.getJSONObject("Status");
                            if (status.getInt("status") == 1)
                                resp = "#1";
                            else if (status.getInt("status") == 0)
                                resp = "0";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resp = "#5";
                    }
                } else {
                    response.close();
                    resp = "#2";
                }
            } catch (Exception e) {
                e.printStackTrace();
                resp = "#3";
            }

            return resp;
        }

        @Override
        public void onPreExecute() {

            // A retry after an error moves -1 to 0, and the next check then moves 0 to 1; a fresh
            // button goes from 0 to 1. Any other value is left as it is.
            if (dialog.submitButton.getProgress() == -1) {
                dialog.submitButton.setProgress(0);
            }
            if (dialog.submitButton.getProgress() == 0) {
                dialog.submitButton.setProgress(1);
            }
        }
    }

    /**
     * Inner class, so it reads the fragment's settings, type, arguments and adapter.
     * doInBackground returns "#0" when restaurants were parsed, "#1" when none were, "#4" for the
     * exact empty reply, "#2" when the HTTP message is not OK, and "#3" for any exception,
     * including a non-success code or a bad number in a restaurant.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadRestaurantsTask extends AsyncTask<Integer, Void, String> {
        public ServerConfig crypto = null;
        public OkHttpClient client;
        /**
         * Filled off the UI thread and appended to the adapter in onPostExecute; each page request
         * gets its own task and so its own list.
         */
        public ArrayList<RestaurantModel> restaurants = new ArrayList<>();
        public RestaurantInfo rateInfo;
        public Request request;

        @Override
        public String doInBackground(Integer... pages) {
            String resp = "";

            // Written on the background thread; onPostExecute reads it to compute nextPage.
            currentPage = pages[0];

            String pass = "";
            try {
                // Same decrypt of the password and the "timer" value as in SubmitRatingTask; on
                // failure, empty strings go into the form.
                pass = crypto.decrypt(settings.getString("password", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String id_user = "";
            try {
                id_user = crypto.decrypt(settings.getString("timer", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            String cid = settings.getString("city_id", "1");
            String food = settings.getString("Food", "");

            String SCityId = settings.getString("city_id", "");
            String areaId = settings.getString("area_id", "");
            String SEmail = settings.getString("username", "");

            // City_Id defaults to "1" and Id_Location to "0" when unset. Type_Rest is the code that
            // Home passed ("0" for all), or the type's code when none was passed.
            RequestBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("City_Id", settings.getString("city_id", "1"))
                    .addFormDataPart("Id_Location", settings.getString("area_id", "0"))
                    .addFormDataPart("Page", currentPage + "")
                    .addFormDataPart("Email", settings.getString("username", ""))
                    .addFormDataPart("Password", pass)
                    .addFormDataPart("Type_Rest", getArguments().getString("type", type.getCode()))
                    .addFormDataPart("Id_User", id_user)
                    .addFormDataPart("Food", settings.getString("Food", ""))
                    .build();

            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            String baseURL = "";
            try {
                baseURL = crypto.getBaseUrl();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                request = new Request.Builder()
                        .url(baseURL + "GetRestaurant")
                        .method("POST", RequestBody.create(SplashScreen.textPlainType, new byte[0]))
                        .post(formBody)
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();

                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                if (response.message().equalsIgnoreCase("OK")) {
                    String responseStr = response.body().string();

                    // Only this exact text counts as the empty reply. The same content with other
                    // spacing is parsed, yields no restaurants and gives "#1".
                    if(responseStr.contentEquals("{\"GetAllRests\":[]}")){
                        resp = "#4";
                        return resp;
                    }

                    Date now = new Date();

                    try {
                        JSONObject obj = new JSONObject(responseStr);
                        // The Rate object becomes the RestaurantInfo for the rating dialog: logo
                        // goes to phone, id to count (later sent as order_id), family to code,
                        // name_food to address and name_rest to city.
                        if (obj.has("Rate") && !obj.isNull("Rate")) {

                            if (!obj.getJSONObject("Rate").equals(null)) {
                                JSONObject rate = obj.getJSONObject("Rate");
                                rateInfo = new RestaurantInfo();
                                rateInfo.setPhone(rate.getString("logo"));
                                rateInfo.setCount(rate.getInt("id"));
                                rateInfo.setName(rate.getString("name"));
                                rateInfo.setCode(rate.getString("family"));
                                rateInfo.setAddress(rate.getString("name_food"));
                                rateInfo.setCity(rate.getString("name_rest"));

                                ArrayList<CommentItem> ci_list = new ArrayList<>();
                                // Children that form a JSON array become CommentItems; an entry
                                // whose status is null is still added, with its fields unset.
                                if (rate.has("children") && !rate.isNull("children") && rate.get("children") instanceof JSONArray) {
                                    final JSONArray ci_jsonArr = rate.getJSONArray("children");
                                    for (int i = 0; i < ci_jsonArr.length(); ++i) {
                                        CommentItem ci = new CommentItem();
                                        JSONObject comment = ci_jsonArr.getJSONObject(i);
                                        if (!comment.isNull("status")) {
                                            ci.setStatus(comment.get("status").toString());
                                            ci.setText(comment.get("text_comment").toString());
                                        }
                                        ci_list.add(ci);
                                    }
                                }
                                rateInfo.setItems(ci_list);
                            }
                        }
                        // GetAllRests must exist. If it is missing, the JSONException below is
                        // caught and, with no restaurants parsed, the result is "#1"; a
                        // JSONException from a later field keeps the restaurants parsed before it.
                        JSONArray jsonArr = obj.getJSONArray("GetAllRests");

                        for (int i = 0; i < jsonArr.length(); ++i) {
                            RestaurantModel restaurant = new RestaurantModel();
                            JSONObject rest = jsonArr.getJSONObject(i);
                            // parseInt and parseFloat failures are not JSONExceptions. They reach
                            // the outer catch and give "#3", but onPostExecute still appends the
                            // restaurants parsed before the bad one.
                            restaurant.setId(Integer.parseInt(rest.get("id").toString()));
                            restaurant.setValue(Float.parseFloat(rest.get("value_analyz").toString()));

                            restaurant.setName(rest.get("name_rest").toString());
                            restaurant.setAddress(rest.get("address_rest").toString());
                            restaurant.setCountRate(rest.get("count_rate").toString());
                            // Each time is today's date with hours and minutes taken from "HH:mm",
                            // so "11:30" becomes 11:30 on the day of parsing and keeps the current
                            // seconds. Any further part after another colon is ignored.
                            Date startAm = new Date();
                            String[] startAmStr = rest.get("clock_start_am").toString().split(":");
                            startAm.setHours(Integer.parseInt(startAmStr[0]));
                            startAm.setMinutes(Integer.parseInt(startAmStr[1]));
                            restaurant.setActive(AppUtils.toBoolean(rest.get("active").toString()));
                            restaurant.setStartAm(startAm);

                            // Exactly "0" means no value and leaves the field null, which selects
                            // the single-span check in onBindViewHolder.
                            if (!rest.get("clock_end_am").toString().equals("0")) {
                                Date endAm = new Date();
                                String[] endAmStr = rest.get("clock_end_am").toString().split(":");
                                endAm.setHours(Integer.parseInt(endAmStr[0]));
                                endAm.setMinutes(Integer.parseInt(endAmStr[1]));
                                restaurant.setEndAm(endAm);
                            }

                            if (!rest.get("clock_start_pm").toString().equals("0")) {
                                Date startPm = new Date();
                                String[] startPmStr = rest.get("clock_start_pm").toString().split(":");
                                startPm.setHours(Integer.parseInt(startPmStr[0]));
                                startPm.setMinutes(Integer.parseInt(startPmStr[1]));
                                restaurant.setStartPm(startPm);
                            }

                            Date endPm = new Date();
                            String[] endPmStr = rest.get("clock_end_pm").toString().split(":");
                            endPm.setHours(Integer.parseInt(endPmStr[0]));
                            endPm.setMinutes(Integer.parseInt(endPmStr[1]));
                            restaurant.setEndPm(endPm);

                            // A location is set only when both coordinates are present and
                            // non-null; LatLng takes latitude first.
                            if (rest.has("longitude")
                                    && !rest.isNull("longitude")
                                    && rest.has("latitude")
                                    && !rest.isNull("latitude")) {
                                double longitude = Double.parseDouble(rest.get("longitude").toString());
                                double latitude = Double.parseDouble(rest.get("latitude").toString());
                                restaurant.setLocation(new LatLng(latitude, longitude));
                            }

                            // These delivery fields and min_buy must parse as integers; a value
                            // such as "5.5" throws NumberFormatException and ends parsing with
                            // "#3".
                            restaurant.setDeliveryPrice(Integer.parseInt(rest.get("price_delivery").toString()));
                            restaurant.setMaxDeliveryPrice(Integer.parseInt(rest.get("price_delivery_max").toString()));
                            restaurant.setLunchDeliveryTime(Integer.parseInt(rest.get("time_delivery_lunch").toString()));
                            restaurant.setDinnerDeliveryTime(Integer.parseInt(rest.get("time_delivery_dinner").toString()));

                            restaurant.setMinBuy(Integer.parseInt(rest.get("min_buy").toString()));
                            restaurant.setLogo(rest.get("logo").toString());
                            restaurant.setImageType(rest.get("image_type_app").toString());

                            // Under org.json a JSON null equals null, so a null darsad becomes a
                            // discount of 0; a missing key throws JSONException instead.
                            if (rest.get("darsad").equals(null)) {
                                restaurant.setDiscount(0);
                            } else {
                                restaurant.setDiscount(Integer.parseInt(rest.get("darsad").toString()));
                            }
                            // Dates arrive as year-month-day split on "-". The month is lowered by
                            // one because GregorianCalendar counts months from 0, so a month part
                            // of "03" becomes 2, and the time is local midnight. A null date
                            // leaves the field null, which hides the discount badge.
                            if (!rest.get("start_date").equals(null)) {
                                String[] startDateStr = rest.get("start_date").toString().split("-");
                                Date startDate = new GregorianCalendar(Integer.parseInt(startDateStr[0]), Integer.parseInt(startDateStr[1]) - 1, Integer.parseInt(startDateStr[2])).getTime();
                                restaurant.setStartDate(startDate);
                            }

                            if (!rest.get("end_date").equals(null)) {
                                String[] endDateStr = rest.get("end_date").toString().split("-");
                                Date endDate = new GregorianCalendar(Integer.parseInt(endDateStr[0]), Integer.parseInt(endDateStr[1]) - 1, Integer.parseInt(endDateStr[2])).getTime();
                                restaurant.setEndDate(endDate);
                            }

                            restaurant.setTypeName(rest.get("name_type_rest").toString());
                            restaurants.add(restaurant);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // "#0" lets paging continue, while "#1" makes onPostExecute stop it.
                    if (restaurants.size() != 0)
                        resp = "#0";
                    else
                        resp = "#1";
                } else {
                    response.close();
                    resp = "#2";
                }
            } catch (Exception e) {
                e.printStackTrace();
                resp = "#3";
            }

            return resp;
        }

        /**
         * Runs on the UI thread. Each result appends what was parsed, hides the shimmer if
         * onRefresh showed it, and marks the activity's pendingFlag.
         */
        @Override
        public void onPostExecute(String result) {

            // isAttachedToWindow exists from KitKat on. For older versions, or a missing or
            // detached list view, the same handling runs inside a catch that swallows any
            // exception.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                    || pullToLoadView == null || !pullToLoadView.isAttachedToWindow()) {
                try {
                    // The rating dialog is created at most once per fragment, from the first page
                    // whose reply carried a Rate object.
                    if (firstLoad && rateInfo != null) {
                        ratingDialog = new RatingDialog(getContext(), rateInfo);
                        firstLoad = false;
                    }

                    // resetting is set by onRefresh when it cleared the list. It is reset here
                    // after hideShimmerAdapter(), whatever the result.
                    if (getResetting(RestaurantListFragment.this)) {
                        pullToLoadView.getRecyclerView().hideShimmerAdapter();
                        setResetting(RestaurantListFragment.this, false);
                    }

                    // Errors show the error Snackbar, still append any restaurants parsed before a
                    // "#3" failure, and stop further paging until the next refresh.
                    if (result.equals("#1") || result.equals("#2") || result.equals("#3") || result.equals("#5")) {
                        Snackbar.make(MainActivity.currentActivity.findViewById(android.R.id.content),
                                        getString(R.string.cloudFlareError), Snackbar.LENGTH_LONG)
                                .show();
                        adapter.addItems(restaurants);
                        setCanLoadMore(RestaurantListFragment.this, false);
                        pullToLoadView.setComplete();
                    } else if (result.equals("#4")) {
                        // The empty reply appends nothing and stops paging without a message.
                        adapter.addItems(restaurants);
                        setCanLoadMore(RestaurantListFragment.this, false);
                        pullToLoadView.setComplete();
                        //when return empty object {"GetAllRests":[]}

                    } else if (result.equals("#0")) {
                        // Only a page with restaurants advances nextPage; for example, page 2 sets
                        // nextPage to 3.
                        adapter.addItems(restaurants);
                        pullToLoadView.setComplete();
                        setReloading(RestaurantListFragment.this, false);
                        nextPage = currentPage + 1;

                        // While SplashScreen.menuPath is non-empty, every page with restaurants
                        // starts a MenuFetchTask for it.
                        if (!SplashScreen.menuPath.equals(""))
                            new MainActivity.MenuFetchTask(getActivity(), AppUtils.TargetType.ClickURL, SplashScreen.menuPath).execute();
                    }

                    // Set after every result while the fragment is attached to an activity.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).pendingFlag = true;
                    }
                } catch (Exception e) {
                }
            } else {
                // Same handling as the guarded branch above, for a list view attached on KitKat or
                // later, without the catch-all.
                if (firstLoad && rateInfo != null) {
                    ratingDialog = new RatingDialog(getContext(), rateInfo);
                    firstLoad = false;
                }

                if (getResetting(RestaurantListFragment.this)) {
                    pullToLoadView.getRecyclerView().hideShimmerAdapter();
                    setResetting(RestaurantListFragment.this, false);
                }

                if (result.equals("#1") || result.equals("#2") || result.equals("#3") || result.equals("#5")) {
                    Snackbar.make(MainActivity.currentActivity.findViewById(android.R.id.content),
                                    getString(R.string.cloudFlareError), Snackbar.LENGTH_LONG)
                            .show();
                    adapter.addItems(restaurants);
                    setCanLoadMore(RestaurantListFragment.this, false);
                    pullToLoadView.setComplete();
                } else if (result.equals("#4")) {
                    adapter.addItems(restaurants);
                    setCanLoadMore(RestaurantListFragment.this, false);
                    pullToLoadView.setComplete();
                    //when return empty object {"GetAllRests":[]}
                } else if (result.equals("#0")) {
                    adapter.addItems(restaurants);
                    pullToLoadView.setComplete();
                    setReloading(RestaurantListFragment.this, false);
                    nextPage = currentPage + 1;

                    if (!SplashScreen.menuPath.equals(""))
                        new MainActivity.MenuFetchTask(getActivity(), AppUtils.TargetType.ClickURL, SplashScreen.menuPath).execute();
                }

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).pendingFlag = true;
                }
            }
        }

        /**
         * Runs on the UI thread before doInBackground, which needs crypto. If loading fails,
         * crypto stays null, the decrypts give empty strings, the base URL is empty, and the load
         * ends with "#3".
         */
        @Override
        public void onPreExecute() {
            try {
                crypto = new ServerConfig();
                crypto.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
