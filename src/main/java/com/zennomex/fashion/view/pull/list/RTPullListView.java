/*
 * A ListView with pull-to-refresh behaviour handed off to an RTPullAdapter that each constructor
 * creates in init. The list registers itself as its own scroll listener and passes scroll
 * positions, scroll-state changes and touch events to the adapter. Refresh, load-more and
 * empty-data calls go straight to the adapter, so the adapter holds the refresh state.
 */
package com.zennomex.fashion.view.pull.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class RTPullListView extends ListView implements AbsListView.OnScrollListener, IPullList
{

	/**
	 * Created in init, which both constructors call, so it is set before any other method here
	 * runs.
	 */
	private RTPullAdapter adapter;
 	public RTPullListView(Context context) 
 	{
		super(context);
		init(context);
	}	
	public RTPullListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}


	public int getState()
	{
		// The state values and their meaning come from the adapter.
		return adapter.getState();
	}

	private void init(Context context)
	{
		adapter=new RTPullAdapter();
		// The adapter gets this list so it can build its header against it; this happens before
		// the list starts receiving scroll callbacks.
		adapter.initHeader(context, this);
		// This uses super because the override below would store the listener in the adapter
		// rather than register it with the ListView.
		super.setOnScrollListener(this);
	}
	
	
	@Override
	public int getHeaderViewsCount() 
	{
		return super.getHeaderViewsCount();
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
	public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount)
	{
		adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	public void setSelectionfoot() 
	{
 		adapter.setSelectionfoot();
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		adapter.onScrollStateChanged(view, scrollState);
	}

 	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
 		// The adapter sees every touch first and its result is ignored, so the normal ListView
 		// scrolling and click handling in super still run.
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
	public void setOnScrollListener(AbsListView.OnScrollListener l) 
	{
 		// The ListView never registers the caller's listener: the adapter stores it, and this list
 		// stays the only listener registered with the ListView.
 		adapter.setOnScrollNormalListener(l);
	}
	public void setLoadMore(boolean canLoadMore) 
	{
 		adapter.setLoadMore(canLoadMore);
	}
	/**
	 * The three empty-data overloads take a resource id, text or a view, and each one only passes
	 * its argument to the adapter.
	 */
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
