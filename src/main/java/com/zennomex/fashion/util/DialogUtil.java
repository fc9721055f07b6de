package com.zennomex.fashion.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.view.custom.MyDialog;
import com.zennomex.fashion.view.custom.MyListDialog;

import java.util.ArrayList;

public class DialogUtil {

	
    /**
     * 提示对话框
     * @param context 上下文
     * @param title 标题
     * @param msg 消息
     * @param ok 确定
     * @param cancel 取消
     * @param click
     */
    public static void showDialog(Context context, final String title, final String msg, final String ok, final String cancel, final View.OnClickListener click) {
    	MyDialog dialog = new MyDialog(context);
    	dialog.updateView(title, msg, ok, cancel, click);
    	dialog.show();
    }
    
	/**
	 * 对话框有数据
	 * @param context
	 * @param title 
	 * @param items
	 * @param item
	 */
    public static <T> void showDialog(Context context, final String title, 
    		final ArrayList<T> items, MyListDialog.IItemDialog<T> item) {
    	MyListDialog<T> dialog = new MyListDialog<T>(context);
    	dialog.updateList(items, item);
    	dialog.show();
    }
	
	/**
	 * 对话框有数据
	 * @param context
	 * @param title
	 * @param items
	 * @param item
	 */
    public static <T> void showDialog(Context context, final String title, final T items[], 
    		MyListDialog.IItemDialog<T> item) {
    	MyListDialog<T> dialog = new MyListDialog<T>(context);
    	dialog.updateList(items, item);
    	dialog.show();
    }
    
    /**
     * 显示列表对话框数据项
     * @param context
     * @param name
     * @param position
     */
	@SuppressLint( "InflateParams")
	public static View updateDialog(Context context, String name, int position) {
		// It is inflated without a parent, so the root layout params of the layout are ignored.
		// The lint warning is suppressed for this reason.
		TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.hf_dialog_item, null);
		view.setText(name);
		if (position==0) {
			view.setBackgroundResource(R.drawable.hf_com_item_white_mid_selector);
		}
		return view;
	}

    
}
