/*
 * Extends RecyclerView so that it drops its adapter once it is removed from the window; the
 * constructors only pass their arguments to RecyclerView.
 */
package com.mivorio.dev230101.app317229;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that releases its adapter when detached from the window.
 */

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Swapping in a null adapter with true detaches the old adapter and recycles the existing
        // item views.
        swapAdapter(null, true);
    }
}
