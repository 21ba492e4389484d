/*
 * Shows a restaurant's details from the RestaurantModel passed in the fragment arguments. onCreate
 * reads the model, and onCreateView turns its fields into a list of DetailRow title/value pairs
 * shown in a RecyclerView through DetailRowAdapter. If the model has working hours, a heading row
 * is added and a grid of per-day shifts is shown. The inner WorkingHoursAdapter reads the
 * fragment's workingHours field, so that field must be set before the adapter is built.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import ir.evlerix.rest.zytoon.R;

import java.util.ArrayList;
import java.util.Date;

public class RestaurantDetailFragment extends BaseFragment {

    public RestaurantModel restaurant;
    public ArrayList<WorkingHour> workingHours;

    public GridView workingHoursGrid;

    public LinearLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The model is read under the "restaurant" key; onCreateView relies on it having been
            // set here.
            restaurant = (RestaurantModel) getArguments().getSerializable("restaurant");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restaurant_detail, container, false);

        Date dateObj = new Date();

        // Formats the price range used by the delivery row. When both values are 0 it stays empty.
        // When they are equal and non-zero it holds a single amount, e.g. 5000/5000 gives "5000
        // <unit>". Otherwise it holds a range, e.g. 3000/7000 gives "3000 <to> 7000 <unit>". The
        // else belongs to the inner if.
        String capacityStr = "";
        if (!(restaurant.getMinCapacity() == 0 && restaurant.getMaxCapacity() == 0))
            if (restaurant.getMinCapacity() == restaurant.getMaxCapacity() && restaurant.getMaxCapacity() != 0)
                capacityStr = restaurant.getMinCapacity() + " " + getString(R.string.unit_toman);
            else
                capacityStr = restaurant.getMinCapacity() + " " + getString(R.string.range_to) + " " + restaurant.getMaxCapacity() + " " + getString(R.string.unit_toman);
        ArrayList<DetailRow> details = new ArrayList<>();
        DetailRow workDaysDetail;
        // Delivery time is shown as one number of minutes when the min and max days are equal, and
        // as a min-to-max range otherwise.
        if (restaurant.getMaxDays() == restaurant.getMinDays()) {
            workDaysDetail = new DetailRow();
            workDaysDetail.setTitle(getString(R.string.delivery_time_title) + ":   ");
            workDaysDetail.setValue(restaurant.getMaxDays() + " " + getString(R.string.minutes));
        } else {
            workDaysDetail = new DetailRow();
            workDaysDetail.setTitle(getString(R.string.delivery_time_title) + ":   ");
            workDaysDetail.setValue(restaurant.getMinDays() + " " + getString(R.string.range_to) + " " + restaurant.getMaxDays() + " " + getString(R.string.minutes));
        }
        details.add(workDaysDetail);

        // Each optional row, such as type or menu, is added only when its value is non-null.
        if (restaurant.getType() != null) {
            workDaysDetail = new DetailRow();
            workDaysDetail.setTitle("نوع رستوران" + ":   ");
            workDaysDetail.setValue(restaurant.getType());
            details.add(workDaysDetail);
        }

        DetailRow deliveryPriceDetail;
        // A value of -1 for both fields selects the no-delivery text and 0 for both selects the
        // free-delivery text. Any other pair uses capacityStr. This is why the -1/-1 range that
        // capacityStr would hold is never shown.
        if (restaurant.getMinCapacity() == -1 && restaurant.getMaxCapacity() == -1) {
            deliveryPriceDetail = new DetailRow();
            deliveryPriceDetail.setTitle(getString(R.string.delivery_price_title) + ":   ");
            deliveryPriceDetail.setValue(getString(R.string.no_delivery_service));
            details.add(deliveryPriceDetail);
        } else if (restaurant.getMinCapacity() == 0 && restaurant.getMaxCapacity() == 0) {
            deliveryPriceDetail = new DetailRow();
            deliveryPriceDetail.setTitle(getString(R.string.delivery_price_title) + ":   ");
            deliveryPriceDetail.setValue(getString(R.string.free_delivery));
            details.add(deliveryPriceDetail);
        } else {
            deliveryPriceDetail = new DetailRow();
            deliveryPriceDetail.setTitle(getString(R.string.delivery_price_title) + ":   ");
            deliveryPriceDetail.setValue(capacityStr);
            details.add(deliveryPriceDetail);
        }

        DetailRow detailRow;
        // The minimum-purchase row shows the capacity amount when it is non-zero. When it is 0,
        // the row falls back to the min-to-max range of the same two values used for delivery
        // price.
        if (restaurant.getCapacity() != 0) {
            detailRow = new DetailRow();
            detailRow.setTitle(getString(R.string.min_buy_title) + ":   ");
            detailRow.setValue(restaurant.getCapacity() + " " + getString(R.string.unit_toman));
        } else {
            detailRow = new DetailRow();
            detailRow.setTitle(getString(R.string.min_buy_title) + ":   ");
            detailRow.setValue(restaurant.getMinCapacity() + " " + getString(R.string.range_to) + " " + restaurant.getMaxCapacity() + " " + getString(R.string.unit_toman));
        }
        details.add(detailRow);


        if (restaurant.getMenu() != null) {
            detailRow = new DetailRow();
            detailRow.setTitle(getString(R.string.menu_title) + ":   ");
            detailRow.setValue(restaurant.getMenu());
            details.add(detailRow);
        }
        
        // Any exception here, including a null working-hours list, is printed and only skips the
        // heading row and the grid. The rows built above are still shown.
        try {

            workingHours = restaurant.getWorkingHours();
            if (workingHours.size() > 0) {


                // The heading row has an empty value because the hours themselves are shown in the
                // grid below the list.
                detailRow = new DetailRow();
                detailRow.setTitle("ساعات کاری رستوران" + ": :   ");
                detailRow.setValue("");
                details.add(detailRow);

                // The grid is made visible only when at least one working-hour entry exists.
                workingHoursGrid = view.findViewById(R.id.gvWorkingHours);
                workingHoursGrid.setVisibility(View.VISIBLE);
                WorkingHoursAdapter workingHoursAdapter = new WorkingHoursAdapter(getContext());
                workingHoursGrid.setAdapter(workingHoursAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        RecyclerView restaurantDetailLV = view.findViewById(R.id.lvRestaurantDetail);
        restaurantDetailLV.setBackgroundResource(R.drawable.detail_list_background);
        FrameLayout frameForPadding = view.findViewById(R.id.frameForPadding);
        int padding = (int) getResources().getDimension(R.dimen.detail_padding);
        frameForPadding.setPadding(padding, padding, padding, padding);

        layoutManager =
                new LinearLayoutManager(getContext());
        restaurantDetailLV.setLayoutManager(layoutManager);
        // The adapter is given the finished row list together with the model.
        restaurantDetailLV.setAdapter(new DetailRowAdapter(details, restaurant));

        return view;
    }

    /**
     * Backed by the fragment's workingHours list. getView inflates a fresh row on every call
     * instead of reusing convertView.
     */
    public class WorkingHoursAdapter extends ArrayAdapter<WorkingHour> {
        public WorkingHoursAdapter(Context context) {
            super(context, R.layout.working_hour_item, workingHours);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View rowView = inflater.inflate(R.layout.working_hour_item, parent, false);
            TextView dayTv = rowView.findViewById(R.id.tvDay);
            TextView timeOne = rowView.findViewById(R.id.tvFirstShift);
            TextView timeTwo = rowView.findViewById(R.id.tvSecondShift);

            // A shift shows a fixed closed label when its start or end is "00:00" or blank.
            // Otherwise it shows the start and end times joined by a fixed separator. The second
            // shift below follows the same rule.
            if (workingHours.get(position).getFirstShiftStart().equals("00:00") ||
                    workingHours.get(position).getFirstShiftEnd().equals("00:00") ||
                    workingHours.get(position).getFirstShiftStart().trim().equals("") ||
                    workingHours.get(position).getFirstShiftEnd().trim().equals("")) {
                timeOne.setText("تعطیل");
            } else {
                timeOne.setText(workingHours.get(position).getFirstShiftStart() + " تا " + workingHours.get(position).getFirstShiftEnd());
            }

            if (workingHours.get(position).getSecondShiftStart().equals("00:00") ||
                    workingHours.get(position).getSecondShiftEnd().equals("00:00") ||
                    workingHours.get(position).getSecondShiftStart().trim().equals("") ||
                    workingHours.get(position).getSecondShiftEnd().trim().equals("")) {
                timeTwo.setText("تعطیل");
            } else {
                timeTwo.setText(workingHours.get(position).getSecondShiftStart() + " تا " + workingHours.get(position).getSecondShiftEnd());
            }

            // Day numbers 1 to 7 map to fixed day labels. Any other value leaves the day text as
            // inflated.
            switch (workingHours.get(position).getDayOfWeek()) {
                case 1:
                    dayTv.setText("شنبه");
                    break;
                case 2:
                    dayTv.setText("یکشنبه");
                    break;
                case 3:
                    dayTv.setText("دوشنبه");
                    break;
                case 4:
                    dayTv.setText("سه شنبه");
                    break;
                case 5:
                    dayTv.setText("چهارشنبه");
                    break;
                case 6:
                    dayTv.setText("پنجشنبه");
                    break;
                case 7:
                    dayTv.setText("جمعه");
                    break;
            }
            return rowView;
        }

    }

}
