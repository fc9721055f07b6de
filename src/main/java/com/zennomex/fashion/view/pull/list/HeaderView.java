/*
 * Draws the pull-to-refresh header of a list and sizes it by state. RTPullAdapter sets the state,
 * then calls changeHeaderViewByState to update the progress image and tip text and to resize the
 * view. changeHeadView grows or hides the header from a pull offset measured against
 * headContentHeight. The owner supplies that height, so it must be set before states that resize
 * the view.
 */
package com.zennomex.fashion.view.pull.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.fashion.R;

public class HeaderView extends LinearLayout {
	// 三个状态 第一种 下拉刷新 第二种 释放 刷新 第三种 通过点击触发
	public static final int PULL_To_REFRESH = 1;
	public static final int RELEASE_To_REFRESH = 0;
	public static final int REFRESHING = 2;

	public static final int DONE = 3;
	public static final int LOADING = 4;

	private ImageView progressBar;
	private TextView tvRefresh, tvDate;

	private int state;

	// 定义headView 底线距顶边距离
	private int headContentHeight;

	private Boolean bLastUpdated = false;
	private Boolean isBack = false;

	// 接口 增加底部 加载更多
	public interface OnRefreshListener {
		void onLoadMore();

		// 刷新显示
		void onRefresh();
	}

	// 构造函数初始化整个view
	public HeaderView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.rtpull_list_head, this);
		init(context);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeadContentHeight(int headContentHeight) {
		this.headContentHeight = headContentHeight;
	}

	// 初始化view
	private void init(Context context) {

		progressBar = (ImageView) findViewById(R.id.head_progressBar);
		tvRefresh = (TextView) findViewById(R.id.head_tipsTextView);
		tvDate = (TextView) findViewById(R.id.head_lastUpdatedTextView);

	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setBack(Boolean isBack) {
		this.isBack = isBack;

	}

	// 当状态改变时候，更新headView view通用小方法
	public void changeHeaderViewByState() {
		// Any other state, such as LOADING, leaves the views unchanged.
		switch (this.state) {
		case RELEASE_To_REFRESH:

			progressBar.setVisibility(View.GONE);
			tvRefresh.setVisibility(View.VISIBLE);
			if (bLastUpdated) {
				tvDate.setVisibility(View.VISIBLE);
			}

			tvRefresh.setText(getResources().getString(R.string.tp_release_update));

			break;
		case PULL_To_REFRESH:

			progressBar.setVisibility(View.GONE);
			tvRefresh.setVisibility(View.VISIBLE);
			if (bLastUpdated) {
				tvDate.setVisibility(View.VISIBLE);
			}

			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
				tvRefresh.setText(getResources().getString(R.string.tp_drop_dowm));

			} else {

				tvRefresh.setText(getResources().getString(R.string.tp_drop_dowm));
			}
			break;

		case REFRESHING:

			// Passing 0 takes the non-positive branch of changeHeadView, so height and top padding
			// are both 0.
			changeHeadView(0);

			progressBar.setVisibility(View.VISIBLE);
			tvRefresh.setText(getResources().getString(R.string.tp_updateing));

			if (bLastUpdated) {
				tvDate.setVisibility(View.VISIBLE);
			}
			break;
		case DONE:
			changeHeadView(headContentHeight * -1);

			progressBar.setVisibility(View.GONE);
			tvRefresh.setText(getResources().getString(R.string.tp_drop_dowm));
			if (bLastUpdated) {
				tvDate.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	public void changeHeadView(int top) {

		ViewGroup.LayoutParams params = this.getLayoutParams();
		// Without layout params, i.e. before being added to a list, the header is hidden only by a
		// top padding of minus its height.
		if (params == null) {
			this.setPadding(0, headContentHeight * -1, 0, 0);
		} else if (top > 0) {
			// A positive offset adds to the content height, e.g. height 60 and top 30 give a
			// height of 90 with no padding.
			params.height = headContentHeight + top;
			this.setLayoutParams(params);
			this.setPadding(0, 0, 0, 0);

		} else {
			// A zero or negative offset is used as both height and top padding.
			params.height = top;
			this.setLayoutParams(params);
			this.setPadding(0, top, 0, 0);

		}
	}

}
