/*
 * Feeds a RecyclerView with one summary header followed by one row per review. Position 0 is bound
 * as the header: five progress bars and percentage labels built from the star counts in
 * ratingStats. Every later position maps to reviews at index position - 1. Its timestamp is parsed
 * by the shared dateFormat into relative time, and an optional nested list of its items is shown.
 * onCreateViewHolder must run before any binding, because it stores the context that review
 * binding uses for the time text and the nested layout manager.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.willy.ratingbar.ScaleRatingBar;

import ir.evlerix.rest.zytoon.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {

    /**
     * Rows after the header are read from this list, with row n mapping to element n - 1;
     * getItemCount reads its size, so it must be non-null.
     */
    public ArrayList<RestaurantInfo> reviews;
    public RatingStats ratingStats;

    /**
     * getItemViewType returns these ids and onCreateViewHolder checks them; only position 0 gets
     * the header type.
     */
    public final int viewTypeHeader = 1;
    public final int viewTypeReview = 2;

    /**
     * Null until the first onCreateViewHolder call sets it from the parent.
     */
    public Context context;

    public ReviewAdapter(ArrayList<RestaurantInfo> reviews, RatingStats ratingStats) {
        this.reviews = reviews;
        this.ratingStats = ratingStats;
        // Expects year-month-day hour:minute:second text; Locale.ENGLISH keeps number parsing
        // independent of the device locale.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Parsed strings are read as London local time, not the device's zone, before being turned
        // into relative time.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/London"));
    }

    /**
     * One formatter is reused for every bind; SimpleDateFormat keeps internal state, so it must
     * not be shared across threads.
     */
    public SimpleDateFormat dateFormat;
    /**
     * Holds the latest parse result and is reset to null on failure, so a row never shows an
     * earlier row's date.
     */
    public Date lastParsedDate = null;

    @Override
    public void onBindViewHolder(ReviewViewHolder holder, int position) {
        // Matches getItemViewType: only position 0 uses the header layout that carries the
        // progress and percent views.
        if(position == 0) {
            int five = ratingStats.getFive();
            int four = ratingStats.getFour();
            int three = ratingStats.getThree();
            int two = ratingStats.getTwo();
            int one = ratingStats.getOne();

            int total = five + four + three + two + one;

            // Substitutes 1 when there are no ratings, so the divisions below never divide by
            // zero; every bar then shows 0 of 1.
            int mx = total == 0 ? 1 : total;

            ReviewAdapter.ReviewViewHolder.getProgressFive(holder).setMax(mx);;
            ReviewAdapter.ReviewViewHolder.getProgressFour(holder).setMax(mx);
            ReviewAdapter.ReviewViewHolder.getProgressThree(holder).setMax(mx);
            ReviewAdapter.ReviewViewHolder.getProgressTwo(holder).setMax(mx);
            ReviewAdapter.ReviewViewHolder.getProgressOne(holder).setMax(mx);
            // The animated setProgress overload exists only from API 24 (N); older devices set
            // progress without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ReviewAdapter.ReviewViewHolder.getProgressFive(holder).setProgress(five, true);
                ReviewAdapter.ReviewViewHolder.getProgressFour(holder).setProgress(four, true);
                ReviewAdapter.ReviewViewHolder.getProgressThree(holder).setProgress(three, true);
                ReviewAdapter.ReviewViewHolder.getProgressTwo(holder).setProgress(two, true);
                ReviewAdapter.ReviewViewHolder.getProgressOne(holder).setProgress(one, true);

            } else {
                ReviewAdapter.ReviewViewHolder.getProgressFive(holder).setProgress(five);
                ReviewAdapter.ReviewViewHolder.getProgressFour(holder).setProgress(four);
                ReviewAdapter.ReviewViewHolder.getProgressThree(holder).setProgress(three);
                ReviewAdapter.ReviewViewHolder.getProgressTwo(holder).setProgress(two);
                ReviewAdapter.ReviewViewHolder.getProgressOne(holder).setProgress(one);
            }

            // Integer division truncates: counts of 1, 1 and 1 for five, four and three give a
            // total of 3 and 33 each, summing to 99.
            int five_p = 100 * five / mx;
            int four_p = 100 * four / mx;
            int three_p = 100 * three / mx;
            int two_p = 100 * two / mx;
            int one_p = 100 * one / mx;

            // Give the rounding remainder to the lowest non-zero rating so the percentages add up to 100
            int total_p = five_p + four_p + three_p + two_p + one_p;
            // In that 33/33/33 case one_p and two_p are 0, so three_p becomes 34. With no ratings
            // every value is 0, no branch matches, and all labels read 0%.
            if(total_p != 100) {
                if(one_p != 0) {
                    one_p += 100 - total_p;
                } else if(two_p != 0) {
                    two_p += 100 - total_p;
                } else if(three_p != 0) {
                    three_p += 100 - total_p;
                } else if(four_p != 0) {
                    four_p += 100 - total_p;
                } else if(five_p != 0) {
                    five_p += 100 - total_p;
                }
            }
            ReviewAdapter.ReviewViewHolder.getPercentFive(holder).setText(five_p + "%");
            ReviewAdapter.ReviewViewHolder.getPercentFour(holder).setText(four_p + "%");
            ReviewAdapter.ReviewViewHolder.getPercentThree(holder).setText(three_p + "%");
            ReviewAdapter.ReviewViewHolder.getPercentTwo(holder).setText(two_p + "%");
            ReviewAdapter.ReviewViewHolder.getPercentOne(holder).setText(one_p + "%");
        } else {
            // The header occupies position 0, so review rows are shifted down by one.
            RestaurantInfo review = reviews.get(position - 1);

            try {
                // The date string comes from getImage(); a parse failure is logged and treated as
                // no date.
                lastParsedDate = dateFormat.parse(review.getImage());
            } catch (ParseException e) {
                e.printStackTrace();
                lastParsedDate = null;
            }

            // The date field stays blank when this review's date does not parse.
            String time = lastParsedDate != null ? AppUtils.getTimeAgo(lastParsedDate, context) : "";

            ReviewAdapter.ReviewViewHolder.getTitleText(holder).setText(review.getLogo());
            // The name and code are joined with a single space.
            ReviewAdapter.ReviewViewHolder.getAuthorText(holder).setText(review.getName() + " " + review.getCode());
            ReviewAdapter.ReviewViewHolder.getDateText(holder).setText(time);
            ReviewAdapter.ReviewViewHolder.getRatingBar(holder).setRating(review.getRating());
            // The nested list is shown only when items is non-null and non-empty and the first
            // entry's type equals "1"; later entries' types are not checked.
            if (review.getItems() != null && !(review.getItems().size() == 0) && review.getItems().get(0).getType().equals("1")) {
                ReviewAdapter.ReviewViewHolder.getTagList(holder).setVisibility(View.VISIBLE);
                // A fresh layout manager and CommentAdapter are made on every bind, so a recycled
                // row never keeps a previous review's items.
                ReviewAdapter.ReviewViewHolder.getTagList(holder).setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                ReviewAdapter.ReviewViewHolder.getTagList(holder).setAdapter(new CommentAdapter(review.getItems()));
            } else {
                // GONE removes the list's space, so a reused row does not show a stale list from
                // an earlier review.
                ReviewAdapter.ReviewViewHolder.getTagList(holder).setVisibility(View.GONE);
            }
            ReviewAdapter.ReviewViewHolder.getBodyText(holder).setText(review.getAddress());
        }
    }


    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is stored for onBindViewHolder; the holder's constructor reads the rating bar
        // sizes from its own view's context, the same one.
        context = parent.getContext();

        // Both layouts produce the same holder type; views absent from the inflated layout are
        // left null by findViewById.
        if (viewType == viewTypeHeader) {
            return new ReviewViewHolder(LayoutInflater.from(context).inflate(R.layout.review_list_header, parent, false));
        } else {
            return new ReviewViewHolder(LayoutInflater.from (context).inflate (R.layout.review_list_item, parent, false));
        }

    }

    @Override
    public int getItemCount() {
        // One extra slot holds the header, so an empty review list still shows the summary row.
        return reviews.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onBindViewHolder's position == 0 check, or header binding would run
        // against a review-item layout.
        if(position == 0) {
            return viewTypeHeader;
        } else {
            return viewTypeReview;
        }
    }

    /**
     * Holds the views for both row layouts. Fields whose ids are absent from the inflated layout
     * stay null, and each bind branch reads only the fields of its own row type.
     */
    public static class ReviewViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;
        public TextView authorText;
        public TextView titleText;
        public ScaleRatingBar ratingBar;
        public RecyclerView tagList;
        public TextView bodyText;
        public ProgressBar progressOne;
        public ProgressBar progressTwo;
        public ProgressBar progressThree;
        public ProgressBar progressFour;
        public ProgressBar progressFive;
        public TextView percentOne;
        public TextView percentTwo;
        public TextView percentThree;
        public TextView percentFour;
        public TextView percentFive;

        public ReviewViewHolder(View itemView) {
            super(itemView);

            dateText = itemView.findViewById (R.id.rr_date_text);
            authorText = itemView.findViewById (R.id.rr_author_text);
            titleText = itemView.findViewById (R.id.rr_title_text);
            ratingBar = itemView.findViewById (R.id.rr_rating_bar);
            tagList = itemView.findViewById (R.id.rr_tag_list);
            bodyText = itemView.findViewById (R.id.rr_body_text);

            progressOne = itemView.findViewById (R.id.rr_rating_progress_1);
            progressTwo = itemView.findViewById (R.id.rr_rating_progress_2);
            progressThree = itemView.findViewById (R.id.rr_rating_progress_3);
            progressFour = itemView.findViewById (R.id.rr_rating_progress_4);
            progressFive = itemView.findViewById (R.id.rr_rating_progress_5);

            percentOne = itemView.findViewById (R.id.rr_rating_progress_1_percent);
            percentTwo = itemView.findViewById (R.id.rr_rating_progress_2_percent);
            percentThree = itemView.findViewById (R.id.rr_rating_progress_3_percent);
            percentFour = itemView.findViewById (R.id.rr_rating_progress_4_percent);
            percentFive = itemView.findViewById (R.id.rr_rating_progress_5_percent);
            // The guard skips rating bar setup for any layout that has no rating bar view.
            if (ratingBar != null) {
                // getDimension returns pixels as a float; the cast truncates any fraction.
                ratingBar.setStarPadding((int) itemView.getContext().getResources().getDimension(R.dimen.rating_bar_padding));
                ratingBar.setStarWidth((int) itemView.getContext().getResources().getDimension(R.dimen.rating_bar_size));
                ratingBar.setStarHeight((int) itemView.getContext().getResources().getDimension(R.dimen.rating_bar_size));
                ratingBar.setFilledDrawableRes(R.drawable.star_fill);
                ratingBar.setEmptyDrawableRes(R.drawable.star_blank);
                // A 0.1 step lets fractional review ratings show as partial stars. The bar starts
                // at zero and is made display-only by turning off clicks and scrolling.
                ratingBar.setStepSize(0.1f);
                ratingBar.setRating(0f);
                ratingBar.setNumStars(5);
                ratingBar.setClickable(false);
                ratingBar.setScrollable(false);
            }
        }

        /**
         * Static accessors the adapter uses to read holder fields; each returns its field as is,
         * which may be null if the inflated layout lacks that view.
         */
        public static ProgressBar getProgressFive(ReviewViewHolder receiver) {
            return receiver.progressFive;
        }

        public static ProgressBar getProgressFour(ReviewViewHolder receiver) {
            return receiver.progressFour;
        }

        public static TextView getTitleText(ReviewViewHolder receiver) {
            return receiver.titleText;
        }

        public static TextView getAuthorText(ReviewViewHolder receiver) {
            return receiver.authorText;
        }

        public static TextView getDateText(ReviewViewHolder receiver) {
            return receiver.dateText;
        }

        public static ScaleRatingBar getRatingBar(ReviewViewHolder receiver) {
            return receiver.ratingBar;
        }

        public static RecyclerView getTagList(ReviewViewHolder receiver) {
            return receiver.tagList;
        }

        public static TextView getBodyText(ReviewViewHolder receiver) {
            return receiver.bodyText;
        }

        public static ProgressBar getProgressThree(ReviewViewHolder receiver) {
            return receiver.progressThree;
        }

        public static ProgressBar getProgressTwo(ReviewViewHolder receiver) {
            return receiver.progressTwo;
        }

        public static ProgressBar getProgressOne(ReviewViewHolder receiver) {
            return receiver.progressOne;
        }

        public static TextView getPercentOne(ReviewViewHolder receiver) {
            return receiver.percentOne;
        }

        public static TextView getPercentTwo(ReviewViewHolder receiver) {
            return receiver.percentTwo;
        }

        public static TextView getPercentThree(ReviewViewHolder receiver) {
            return receiver.percentThree;
        }

        public static TextView getPercentFour(ReviewViewHolder receiver) {
            return receiver.percentFour;
        }

        public static TextView getPercentFive(ReviewViewHolder receiver) {
            return receiver.percentFive;
        }
    }

    /**
     * Returns the context captured in onCreateViewHolder, or null if no holder has been created
     * yet.
     */
    public static Context getContext(ReviewAdapter receiver) {
        return receiver.context;
    }
}
