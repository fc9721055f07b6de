/*
 * Base fragment that mirrors the activity base: it owns a JsonModel, a reusable progress dialog
 * and a HandlerUtil subscription, and it forwards each action bar call to an ActionBarInterface
 * given through setActionbar. onCreateView builds the model if it is absent, loads state from the
 * saved bundle or the arguments, inflates and injects the root, then calls the model's onCreate;
 * viewCreated follows in onViewCreated. Each observer notification is dispatched to update(int,
 * ...) and then ends the loading UI: it closes the dialog, hides the refresh bar and calls
 * onRefreshComplete.
 */
package com.zennomex.fashion.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.inject.Injector;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.image.Utils;
import com.zennomex.fashion.view.custom.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseFragment<T extends JsonModel<NetHandler>> extends Fragment
		implements BaseViewInterface, Observer,HandlerObserver,ActionBarInterface {

	protected final String TAG = getClass().getSimpleName();

	@Override
	public void addJiaochengView(View view,RelativeLayout.LayoutParams params){
		// Each forwarding method does nothing while no ActionBarInterface is set, so calls made
		// before setActionbar are dropped.
		if(actionbar!=null){
			actionbar.addJiaochengView(view, params);
		}
	}
	
	protected abstract T initJsonModel();

	/**
	 * Supplied by the host through setActionbar, and may stay null.
	 */
	private ActionBarInterface actionbar;

	public void setActionbar(ActionBarInterface actionbar) {
		this.actionbar = actionbar;
	}

	/**隐藏actionbar*/
	@Override
	public void hideActionBar(){
		if(actionbar!=null){
			actionbar.hideActionBar();
		}
	}
	@Override
	public void setHomeAction(boolean isHome) {
		if(actionbar!=null){
			actionbar.setHomeAction(isHome);
		}
	}

	@Override
	public void setTitle(int resid) {
		if(actionbar!=null){
			actionbar.setTitle(resid);
		}
	}

	@Override
	public void setTitle(String text) {
		if(actionbar!=null){
			actionbar.setTitle(text);
		}
	}
	@Override
	public void setImageLogo(int resid) {
		if(actionbar!=null){
			actionbar.setImageLogo(resid);
		}
	}

	@Override
	public View setMyView(int layoutid) {
		if(actionbar!=null){
			return actionbar.setMyView(layoutid);
		}
		// Without an action bar, no custom view is added and the caller receives null.
		return null;
		
	}
	
	@Override
	public void addAction(int view_id, int res_id) {
		if(actionbar!=null){
			actionbar.addAction(view_id, res_id);
		}
	}
	@Override
	public void addButtonAction(int view_id, int res_id) {
		if(actionbar!=null){
			actionbar.addButtonAction(view_id, res_id);
		}
	}
	
	@Override
	public void addRefreshAction(int view_id, int res_id) {
		if(actionbar!=null){
			actionbar.addRefreshAction(view_id, res_id);
		}
	}
	@Override
	public void removeActionAt(int index) {
		if(actionbar!=null){
			actionbar.removeActionAt(index);
		}
	}
	@Override
	public void removeAllActions() {
		if(actionbar!=null){
			actionbar.removeAllActions();
		}
	}
	@Override
	public void setProgressBarVisibility(int visibility) {
		if(actionbar!=null){
			actionbar.setProgressBarVisibility(visibility);
		}
	}
	/**显示刷新进图条*/
	public void showRefreshProgressBar() {
		// Both progress helpers go through setProgressBarVisibility, so they also do nothing
		// without an action bar.
		setProgressBarVisibility(View.VISIBLE);
	}
	
	/**隐藏刷新进图条*/
	public void removeRefreshProgressBar() {
		setProgressBarVisibility(View.GONE);
	}

	private CustomDialog dialog;
	/**
	 * In this class it is set only in onCreateView, from initJsonModel, while still null.
	 */
	private T model;

	protected T getJsonModel() {
		return model;
	}

	/*
	 * 在这里处理消息
	 */
	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate " + savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// onCreateView can run again for the same fragment after its view is destroyed, and the
		// null check keeps the existing model instead of building a new one.
		if (getJsonModel() == null) {
			this.model = initJsonModel();
		}
		Log.e(TAG, "onCreateView " + savedInstanceState);
		// On restore, initDataBundle gets null rather than the arguments, and Injector.onRestore
		// then applies the saved bundle; a fresh fragment reads getArguments().
		if (savedInstanceState != null) {
			initDataBundle(null);
			Injector.onRestore(this, savedInstanceState);
		} else {
			initDataBundle(getArguments());
		}
		View mRoot = getRootView(inflater, container);
		// Views are injected from the new root before the model's onCreate, so injected fields are
		// set when it runs.
		Injector.injectFragment(this, mRoot);
		if(model != null){
			model.onCreate(this);
		}
		return mRoot;
	}

	protected View getRootView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(getLayoutID(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.e(TAG, "onViewCreated " + savedInstanceState);
		
		viewCreated();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Injector.save(this, outState);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult [" + requestCode + "," + resultCode + "," + data + "]");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		MobclickAgent.onPageStart(TAG);
		// Observing starts before the model resumes and ends in onStop, and the removal in
		// onDestroy is harmless when the observer is already gone.
		initHandler();
		if(model != null){
			model.onResume(this);
		}
		onResumeView();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "onPause");
		MobclickAgent.onPageEnd(TAG);
		if(model != null){
			model.onPause(this);
		}
		// A showing progress dialog is dismissed whenever the fragment pauses.
		hideDialogProgress();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "onStop");
		removeHandler();
	}

	@Override
	public void onDestroyView() {
		// Unbinding runs before super.onDestroyView, while getView still returns the root.
		Utils.unbindDrawables(getView());
		super.onDestroyView();
		Log.e(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		removeHandler();
		if(model != null){
			model.onDestroy(this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e(TAG, "onDetach");
	}

	private void initHandler() {
		HandlerUtil.instance().addObserver(this);
	}

	private void removeHandler() {
		HandlerUtil.instance().deleteObserver(this);
	}

	private Message obtain(int what) {
		final Message msg = Message.obtain();
		msg.what = what;
		// Empty messages carry this class's simple name as obj.
		msg.obj = TAG;
		return msg;
	}

	private Message obtain(int what, Object obj) {
		final Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}

	public boolean sendMessage(int what, Object obj) {
		return HandlerUtil.instance().sendMessage(obtain(what, obj));
	}

	public boolean sendEmptyMessage(int what) {
		return HandlerUtil.instance().sendMessage(obtain(what));
	}

	public boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
		return HandlerUtil.instance().sendMessageAtTime(obtain(what), uptimeMillis);
	}

	public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
		return HandlerUtil.instance().sendMessageDelayed(obtain(what), delayMillis);
	}

	public void removeMessages(int what) {
		HandlerUtil.instance().removeMessages(what);
	}
	
	public void removeCallbacksAndMessages(Object token) {
		HandlerUtil.instance().removeCallbacksAndMessages(token);
	}

	/*
	 * 需要显示对话框显示界面
	 */
	protected void showDialogProgress() {
		if (dialog == null) {
			dialog = CustomDialog.newInstance();
		}
		if (!dialog.isAdded()) {
			// Shown through getFragmentManager, the manager this fragment belongs to, and isAdded
			// blocks a second show of the same dialog.
			dialog.show(getFragmentManager(), "dialog");
		}
	}

	/*
	 * 关闭对话框
	 */
	protected void hideDialogProgress() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 显示Toast
	 * @param id
	 */
	protected void showToast(int id){
		Program.showToast(id);
	}

	/**
	 * 显示Toast
	 * @param msg
	 */
	protected void showToast(String msg){
		Program.showToast(msg);
	}
	
	/**
	 * 显示Toast
	 * @param error
	 */
	protected void showToastError(String error){
		Program.showToastError(error);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Integer data is passed on as the code, while a String is shown as an error toast and
		// dispatched with -1, as is any other type; for example, data 2 calls update(2, ...).
		if(data instanceof Integer){
			int value = (Integer) data;
			update(value,observable,data);
		}else if(data instanceof String){
			Program.showToastError((String)data);
			update(-1,observable,data);
		}else{
			update(-1,observable,data);
		}
		// Every notification, success or error, then closes the dialog, hides the refresh bar and
		// calls onRefreshComplete, so update need not do these itself.
		hideDialogProgress();
		removeRefreshProgressBar();
		onRefreshComplete();
	}

	public abstract void onClick(View view);

	public abstract void onRefreshComplete();

	public abstract void update(int what, Observable observable, Object data);
}
