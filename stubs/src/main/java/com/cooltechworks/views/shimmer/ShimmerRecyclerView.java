// Stand-in for com.cooltechworks.views.shimmer.ShimmerRecyclerView (sharish/ShimmerRecyclerView, JitPack):
// a plain RecyclerView that shows rows of a demo layout (no shimmer animation) until hideShimmerAdapter().
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swaps in a placeholder adapter of demoChildCount rows; hideShimmerAdapter restores whichever
 * adapter setAdapter last stored, which getActualAdapter also returns.
 */
public class ShimmerRecyclerView extends RecyclerView {
    private RecyclerView.Adapter actualAdapter;
    private int demoLayout;
    private int demoChildCount = 10;

    public ShimmerRecyclerView(Context context) {
        super(context);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDemoLayoutReference(int layout) {
        demoLayout = layout;
    }

    public void setDemoChildCount(int count) {
        demoChildCount = count;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        actualAdapter = adapter;
        super.setAdapter(adapter);
    }

    public RecyclerView.Adapter getActualAdapter() {
        return actualAdapter;
    }

    /** Shows demoChildCount rows of the demo layout in place of the real rows. */
    public void showShimmerAdapter() {
        super.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                // With no demo layout set, each placeholder row is an empty View.
                View v = demoLayout == 0 ? new View(parent.getContext())
                        : LayoutInflater.from(parent.getContext()).inflate(demoLayout, parent, false);
                return new RecyclerView.ViewHolder(v) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return demoChildCount;
            }
        });
    }

    /** Puts the real adapter back. */
    public void hideShimmerAdapter() {
        super.setAdapter(actualAdapter);
    }
}
