package com.zennomex.fashion.view;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * BaseFragment forwards every one of these calls to an implementation given through setActionbar.
 * setProgressBarVisibility takes View visibility constants, and BaseFragment passes VISIBLE or
 * GONE.
 */
public interface ActionBarInterface {

	/**隐藏actionbar*/
	void hideActionBar();

	/**
	 * 设置默认Home的状态
	 * @param isEnabled true为开启 
	 */
	void setHomeAction(boolean isEnabled);

	/**
	 * 设置actionBar 的文字标题
	 * @param resid
	 */
	void setTitle(int resid);

	/**
	 * 设置actionBar 的文字标题
	 * @param text
	 */
	void setTitle(String text);

	/**
	 * 设置actionBar 的 图片标题
	 * @param resid
	 */
	void setImageLogo(int resid);

	/**
	 * 设置自定义的View 到 actionBar 当中
	 * @param layoutid
	 * @return View
	 */
	View setMyView(int layoutid);

	/**
	 * actionbar 添加一个按钮
	 * @param view_id 按钮的ID
	 * @param res_id 按钮图片 R.dr
	 */
	void addAction(int view_id, int res_id);
	
	/**
	 * actionbar 添加一个按钮
	 * @param view_id 按钮的ID
	 * @param res_id 按钮文字 R.string
	 */
	void addButtonAction(int view_id, int res_id);

	/**
	 * 添加一个刷新按钮
	 * @param view_id
	 * @param res_id
	 */
	void addRefreshAction(int view_id, int res_id);
	
	void removeActionAt(int index);

	void removeAllActions();

	/**设置刷新进图条的显示状态*/
	void setProgressBarVisibility(int visibility);

	/**点击事件*/
	void onActionBarItem(int id);
	
	/**
	 * 添加自定义的view，自己决定位置
	 */
	void addJiaochengView(View view,RelativeLayout.LayoutParams params);
}
