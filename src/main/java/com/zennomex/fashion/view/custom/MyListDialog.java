/*
 * Shows a dialog listing one row per item, each row built by the caller's IItemDialog. Tapping a
 * row dismisses the dialog and reports the item and its index back to that same callback. The view
 * is inflated in the constructor, and onCreate sizes the window to 92% of the screen width.
 */
package com.zennomex.fashion.view.custom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zennomex.fashion.R;

import java.util.ArrayList;

public class MyListDialog<T> extends Dialog {
    private View mRoot = null;
    private LinearLayout container = null;

    public MyListDialog(Context context) {
        this(context, R.style.Theme_MyDialog);
    }

    public MyListDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public MyListDialog(Context context,
                        boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    @SuppressLint("InflateParams")
    private void init() {
        mRoot = LayoutInflater.from(getContext())
                .inflate(R.layout.hf_custom_dialog_list, null);
        container = (LinearLayout) mRoot.findViewById(R.id.list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mRoot);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager()
                .getDefaultDisplay().getMetrics(dm);
        lp.width = (int) (dm.widthPixels * 0.92f);
        window.setAttributes(lp);
    }

    public void updateList(T[] items, IItemDialog<T> item) {
        // Copies the array into a list; a null array throws here, before the container is touched.
        ArrayList<T> list = new ArrayList<T>();
        for (T temp : items) {
            list.add(temp);
        }

        updateList(list, item);
    }

    public void updateList(final ArrayList<T> list,
                           final IItemDialog<T> item) {
        // Old rows are removed first, so a null or empty list leaves the dialog with no rows.
        container.removeAllViews();
        if (list == null || list.isEmpty())
            return;

        // One listener serves all rows and finds the item from the index stored in the row's tag;
        // e.g. tapping the third row calls onClick(dialog, list.get(2), 2).
        final View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                int n = (Integer) v.getTag();
                item.onClick(MyListDialog.this, list.get(n), n);
            }
        };

        // add item
        int n = 0;
        for (T temp : list) {
            View view = item.updateView(temp, n);
            // The tag must be an Integer index for the cast in the listener to work.
            view.setTag(n);
            view.setOnClickListener(click);
            container.addView(view);
            n++;
        }
    }

    /**
     * updateView builds the row for one item; onClick receives the dialog, the item and its index.
     */
    public interface IItemDialog<T> {
        View updateView(T temp, int position);

        void onClick(Dialog dialog, T temp, int position);
    }
}
