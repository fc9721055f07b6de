/*
 * Wraps each screen's layout in a custom action-bar frame. setContentView inflates hf_base_frame,
 * puts the screen layout into its content area and caches the bar widgets, then runs injection and
 * viewCreated. The bar methods only change the visibility and content of those cached views, so
 * they need setContentView(int) to have run first. Action buttons share one listener that forwards
 * their view id to onActionBarItem; the home button and the frame tutorial layer go through
 * onClick. The refresh action and the progress view are kept mutually exclusive, and every model
 * update clears both loading indicators before onRefreshComplete runs.
 */
package com.zennomex.fashion.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.R;
import com.zennomex.fashion.inject.Injector;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetHandler;

import java.util.Observable;

/**
 * 带自定义 actionbar 的界面：主题没有系统 actionbar，布局放进 hf_base_frame 的内容区，上面是
 * actionbar，最上层是教程层。点 home 按钮走 onClick，点 action 走 onActionBarItem(view_id)。
 * BaseActionBarActivity 的模型类型界限与 JsonModel&lt;NetHandler&gt; 不合，所以这里按原始类型继承，
 * 再把 getJsonModel / initJsonModel 收窄回 T。
 */
@SuppressWarnings("rawtypes")
public abstract class BaseFragmentActivity<T extends JsonModel<NetHandler>> extends BaseActionBarActivity
		implements ActionBarInterface, View.OnClickListener {

	/** BaseActivity 承载的 fragment 界面 */
	public enum ActivityType {
		hf_login, hf_phone_login, hf_register, hf_forget, hf_search, hf_product, hf_product_detail,
		hf_setting, hf_tips, hf_user_edit, hf_input, hf_message, hf_paster
	}

	/**
	 * These are cached in setContentView(int) and are null until then, so every bar method below
	 * assumes that call has happened.
	 */
	private View bar;
	private ImageButton homeBtn;
	private TextView titleView;
	private ImageView logoView;
	private ViewGroup customView;
	private LinearLayout actions;
	private View progress;
	/** addRefreshAction 加的按钮，刷新时让位给进度条 */
	private View refreshAction;
	/** 框架自带的教程层；界面布局自带 jiaochengbg 时它不用 */
	private RelativeLayout jiaocheng;

	/**
	 * Narrows the raw superclass result to T. The cast is not checked at runtime, so a mismatched
	 * model would fail only where it is used.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected T getJsonModel() {
		return (T) super.getJsonModel();
	}

	@Override
	protected abstract T initJsonModel();

	/**
	 * Called from update after the dialog and refresh indicators are cleared, once for each model
	 * notification.
	 */
	public abstract void onRefreshComplete();

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with a null parent, so the frame root's own layout_ attributes are not applied.
		View root = inflater.inflate(R.layout.hf_base_frame, null);
		ViewGroup content = (ViewGroup) root.findViewById(R.id.hf_frame_content);
		// Attaching straight into the content area lets the screen layout's layout_ attributes
		// resolve against that container.
		inflater.inflate(layoutResID, content, true);
		bar = root.findViewById(R.id.hf_frame_bar);
		homeBtn = (ImageButton) root.findViewById(R.id.actionbar_home_btn);
		titleView = (TextView) root.findViewById(R.id.hf_frame_title);
		logoView = (ImageView) root.findViewById(R.id.hf_frame_logo);
		customView = (ViewGroup) root.findViewById(R.id.hf_frame_custom);
		actions = (LinearLayout) root.findViewById(R.id.hf_frame_actions);
		progress = root.findViewById(R.id.hf_frame_progress);
		jiaocheng = (RelativeLayout) root.findViewById(R.id.hf_frame_jiaocheng);
		// 界面没有自己的教程层时，框架的教程层就用 jiaochengbg 这个 id，点击时界面能认出它
		if (content.findViewById(R.id.jiaochengbg) == null) {
			jiaocheng.setId(R.id.jiaochengbg);
		}
		homeBtn.setOnClickListener(this);
		jiaocheng.setOnClickListener(this);
		// Selects the View overload, so this int overload is not re-entered.
		setContentView(root);
		// 与 BaseActionBarActivity.setContentView(int) 相同：注入要在视图放好之后
		try {
			Injector.injectActivity(this);
			viewCreated();
		} catch (Exception e) {
			// Failures from injection or viewCreated are printed and swallowed, and the frame
			// stays as the content view.
			e.printStackTrace();
		}
	}

	/**
	 * 布局里 android:onClick="onClick" 的控件、home 按钮和教程层都到这里。home 按钮关闭界面，
	 * 点框架的教程层把它收起。
	 */
	@Override
	public void onClick(View v) {
		// Compared by identity rather than by id, because the frame tutorial layer's id may have
		// been replaced with jiaochengbg.
		if (v == homeBtn) {
			finish();
		} else if (v == jiaocheng) {
			// Children are removed as well, so the next addJiaochengView starts with an empty
			// layer.
			jiaocheng.removeAllViews();
			jiaocheng.setVisibility(View.GONE);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// 与 BaseFragment 一样，每次更新都结束加载状态
		hideDialogProgress();
		removeRefreshProgressBar();
		onRefreshComplete();
	}

	@Override
	public void hideActionBar() {
		// Hides the whole bar, including home, title and actions; nothing in this class shows it
		// again.
		bar.setVisibility(View.GONE);
	}

	/** true 表示主界面：不显示返回按钮；false 显示返回按钮 */
	@Override
	public void setHomeAction(boolean isHome) {
		homeBtn.setVisibility(isHome ? View.GONE : View.VISIBLE);
	}

	/** 用指定图片显示 home 按钮 */
	public void setHomeAction(int resid) {
		// Always makes the button visible, overriding an earlier setHomeAction(true).
		homeBtn.setImageResource(resid);
		homeBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(int resid) {
		setTitle(getString(resid));
	}

	@Override
	public void setTitle(String text) {
		// Title and logo exclude each other, so showing one hides the other; a custom view from
		// setMyView is left as it is.
		titleView.setText(text);
		titleView.setVisibility(View.VISIBLE);
		logoView.setVisibility(View.GONE);
	}

	@Override
	public void setImageLogo(int resid) {
		logoView.setImageResource(resid);
		logoView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.GONE);
	}

	@Override
	public View setMyView(int layoutid) {
		// Replaces any previous custom view. Passing the parent without attaching keeps the
		// layout's layout_ params valid for customView.
		customView.removeAllViews();
		View view = getLayoutInflater().inflate(layoutid, customView, false);
		customView.addView(view);
		customView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.GONE);
		logoView.setVisibility(View.GONE);
		return view;
	}

	/**
	 * One listener serves every action view and reports the id that addActionView assigned, so
	 * each action needs a distinct view_id to be told apart.
	 */
	private final View.OnClickListener actionClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onActionBarItem(v.getId());
		}
	};

	private void addActionView(View view, int view_id) {
		// Every action gets the same horizontal padding and the full bar height, and is appended
		// after the existing ones, so removeActionAt indices follow insertion order.
		int pad = getResources().getDimensionPixelSize(R.dimen.hf_frame_action_padding);
		view.setId(view_id);
		view.setPadding(pad, 0, pad, 0);
		view.setOnClickListener(actionClick);
		actions.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private ImageButton imageAction(int view_id, int res_id) {
		ImageButton btn = new ImageButton(this);
		// Clearing the background leaves only the icon drawn.
		btn.setBackgroundDrawable(null);
		btn.setImageResource(res_id);
		addActionView(btn, view_id);
		return btn;
	}

	@Override
	public void addAction(int view_id, int res_id) {
		imageAction(view_id, res_id);
	}

	@Override
	public void addButtonAction(int view_id, int res_id) {
		Button btn = new Button(this);
		btn.setBackgroundDrawable(null);
		btn.setText(res_id);
		btn.setTextColor(getResources().getColor(R.color.hf_frame_bar_text));
		addActionView(btn, view_id);
	}

	@Override
	public void addRefreshAction(int view_id, int res_id) {
		// Only the latest refresh action is tracked. A second call replaces the reference, and the
		// earlier button stays in the row.
		refreshAction = imageAction(view_id, res_id);
		// If a refresh is already showing, the new button starts hidden, matching
		// setProgressBarVisibility.
		if (progress.getVisibility() == View.VISIBLE) {
			refreshAction.setVisibility(View.GONE);
		}
	}

	@Override
	public void removeActionAt(int index) {
		// Drops the reference when the refresh button itself is removed, so later progress changes
		// don't toggle a detached view.
		if (actions.getChildAt(index) == refreshAction) {
			refreshAction = null;
		}
		actions.removeViewAt(index);
	}

	@Override
	public void removeAllActions() {
		actions.removeAllViews();
		refreshAction = null;
	}

	/** 刷新进度条；显示时刷新按钮让出位置 */
	@Override
	public void setProgressBarVisibility(int visibility) {
		// Any value other than VISIBLE, for example INVISIBLE, brings the refresh button back.
		progress.setVisibility(visibility);
		if (refreshAction != null) {
			refreshAction.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	public void showRefreshProgressBar() {
		setProgressBarVisibility(View.VISIBLE);
	}

	public void removeRefreshProgressBar() {
		setProgressBarVisibility(View.GONE);
	}

	/** 教程视图加进界面的 jiaochengbg（界面自带的或框架的），并显示出来 */
	@Override
	public void addJiaochengView(View view, RelativeLayout.LayoutParams params) {
		// Looks up jiaochengbg across the whole window. That is the screen's own layer if its
		// layout has one, otherwise the frame layer renamed in setContentView. Only the frame
		// layer is collapsed by onClick.
		RelativeLayout layer = (RelativeLayout) findViewById(R.id.jiaochengbg);
		layer.addView(view, params);
		layer.setVisibility(View.VISIBLE);
	}

	protected void showToast(int id) {
		Program.showToast(id);
	}

	protected void showToast(String msg) {
		Program.showToast(msg);
	}
}
