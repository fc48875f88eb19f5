package com.melvetor.flash.flashlight;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal wheel that, when a drag or fling comes to rest, brings the item nearest its centre
 * to the centre and tells the OnViewSelectedListener.
 */
public class SnappingRecyclerView extends RecyclerView {

    public interface OnViewSelectedListener {
        void onSelected(View view, int position);
    }

    private final LinearLayoutManager linearLayoutManager;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private OnViewSelectedListener listener;
    private boolean viewScaling = true;

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(linearLayoutManager);
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return linearLayoutManager;
    }

    public void setOnViewSelectedListener(OnViewSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Switches the scaling of items by their distance from the centre.
     */
    public void enableViewScaling(boolean enabled) {
        viewScaling = enabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the width on each side puts the list's start at the centre: an item placed half its
        // own width before the start (MainActivity's offset of -100 px, half an item) is centred.
        setPadding(w / 2, 0, w / 2, 0);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The snap helper's own listener runs after this one and scrolls to the centre; the item
        // is selected once nothing is left to scroll.
        if (state == SCROLL_STATE_IDLE && listener != null) {
            View centre = snapHelper.findSnapView(linearLayoutManager);
            if (centre != null && snapHelper.calculateDistanceToFinalSnap(linearLayoutManager, centre)[0] == 0) {
                listener.onSelected(centre, getChildAdapterPosition(centre));
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (viewScaling) {
            float middle = getWidth() / 2f;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float distance = Math.abs(middle - (child.getLeft() + child.getRight()) / 2f);
                float scale = 1 - 0.3f * Math.min(1, distance / middle);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        }
    }
}
