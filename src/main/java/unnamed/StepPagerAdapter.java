package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The wizard's four pages (form, inquiry, payment, receipt). Each page is added to the pager
 * before its bind method runs, because the dialog looks some views up in its whole window.
 */
public final class StepPagerAdapter extends PagerAdapter {
    public Context context;
    public int[] layouts;
    public CardTransferDialog dialog;

    public StepPagerAdapter(Context context, int[] layouts, CardTransferDialog dialog) {
        this.context = context;
        this.layouts = layouts;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(layouts[position], container, false);
        container.addView(page);
        switch (position) {
            case 0:
                dialog.bindFormViews(page);
                break;
            case 1:
                dialog.bindResultViews(page);
                break;
            case 2:
                dialog.bindPaymentViews(page);
                break;
            default:
                dialog.bindReceiptViews(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
