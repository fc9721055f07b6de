/*
 * Lays out hot words as clickable text views in wrapping rows. Each row is an inflated horizontal
 * layout, and a new row starts when the next word would pass the screen width less two margins.
 * Every word is measured with the paint of the first text view inflated. Tapping a word passes its
 * HotWords object, kept in the view's tag, to the given listener.
 */
package com.zennomex.fashion.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.net.data.HotWords;
import com.zennomex.fashion.image.Utils;

import java.util.ArrayList;

public class SearchResultView extends LinearLayout {

    public SearchResultView(Context context) {
        super(context);
        initView();
    }

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
    }

    @SuppressLint("InflateParams")
    public void updateView(
            ArrayList<HotWords> list,
            final OnSelectItemListener listener) {
        // A null or empty list returns before removeAllViews, so the rows already shown stay.
        if (list == null || list.isEmpty())
            return;

        removeAllViews();

        // init data
        int width = 0;
        int space = getResources().getDimensionPixelSize(R.dimen.search_space);
        int margin = getResources().getDimensionPixelSize(R.dimen.search_margin);
        int max_width = SharedDataBase.getInstance().getScreenWidth() - margin * 2;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View view) {
                HotWords data = (HotWords) view.getTag();
                listener.onSelectItem(data);
            }
        };


        // update content data
        Paint paint = null;
        TextView text = null;
        Rect rect = new Rect();
        // Rows are inflated with no parent and are added with addView only once full, or at the
        // end when width is positive.
        LinearLayout item = (LinearLayout)
                inflater.inflate(R.layout.hf_search_linear, null);
        for (HotWords data : list) {
            text = null;
            // The first word's text view is inflated early only to obtain its Paint; later words
            // reuse that paint and get their text views inflated further down.
            if (paint == null) {
                inflater.inflate(R.layout.hf_search_linear_item, item);
                text = (TextView) item.getChildAt(
                        item.getChildCount() - 1);
                paint = text.getPaint();
            }

            Utils.getTextBounds(rect, paint, data.getName(), 0, data.getName().length());
            // Each word takes its text width plus two spaces and two margins; e.g. with space 10,
            // margin 20 and 300-pixel words, each takes 360, so with a limit of 1000 the third
            // word (1080) starts a new row whose width begins at 360.
            width += (rect.right - rect.left + space * 2 + margin * 2);
            if (width > max_width) {
                addView(item);

                width = 0;
                width += (rect.right - rect.left + space * 2 + margin * 2);
                item = (LinearLayout)
                        inflater.inflate(R.layout.hf_search_linear, null);
            }

            if (text == null) {
                inflater.inflate(R.layout.hf_search_linear_item, item);
                text = (TextView) item.getChildAt(
                        item.getChildCount() - 1);
            }

            text.setText(data.getName());
            text.setTag(data);
            text.setVisibility(VISIBLE);
            text.setOnClickListener(click);
        }

        if (width > 0)
            addView(item);
    }

    public interface OnSelectItemListener {
        void onSelectItem(HotWords data);
    }
}
