/*
 * Fills the LinearLayout inside a HorizontalScrollView with one child view per data item, reusing
 * children already present. setContainer must run before updateData. Subclasses supply the item
 * layout and bind each item to its view.
 */
package com.zennomex.fashion.view.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class HorizontalScrollViewAdapter<
        E> {
    private LayoutInflater inflater;
    private ArrayList<E> data = new ArrayList<>();
    private LinearLayout mContainer;

    public HorizontalScrollViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setContainer(HorizontalScrollView scrollview) {
        // The scroll view's first child must be a LinearLayout, or this cast throws.
        mContainer = (LinearLayout)
                scrollview.getChildAt(0);
    }

    public void updateData(ArrayList<E> list) {
        // Keeps the caller's list itself, not a copy, so a later null call clears that same list
        // object.
        if (list == null)
            data.clear();
        else
            data = list;

        try {
            int n = 0;
            int count = mContainer.getChildCount();
            for (E bean : data) {
                if (n < count) {
                    bindData(bean, mContainer.getChildAt(n));
                } else {
                    View v = inflater.inflate(getLayoutId(),
                            mContainer, false);
                    mContainer.addView(v);
                    bindData(bean, v);
                }
                n++;
            }

            // remove surplus children from the end
            for (int i = count - 1; i >= n; i--) {
                // The loop walks down from the end so indices stay valid while removing; e.g. 5
                // children and 2 items removes indices 4, 3 and 2.
                mContainer.removeViewAt(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract int getLayoutId();

    public abstract void bindData(E data, View view);
}
