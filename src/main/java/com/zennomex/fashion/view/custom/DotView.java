/*
 * Draws a row of equally spaced dots centred in the view, with one dot in a second colour marking
 * the current page of a ViewPager. flushPosition turns the view width, dot count, dot size and gap
 * into the x of the first dot and of the selected dot, and every setter calls it; onDraw calls it
 * again while _x is still negative, which happens when the width was 0 before layout. The pager
 * callbacks update the current index, the scroll fraction and a direction. onDraw then slides the
 * selected dot by that fraction of one dot pitch, held between the first and last dot.
 */
package com.zennomex.fashion.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zennomex.fashion.R;

public class DotView extends View
        implements DotViewPageChangeListener {
    private Paint paint = null;
    /**
     * Negative means the layout has not been computed yet; onDraw calls flushPosition while it
     * stays below 0.
     */
    private float _x = -1;
    private float _y = 0;
    private float _sel_x = 0;
    /**
     * Scroll direction for the sliding dot: 1, -1, or 0 while unknown. It is reset to 0 only when
     * the pager goes idle.
     */
    private int orientation = 0;
    private final float _min_e = 0.3f;
    private final float _max_e = 0.7f;
    private final int DEFAULT_OFFSET = 20;

    private int _count = 0;
    private int _current = 0;
    private int _offset = 0;
    private int size = 0;
    private float positionOffset;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context,
                   AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray type = context.obtainStyledAttributes(
                attrs, R.styleable.dot_view);
        try {
            _count = type.getInt(R.styleable.dot_view_dot_count, 0);
            _offset = (int) type.getDimension(
                    R.styleable.dot_view_dot_offset, DEFAULT_OFFSET);
            // The dot diameter is always DEFAULT_OFFSET pixels; only the gap comes from the
            // attribute, which also defaults to 20.
            size = DEFAULT_OFFSET;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The TypedArray is recycled after the try, so it is released even when reading an
        // attribute throws.
        type.recycle();

        _current = 0;
        flushPosition();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_count > 0) {
            if (_x < 0)
                flushPosition();

            float start_x = _x;
            float cur_x = _x;
            // Pitch from one dot centre to the next; with size 20 and gap 20 the dots sit 40
            // apart.
            int offset = size + _offset;

            // normal draw
            paint.setColor(getResources().getColor(
                    R.color.hf_dot_normal_color));
            // Draws _count circles but advances start_x only between them, so after the loop it
            // holds the last dot's centre, used below as the right clamp.
            for (int i = _count - 1; i >= 0; i--) {
                canvas.drawCircle(
                        start_x, _y, size / 2, paint);
                if (i > 0)
                    start_x += offset;
            }

            // focus draw
            paint.setColor(getResources().getColor(
                    R.color.hf_dot_select_color));
            // Slides from the selected dot by the scroll fraction of one pitch; e.g. _sel_x 150,
            // orientation 1, fraction 0.5 and pitch 40 give 170, halfway to the next dot.
            cur_x = _sel_x + orientation *
                    positionOffset * offset;
            if (cur_x < _x)
                cur_x = _x;
            else if (cur_x > start_x)
                cur_x = start_x;

            canvas.drawCircle(cur_x, _y, size / 2, paint);
        }
    }

    public void reset() {
        // Forces onDraw to recompute the layout from the current width on its next pass.
        _x = -1;
    }

    private void flushPosition() {
        int width = getWidth();
        if (width > 0) {
            // The width of all dots and gaps is count*(size+offset)-offset; e.g. width 400, 5
            // dots, size 20 and gap 20 give 180, so _x = (400-180)/2 = 110 by integer division.
            _x = (width -
                    ((_count * (size + _offset)) - _offset)) / 2;
            // Centres the dots half a dot below the top edge.
            _y = size / 2;
            _sel_x = _x + _current * (size + _offset);
        }
    }

    public void setCount(int count) {
        _count = count;
        flushPosition();
    }

    public int getCount() {
        return _count;
    }

    public void setDotOffset(int offset) {
        _offset = offset;
        flushPosition();
    }

    public void setCurrentItem(int id) {
        // Clamped to 0..count-1; with a count of 0 any non-negative id becomes -1.
        _current = id;
        if (_current < 0)
            _current = 0;
        else if (_current > _count - 1)
            _current = _count - 1;

        flushPosition();
    }

    @Override
    public void onPageScrolled(int position,
                               float positionOffset,
                               int positionOffsetPixels) {
        // The direction is fixed by the first offset below 0.3 (forward, 1) or above 0.7
        // (backward, -1). Offsets in between keep it at 0, so the selected dot stays still. Once
        // set, it holds until the pager comes to rest.
        if (orientation == 0) {
            if (positionOffset < _min_e)
                orientation = 1;
            else if (positionOffset > _max_e)
                orientation = -1;
        }

        this.positionOffset = positionOffset;

        // no movement past the first or last dot
        if (_current == 0 && orientation == -1)
            this.positionOffset = 0;
        else if (_current == _count - 1 && orientation == 1)
            this.positionOffset = 0;

        // The pager's position becomes the current dot, and _sel_x is recomputed only when it
        // changes.
        if (_current != position) {
            _current = position;
            flushPosition();
        }

        // postInvalidate requests the redraw and may also be called off the UI thread.
        postInvalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Clearing the direction at rest lets the next drag choose it anew.
        if (state == ViewPager.SCROLL_STATE_IDLE)
            orientation = 0;
    }

    @Override
    public void onPageSelected(int position) {
    }
}
