/*
 * HorizontalScrollView that renders a row of Product items through an anonymous
 * HorizontalScrollViewAdapter created in every constructor. Each item inflates
 * hf_item_visit_scroll_item, loads the product image into its icon, and carries the Product as its
 * tag for the shared click listener. initContainer hands this view to the adapter as its
 * container, and updateData passes new lists through.
 */
package com.zennomex.fashion.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.image.ImageWorker;
import com.zennomex.fashion.net.data.Product;

import java.util.ArrayList;

/**
 * 自定义横向HorizontalScrollView
 * 
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    private HorizontalScrollViewAdapter<Product> adapter;
    private OnClickListener click;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomHorizontalScrollView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        adapter = new HorizontalScrollViewAdapter<Product>(context) {
            @Override
            public int getLayoutId() {
                return R.layout.hf_item_visit_scroll_item;
            }

            @Override
            public void bindData(Product data, View v) {
                ImageWorker.instance().loadImage(data.getImage(), (ImageView) v.findViewById(R.id.icon));
                v.setTag(data);
                // The listener is read when each item is bound, so it must be set before
                // updateData for those items to receive it.
                v.setOnClickListener(CustomHorizontalScrollView.this.click);
            }
        };
    }

    public void initContainer() {
        adapter.setContainer(this);
    }

    @Override
    public void setOnClickListener(OnClickListener click) {
        this.click = click;
    }

    public void updateData(ArrayList<Product> list) {
        if (adapter != null) {
            adapter.updateData(list);
        }
    }
}
