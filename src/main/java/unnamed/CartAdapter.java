/*
 * Shows each item of a MenuGroup as one row in a RecyclerView list: title, optional description,
 * list or discounted price, image, quantity controls and a range-based badge. onBindViewHolder
 * draws rows from the model. The listener created in onCreateViewHolder handles add, plus, minus
 * and image taps. Each tap writes to CartDatabase, updates the item's count in place, and edits
 * the static cart views of FlexSpaceImageImi24. The running cart total exists only as the text of
 * FlexSpaceImageImi24.cartCountView. Each handler parses that text, adjusts it and writes it back,
 * so every handler depends on that text holding a number.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import ir.evlerix.rest.zytoon.R;
import ir.evlerix.rest.zytoon.activity.FlexSpaceImageImi24;
import ir.evlerix.rest.zytoon.activity.FullScreenImageViewActivity;

/**
 * Each adapter position indexes cart.getItems(), both when binding and in the listener callbacks.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    /**
     * The listener sets each item's count on this model directly, so a later rebind of a row shows
     * the count it left.
     */
    public MenuGroup cart;
    public Context context;
    /**
     * Chooses the order methods of CartDatabase (addOrder, updateOrder, removeOtherOrders) when
     * true and the cart methods otherwise; it must be non-null because each if(online) unboxes it.
     */
    public Boolean online;
    /**
     * Every image path is prefixed with this value; it stays null when the configuration cannot be
     * read.
     */
    public String imageBaseUrl;

    /**
     * Created once in the constructor and shared by every row's listener.
     */
    public CartDatabase cartDatabase;

    /**
     * Implementations change the views passed to them directly: the counter text, the add icon and
     * the counter layout. The position is the holder's adapter position.
     */
    public interface OnItemActionListener {
        void onIncrement(TextView text,int position);
        void onSelect(TextView text,ImageView img, LinearLayout layout,int position);
        void onDecrement(TextView text, ImageView img, LinearLayout layout, int position);
        void onImageClick(TextView text, int position);
    }

    public CartAdapter(Context context, MenuGroup cart,Boolean online) {
        this.online=online;
        this.cart = cart;
        this.context = context;
        cartDatabase=new CartDatabase(context);
        ServerConfig serverConfig=null;
        // A failed load is only logged, so the adapter is still built.
        try {
           serverConfig=new ServerConfig();
           serverConfig.load();
       } catch(Exception e){
           e.printStackTrace();
       }
        // Kept in its own try so that any exception while reading the URL is logged and
        // imageBaseUrl keeps its default null; this includes a null serverConfig when the first
        // try failed in the constructor.
        try{imageBaseUrl = serverConfig.getImageUrl();} catch(Exception e){ e.printStackTrace(); }

    }

    @Override
    public void onBindViewHolder(final CartViewHolder holder, final int position) {
        MenuItem2 currentItem = cart.getItems().get(position);
        // The list price is always written here; the discount branch writes it again and only
        // changes its strike-through flag.
        holder.oldPriceView.setText(AppUtils.formatNumber("" + currentItem.getPrice()));

        holder.titleView.setText(currentItem.getTitle());
        // The subtitle is hidden when the description is "", a single space, "\n" or "\r"; any
        // other text, even two spaces, is shown. The description must be non-null.
        if(!currentItem.getDescription().equals("") && !currentItem.getDescription().isEmpty() && currentItem.getDescription().length()!=0 && !currentItem.getDescription().equalsIgnoreCase(" ") && !currentItem.getDescription().equals("\n") && !currentItem.getDescription().equals("\r") )
        {
            holder.subtitleView.setText(currentItem.getDescription());
            holder.subtitleView.setVisibility(View.VISIBLE);

        }
        else{
            holder.subtitleView.setVisibility(View.GONE);
        }
        // When the discounted price equals the list price, only the plain price is shown, not struck
        // through, and the discount row is hidden.
        int discountedPrice = AppUtils.getDiscountedPrice(currentItem);
        // Recycled rows may still carry the strike-through flag from an earlier item, so it is
        // cleared here explicitly. For example, price 12000 with discounted price 9000 goes to the
        // else branch: 9000 appears in newCountView and 12000 is struck through.
        if (discountedPrice == currentItem.getPrice()) {
            holder.countLayout.setVisibility(View.GONE);
            holder.oldPriceView.setPaintFlags(holder.oldPriceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Show the discounted price and strike through the original one
            holder.countLayout.setVisibility(View.VISIBLE);
            holder.newCountView.setText(AppUtils.formatNumber(discountedPrice + ""));
            holder.oldPriceView.setText(AppUtils.formatNumber(currentItem.getPrice() + ""));
            holder.oldPriceView.setPaintFlags(holder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // A count of 0 shows the add icon. Otherwise the counter shows the count. onSelect and
        // onDecrement toggle these same two views when they change the count.
        if(currentItem.getCount()==0){
            holder.counterLayout.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.VISIBLE);}
        else{
            holder.counterLayout.setVisibility(View.VISIBLE);
            holder.addIcon.setVisibility(View.GONE);
            holder.countView.setText(currentItem.getCount()+"");
        }
        // Loads a square image of grid_item_image_size, center-cropped. onlyScaleDown keeps
        // smaller images from being enlarged. The placeholder drawable is used while loading and
        // on error.
        Picasso.get().load(imageBaseUrl+currentItem.getImage())
                .placeholder(R.drawable.no_image_available)
                .error(R.drawable.no_image_available)
                .resizeDimen(R.dimen.grid_item_image_size, R.dimen.grid_item_image_size)
                .centerCrop()
                .onlyScaleDown()
                .into(holder.imageView);
        try{
            // The badge logic runs only when all four range strings are non-empty. Otherwise the
            // badge and action button are both hidden, as in a newly inflated row.
            if((!cart.getItems().get(position).getRangeStart().equals("") && !cart.getItems().get(position).getRangeEnd().equals("") && !cart.getItems().get(position).getMainRangeStart().equals("") && !cart.getItems().get(position).getMainRangeEnd().equals(""))){
                Boolean tab = (PreferenceStore.isInRange(cart.getItems().get(position).getRangeStart(), cart.getItems().get(position).getRangeEnd()));
                Boolean tabMain = (PreferenceStore.isInRange(cart.getItems().get(position).getMainRangeStart(), cart.getItems().get(position).getMainRangeEnd()));
                // The badge replaces the action button when either range check passes
                if(tab||tabMain){
                    holder.badgeLayout.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);
                }else{
                    holder.badgeLayout.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.badgeLayout.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own listener, but all listeners share the adapter's cart,
        // cartDatabase and online flag.
        return new CartViewHolder(LayoutInflater.from(context).inflate(R.layout.shopping_cart_item, parent, false), new OnItemActionListener() {

            @Override
            public void onIncrement(TextView text,int position) {
                // The displayed total is reduced to its digits and parsed; a text with no digits
                // would make parseInt throw.
                int total = Integer.parseInt(AppUtils.stripNonDigits(FlexSpaceImageImi24.cartCountView.getText().toString()));
                total += AppUtils.getDiscountedPrice(cart.getItems().get(position));
                // The new quantity comes from the row's counter text, not from the model.
                int number = Integer.parseInt(text.getText().toString()) + 1;
                Boolean saved;
                if(online){
                    saved=cartDatabase.updateOrder(cart.getItems().get(position).getId(),number);
                }else{
                    saved=cartDatabase.updateCart(cart.getItems().get(position).getId(),number);
                }

                // When the database write fails, neither the model nor any view changes.
                if (saved) {
                        text.setText(number + "");
                        if(online){
                        cart.getItems().get(position).setCount(number);}
                        else{
                            cart.getItems().get(position).setCount(number);
                        }
                    FlexSpaceImageImi24.cartCountView.setText(AppUtils.formatNumber(String.valueOf(total)));
                }

            }

            @Override
            public void onSelect(TextView text, ImageView img, LinearLayout layout,int position) {
                // A visible add icon means the item's count is 0, so this tap adds the first unit;
                // otherwise the tap counts as a plus.
                if (img.getVisibility() == View.VISIBLE) {
                    int total = 0;
                    Boolean saved;
                    if(online) {
                        saved=cartDatabase.addOrder(cart.getItems().get(position));
                    }
                    else {
                        saved=cartDatabase.addToCart(cart, position);}

                    if (saved) {
                        // After each successful add, the database is called with this group's
                        // restaurant id.
                        if(online)
                            cartDatabase.removeOtherOrders(cart.getRestaurantId());
                        else
                            cartDatabase.removeOtherRestaurants(cart.getRestaurantId());

                        // When the cart bar is hidden, the parsed value is discarded below and the
                        // total restarts from 0, so old text is not added to.
                        total = Integer.parseInt(AppUtils.stripNonDigits(FlexSpaceImageImi24.cartCountView.getText().toString()));

                        // First item in the cart: show the cart bar and start the total from zero
                        if (FlexSpaceImageImi24.cartBar.getVisibility() != View.VISIBLE) {
                            FlexSpaceImageImi24.cartBar.setVisibility(View.VISIBLE);
                            // Bottom padding the height of the bar keeps the panel clear of it;
                            // onDecrement sets the padding back to 0 when it hides the bar.
                            FlexSpaceImageImi24.bottomPanel.setPadding( 0, 0, 0, FlexSpaceImageImi24.bottomBarHeight);

                            total = 0;
                        }

                        if(online){
                        cart.getItems().get(position).setCount(1);}
                        else {
                            cart.getItems().get(position).setCount(1);
                        }

                        img.setVisibility(View.GONE);
                        layout.setVisibility(View.VISIBLE);
                        text.setText("1");
                        // For example, with the bar hidden and a discounted price of 9000, the
                        // total becomes 0 + 9000 and is shown formatted.
                        total += AppUtils.getDiscountedPrice(cart.getItems().get(position));
                        FlexSpaceImageImi24.cartCountView.setText(AppUtils.formatNumber(String.valueOf(total)));
                    }




                } else {
                    onIncrement(text,position);
                }
            }

            @Override
            public void onDecrement(TextView text, ImageView img, LinearLayout layout,int position) {

                // The lowered total is worked out before any write and is used both to choose the
                // branch and as the new text.
                int total = Integer.parseInt(AppUtils.stripNonDigits(FlexSpaceImageImi24.cartCountView.getText().toString()));
                total -= AppUtils.getDiscountedPrice(cart.getItems().get(position));

                Boolean saved;
                // Cart is empty now: clear it and hide the cart bar
                if (total <= 1) {
                    if(online) {
                        cartDatabase.removeOtherOrders(0);
                    }
                    else{
                        cartDatabase.removeOtherRestaurants(0);
                    }
                    FlexSpaceImageImi24.cartCountView.setText("0");
                    FlexSpaceImageImi24.cartBar.setVisibility(View.GONE);
                    FlexSpaceImageImi24.bottomPanel.setPadding(0, 0, 0,0);
                    img.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.GONE);
                    cart.getItems().get(position).setCount(0);
                    text.setText("0");
                } else {
                    // The new count is the row's counter text minus one.
                    int number = Integer.parseInt(text.getText().toString()) - 1;

                    if(online) {
                        saved = cartDatabase.updateOrder(cart.getItems().get(position).getId(), number);
                    }
                    else{
                        saved = cartDatabase.updateCart(cart.getItems().get(position).getId(), number);}
                    // The displayed total is lowered only when the update succeeds, like the count.
                    if (saved) {
                        // For example, a total of 21000, a price of 9000 and a count of 2 give
                        // total text 12000 and count 1.
                        FlexSpaceImageImi24.cartCountView.setText(AppUtils.formatNumber(String.valueOf(total)));
                        if (number > 0) {
                            if(online) {
                                cart.getItems().get(position).setCount(number);
                            }
                            else{
                                cart.getItems().get(position).setCount(number);}
                            // This gives the same value as number, because the counter text still
                            // holds the old count at this point.
                            text.setText((Integer.parseInt(text.getText().toString()) - 1) + "");
                        } else {
                            // The item's count reached 0 while other items keep the total above 1,
                            // so only this row goes back to the add icon and the cart bar stays.
                            img.setVisibility(View.VISIBLE);
                            layout.setVisibility(View.GONE);
                            if(online) {
                                cart.getItems().get(position).setCount(0);
                            }
                            else{
                                cart.getItems().get(position).setCount(0);
                            }
                            text.setText("0");}

                    }
                }
            }

            @Override
            public void onImageClick(TextView text, int position) {

                // Only items with an image path open the full-screen view. The raw path is sent as
                // the "url" extra, without imageBaseUrl.
                if(!cart.getItems().get(position).getImage().equals("")){
                    Intent intent = new Intent(getContext(CartAdapter.this), FullScreenImageViewActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("url", (cart.getItems().get(position).getImage()));
                    intent.putExtras(extras);
                    getContext(CartAdapter.this).startActivity(intent);}
            }
        });
    }

    @Override
    public int getItemCount() {
        return cart.getItems().size();
    }

    /**
     * Returns the context stored by the constructor; onImageClick uses it to build and start the
     * intent.
     */
    public static Context getContext(CartAdapter cartAdapter)
    {
        return cartAdapter.context;
    }

    /**
     * Looks up the views of shopping_cart_item once and connects four click targets to the
     * listener, passing the current getAdapterPosition().
     */
    public class CartViewHolder extends RecyclerView.ViewHolder {

        public OnItemActionListener listener;
        public LinearLayout addLayout, counterLayout, countLayout,badgeLayout;
        public RoundedImageView imageView;
        public Button actionButton;
        public ImageView minusButton, addIcon, plusButton;
        public RecyclerView nestedList;
        public TextView oldPriceView, newCountView, titleView, countView,subtitleView;

        public CartViewHolder(View v, OnItemActionListener listener) {
            super(v);
            this.listener = listener;
            countLayout = (LinearLayout) v.findViewById(R.id.count_wrapper);
            newCountView = (TextView) v.findViewById(R.id.new_count);
            nestedList = (RecyclerView) v.findViewById(R.id.simpleExpandableListView);
            titleView = (TextView) v.findViewById(R.id.title);
            subtitleView = (TextView) v.findViewById(R.id.sub_title);
            oldPriceView = (TextView) v.findViewById(R.id.old_count);
            addLayout = (LinearLayout) v.findViewById(R.id.add_wrapper);
            countView = (TextView) v.findViewById(R.id.text_view_counter);
            imageView = (RoundedImageView) v.findViewById(R.id.row_image);
            minusButton = (ImageView) v.findViewById(R.id.button_counter_minus);
            plusButton = (ImageView) v.findViewById(R.id.button_counter_plus);
            addIcon = (ImageView) v.findViewById(R.id.add);
            counterLayout = (LinearLayout) v.findViewById(R.id.counter_wrapper);
            actionButton = (Button) v.findViewById(R.id.action_button);
            badgeLayout=(LinearLayout)v.findViewById(R.id.badge_alert_layout);
            // The add area, plus and minus pass countView, addIcon and counterLayout, the same
            // views onBindViewHolder sets from the item's count.
            addLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CartViewHolder.this.listener.onSelect(countView,addIcon,counterLayout,getAdapterPosition());
                }
            });
            // Image taps pass only the counter text and position; onImageClick reads the image
            // path from the model.
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CartViewHolder.this.listener.onImageClick(countView,getAdapterPosition());
                }
            });
            plusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CartViewHolder.this.listener.onIncrement(countView,getAdapterPosition());
                }
            });
            minusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CartViewHolder.this.listener.onDecrement(countView,addIcon,counterLayout,getAdapterPosition());
                }
            });

        }
    }


}
