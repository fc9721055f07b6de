/*
 * Adds pull-to-refresh and load-more behaviour to a list that implements IPullList. The owning
 * list calls initHeader first, then forwards its touch and scroll events here. Touch moves at the
 * top of the list drive a state machine kept in the HeaderView: DONE, then PULL_To_REFRESH, then
 * RELEASE_To_REFRESH, and on release REFRESHING, which calls the listener's onRefresh. Scrolling
 * that stops at the end with hasMore set calls onLoadMore and shows the footer progress.
 * onRefreshComplete ends both kinds of load. Touch handling starts only after
 * setOnRefreshListener.
 */
package com.zennomex.fashion.view.pull.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennomex.fashion.R;

// 适配器
public class RTPullAdapter {

    // 上下拉动状态
    private static final String TAG = "RTPullAdapter";
    /**
     * These values equal HeaderView's constants; the state itself lives in headView.
     */
    public static final int RELEASE_To_REFRESH = 0;
    public static final int PULL_To_REFRESH = 1;
    public static final int REFRESHING = 2;

    public static final int DONE = 3;
    public static final int LOADING = 4;

    /**
     * Set by initHeader; most other methods dereference it or the views created there, so
     * initHeader must run first.
     */
    private IPullList pulllist;

    // 第一项在列表中位置
    private int firstItemIndex;
    // 可见项数目
    private int visibleItemCount;

    private HeaderView headView;
    // 间距 好像默认 底线距顶边距离
    private int headContentHeight;
    // 是否已记录起始位置
    private boolean isRecorded;
    /**
     * Finger y at which the current pull started; move distances are measured from it.
     */
    private int startY;

    // 定义 滑动距离
    private static final int RATIO = 3;
    // 定义是由上拉刷新状态推动到下方还是向上回退到done状态
    private boolean isPush;

    // 是否可以上下滑动开关
    private boolean isRefreshable;
    // 刷新监听器
    private HeaderView.OnRefreshListener refreshListener;

    /**
     * Only one scroll listener is forwarded to; if both are set the AbsListView one wins.
     */
    private AbsListView.OnScrollListener mListener;
    private PLA_AbsListView.OnScrollListener mPLAListener;
    private int visibleLastIndex;

    // 底部添加方式
    private View mFooter;

    private LinearLayout hf_empty;
    private TextView hf_no_data;
    private ProgressBar pb;

    // 默认 可以加载更多
    private boolean isEnd = true;

    // 能否 组件自动加载更多
    private boolean isAutoLoadMore = true;

    // 列表中 是否存在 更多数据
    private boolean hasMore = false;

    @SuppressLint("InflateParams")
    protected void initHeader(Context context, IPullList list) {
        pulllist = list;
        // 列表顶部
        headView = new HeaderView(context);
        // 底部添加没有更多数据控件
        mFooter = LayoutInflater.from(context).inflate(R.layout.hf_view_load_more, null);

        // 计算顶底宽度
        measureView(headView);

        // 取出head view的高度值
        headContentHeight = headView.getMeasuredHeight();
        // 设置 headview高度
        headView.setHeadContentHeight(headContentHeight);
        // 隐藏头部
        headView.changeHeadView(-1 * headContentHeight);
        headView.invalidate();

        // 没有任何数据
        hf_empty = (LinearLayout) mFooter.findViewById(R.id.hf_empty);
        hf_no_data = (TextView) mFooter.findViewById(R.id.hf_no_data);
        pb = (ProgressBar) mFooter.findViewById(R.id.pb);
        pulllist.addHeaderView(headView);
        // 上拉刷新控件
        pulllist.addFooterView(mFooter);
        // 设置 初始化状态
        setState(DONE);
        // listview 初始化无法刷新， 知道set 事件监听器
        isRefreshable = false;
        isPush = true;
    }

    // 设置空数据
    public void setEmptyData(int resid) {
        // setEmptyData(View) replaces the text view, so it is put back here before use.
        if (hf_no_data.getParent() == null) {
            hf_empty.removeAllViews();
            hf_empty.addView(hf_no_data);
        }
        // A non-positive id keeps the previous text and only shows the empty views.
        if (resid > 0) {
            hf_no_data.setText(resid);
        }
        hf_empty.setVisibility(View.VISIBLE);
        hf_no_data.setVisibility(View.VISIBLE);
    }

    // 设置空信息
    public void setEmptyData(String data) {
        if (hf_no_data.getParent() == null) {
            hf_empty.removeAllViews();
            hf_empty.addView(hf_no_data);
        }
        hf_empty.setVisibility(View.VISIBLE);
        hf_no_data.setVisibility(View.VISIBLE);
        hf_no_data.setText(data == null ? "" : data);
    }

    // 自定义展示view
    public void setEmptyData(View view) {
        hf_empty.setVisibility(View.VISIBLE);
        // Removing all children detaches hf_no_data, which the other overloads detect through its
        // null parent.
        hf_empty.removeAllViews();
        hf_empty.addView(view);
    }

    /**
     * 自动加载更多设置默认为自动 autoLoadMode：自动加载更多 true 自动加载更多 false 手动点击更多
     */
    public void setAutoLoadMode(boolean autoLoadMode) {
        isAutoLoadMore = autoLoadMode;
    }

    public boolean hasLoadMore() {
        return hasMore;
    }

    public void setLoadMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    // 加载更多事件
    private void onLoadMore() {
        // Visible progress blocks further automatic load-more until onRefreshComplete hides it.
        pb.setVisibility(View.VISIBLE);
        hf_empty.setVisibility(View.GONE);
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    // 根据状态根据更新 回调刷新动作
    private void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    // 返回 头顶高度
    protected int getHeaderContentHeight() {
        return headContentHeight;
    }

    // 返回顶部当前状态
    protected int getState() {
        return headView.getState();
    }

    protected void setState(int state) {
        headView.setState(state);
    }

    // 仅仅改变headview状态，不作回调
    protected void changeHeaderViewByState() {
        headView.changeHeaderViewByState();
    }

    // 仅仅设置回推状态
    protected void setBack(Boolean isBack) {
        headView.setBack(isBack);
    }

    // 设置头view游标高度
    protected void changeHeadView(int top) {
        headView.changeHeadView(top);
    }

    /**
     * 计算view的所占用的宽度和高度
     * 
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width uses an unspecified parent; height is exact only for a positive layout height,
        // otherwise unspecified so the view reports its natural height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 加载更多时候保持底部位置
     * 
     */
    public void setSelectionfoot() {

        // the length of loading more
        pulllist.setSelection(visibleLastIndex - visibleItemCount + 1);
    }

    // 自定义回调函数
    public void setOnScrollNormalListener(AbsListView.OnScrollListener listener) {
        mListener = listener;
    }

    // 自定义回调函数
    public void setOnScrollPLAListener(PLA_AbsListView.OnScrollListener listener) {
        mPLAListener = listener;
    }

    /**
     * 监听拖动滚动事件
     * 
     */
    public void onScrollStateChanged(ViewGroup view, int scrollState) {
        // 如果滚动到最下方 时刻状态必然为 idle 停止状态
        if (isEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasMore && isAutoLoadMore
                && pb.getVisibility() != View.VISIBLE) {
            // Fires only when scrolling stops at the end, the owner has set hasMore, auto mode is
            // on and no load-more is still showing its progress. isEnd starts true, so an idle
            // event before any onScroll can also trigger it.
            onLoadMore();
        }

        // The view is cast to the listener's list type, so it must match the listener set.
        if (mListener != null) {
            mListener.onScrollStateChanged((AbsListView) view, scrollState);
        } else if (mPLAListener != null) {
            mPLAListener.onScrollStateChanged((PLA_AbsListView) view, scrollState);
        }
    }

    // scroll有两个分离开的过程 一个是 数据滚动 另一个是获取函数触发
    public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 记录当前第一项在列表中的位置索引
        this.firstItemIndex = firstVisibleItem;

        // 记录最后可见item
        this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        // 记录可见项数目
        this.visibleItemCount = visibleItemCount;

        // 如果头部出现
        if (this.firstItemIndex == 1) {
            // 并且还不处于下拉推动状态
            if (!this.isPush) {
                // 滑到顶部
                pulllist.setSelection(0);
            }
        }
        // 增加回调
        if (mListener != null) {
            mListener.onScroll((AbsListView) view, firstVisibleItem, visibleItemCount, totalItemCount);
        } else if (mPLAListener != null) {
            mPLAListener.onScroll((PLA_AbsListView) view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (isAutoLoadMore) {
            // 最上一个如果显示后无数据可刷新
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                isEnd = true;
            } else {
                isEnd = false;
            }
        }
    }

    // 刷新结束调用
    public void onRefreshComplete() {

        // Collapses the header and hides the footer progress, which re-enables automatic
        // load-more.
        this.setState(DONE);
        this.changeHeaderViewByState();
        pb.setVisibility(View.GONE);
        hf_empty.setVisibility(View.GONE);

    }

    // 增加下拉刷新
    public void setOnRefreshListener(HeaderView.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        isRefreshable = true;
    }

    // 点击 headview刷新事件
    public void clickToRefresh() {
        // Only the header display changes; the listener's onRefresh is not called here.
        setState(REFRESHING);
        changeHeaderViewByState();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // 如果启动了下拉刷新功能
        if (isRefreshable) {

            switch (event.getAction()) {

            // 按下
            case MotionEvent.ACTION_DOWN:
                // A pull can begin only when the first item is the header row, and only one start
                // point is kept per gesture.
                if (this.firstItemIndex == 0 && !this.isRecorded) {

                    this.isRecorded = true;
                    this.isPush = true;
                    // 记录按下位置
                    this.startY = (int) event.getY();
                    Log.v(TAG, "在down时候记录当前位置‘");
                }
                break;

            // 松开
            case MotionEvent.ACTION_UP:
                // Touches during a refresh or load leave the state alone; PULL_To_REFRESH falls
                // back to DONE and RELEASE_To_REFRESH starts a refresh.
                if (this.getState() != REFRESHING && this.getState() != LOADING) {
                    // 此时状态应该为DONE
                    if (this.getState() == DONE) {
                        // 走到这里的话应该什么都不做
                    }

                    // 此时状态应该为PULL_To_REFRESH
                    if (this.getState() == PULL_To_REFRESH) {
                        this.setState(DONE);
                        this.changeHeaderViewByState();

                        Log.v(TAG, "由下拉刷新状态，到done状态");
                    }

                    // 此时状态应该为RELEASE_To_REFRESH
                    if (this.getState() == RELEASE_To_REFRESH) {
                        this.setState(REFRESHING);

                        this.changeHeaderViewByState();
                        // 执行onRefresh回调函数 中刷新
                        this.onRefresh();

                        Log.v(TAG, "由松开刷新状态，到done状态");
                    }

                }
                // Each up clears the start point so the next gesture records a new one.
                this.isRecorded = false;
                this.setBack(false);

                break;

            // 移动到点
            case MotionEvent.ACTION_MOVE:

                int tempY = (int) event.getY();

                // 还没有执行下拉状态，向上推，此时不需要推动，直到tempY-startY>0,其实就是超过起点位置，再变成下拉状态
                if (!this.isRecorded && this.firstItemIndex == 0) {
                    Log.v(TAG, "在move时候记录下位置");
                    isRecorded = true;
                    // 此时把初试位置设置为起始位置
                    startY = tempY;

                }

                // 刷新里或者加载里什么都不做
                if (this.getState() != REFRESHING && isRecorded && this.getState() != LOADING) {

                    // 可以松开刷新了
                    if (this.getState() == RELEASE_To_REFRESH) {
                        // Keeps the header row at the top while the finger drags.
                        this.pulllist.setSelection(0);

                        // 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步 此时状态为拉动刷新，并且向上推动
                        if ((tempY - startY) / RATIO < this.getHeaderContentHeight() && (tempY - startY) > 0) {
                            this.setState(PULL_To_REFRESH);
                            this.changeHeaderViewByState();

                            Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
                        }
                        // 一下子推到顶了
                        else if ((tempY - startY) <= 0) {
                            this.setState(DONE);
                            this.changeHeaderViewByState();

                            Log.v(TAG, "由松开刷新状态转变到done状态");
                        }

                        else {
                            // 不用进行特别的操作，只用更新paddingTop的值就行了
                        }
                    }
                    // 还没有到达显示松开刷新的时候,DONE或者下拉刷新状态
                    if (this.getState() == PULL_To_REFRESH) {

                        this.pulllist.setSelection(0);

                        // 上推到了显示松开刷新的时候
                        if ((tempY - startY) / RATIO >= this.getHeaderContentHeight()) {
                            this.setState(RELEASE_To_REFRESH);
                            this.setBack(true);
                            this.changeHeaderViewByState();

                            Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
                        }
                        // 上推到顶了
                        else if ((tempY - startY) <= 0) {
                            this.setState(DONE);
                            this.changeHeaderViewByState();
                            isPush = false;

                            Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
                        } else {
                            // 不用进行特别的操作，只用更新paddingTop的值就行了
                        }
                    }

                    // done状态下
                    if (this.getState() == DONE) {
                        // The checks run in sequence, so one move can go from DONE to
                        // PULL_To_REFRESH and resize the header in the same event.
                        if ((tempY - startY) > 0) {
                            this.setState(PULL_To_REFRESH);
                            this.changeHeaderViewByState();
                        }

                    }

                    // 更新headView的size
                    if (this.getState() == PULL_To_REFRESH) {
                        // A 90 pixel drag with a header 60 high gives 30 minus 60, an offset of
                        // -30, so the header is partly shown.
                        changeHeadView((tempY - startY) / RATIO - this.getHeaderContentHeight());

                    }

                    // 更新headView的paddingTop
                    if (this.getState() == RELEASE_To_REFRESH) {
                        // A 240 pixel drag gives 80 minus 60, so the header grows to 80.
                        changeHeadView((tempY - startY) / RATIO - this.getHeaderContentHeight());
                    }

                }
                break;
            }
        }

        // Every event is reported as handled, including when refresh is disabled.
        return true;
    }

}
