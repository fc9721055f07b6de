/*
 * A MultiColumnListView with pull-to-refresh, built like the single-column variant and sharing the
 * same RTPullAdapter logic. Each of the three constructors calls init, which creates the adapter,
 * lets it attach its header and registers the list as its own PLA_AbsListView scroll listener.
 * Scroll callbacks and touch events are passed to the adapter. Refresh, load-more and empty-data
 * calls are delegated to it.
 */
package com.zennomex.fashion.view.pull.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RTPullMultiColumnListView extends MultiColumnListView implements PLA_AbsListView.OnScrollListener,IPullList{

	 
	/**
	 * Assigned in init by every constructor, so it is available to all later calls.
	 */
	private RTPullAdapter adapter;
 	public RTPullMultiColumnListView(Context context) 
 	{
		super(context);
		init(context);
	}	
	public RTPullMultiColumnListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}
	public RTPullMultiColumnListView(Context context, AttributeSet attrs, int defStyle) 
	{
 		super(context, attrs,defStyle);
		// The styled constructor also needs init; without it the adapter would be null and every
		// delegating method would fail.
		init(context);
	}


	public int getState()
	{
		return adapter.getState();
	}

	private void init(Context context)
	{
		adapter=new RTPullAdapter();
		adapter.initHeader(context, this);
		// This uses super because this class's own setOnScrollListener would store the listener in
		// the adapter instead of registering it.
		super.setOnScrollListener(this);
	}
 
	@Override
	public int getFooterViewsCount()
	{
 		return super.getFooterViewsCount();
	}
	@Override
	public void addFooterView(View v)
	{
 		super.addFooterView(v);
	}
	@Override
	public boolean removeFooterView(View v)
	{
 		return  super.removeFooterView(v);
	}
	@Override
	public int getLastVisiblePosition() 
	{
 		return super.getLastVisiblePosition();
	}


	@Override
	public void addHeaderView(View v)
	{
 		super.addHeaderView(v);
	}
	@Override
	public void setSelection(int position)
	{
 		super.setSelection(position);
	}
	@Override
	public void invalidateViews() 
	{
		super.invalidateViews();
	}
	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount)
	{
		adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	public void setSelectionfoot()
	{
 		adapter.setSelectionfoot();
	}
	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState)
	{
		// The state change goes to the adapter unchanged, together with the PLA_AbsListView it
		// came from.
		adapter.onScrollStateChanged(view, scrollState);
	}

 	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
 		// The adapter inspects the event before the default handling, and the return value comes
 		// only from super.onTouchEvent.
 		adapter.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
	public void setOnRefreshListener(HeaderView.OnRefreshListener listener)
	{
		adapter.setOnRefreshListener(listener);
	}
 	public void onRefreshComplete() 
 	{
 		adapter.onRefreshComplete();
	}
	public void clickToRefresh() 
 	{
  		adapter.clickToRefresh();
 	}
 	@Override
 	public void setOnScrollListener(PLA_AbsListView.OnScrollListener l) {
 		// Listeners from callers go to the adapter's PLA-specific setter, which is separate from
 		// the ListView setter used by the single-column class.
 		adapter.setOnScrollPLAListener(l);
 	}
	public void setLoadMore(boolean canLoadMore) 
	{
 		adapter.setLoadMore(canLoadMore);
	}
	@Override
	public void setEmptyData(int resid)
	{
		adapter.setEmptyData(resid);
 	}
	@Override
	public void setEmptyData(String data)
	{
		adapter.setEmptyData(data);
 	}
	@Override
	public void setEmptyData(View v)
	{
		adapter.setEmptyData(v);
 	}
 
}
