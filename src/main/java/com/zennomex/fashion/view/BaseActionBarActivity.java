/*
 * Base activity that ties a screen to a JsonModel, the shared HandlerUtil message bus, and
 * analytics and push setup. onCreate registers the screen with Program, builds the model, restores
 * or reads bundle data, then inflates the layout; inflation injects views and calls viewCreated
 * before the model's onCreate runs. The screen observes HandlerUtil between onResume and onStop,
 * and each notification reaches the subclass's update(int, ...) with an integer code, or -1 for
 * anything else.
 */
package com.zennomex.fashion.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.R;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.inject.Injector;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetData;
import com.zennomex.fashion.image.Utils;
import com.zennomex.fashion.view.custom.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Observable;
import java.util.Observer;

/**
 * 项目继承和的一个Actionbar
 *
 * @param <T>
 */
public abstract class BaseActionBarActivity<T extends JsonModel<NetData<? extends Parcelable>>> extends ActionBarActivity
	implements BaseViewInterface, Observer , HandlerObserver{

	protected final String	TAG	= getClass().getSimpleName();
	
	@InjectData
	private T	model;
	private CustomDialog	dialog;
	
	protected T getJsonModel(){
		return model;
	}
	protected abstract T initJsonModel();

	/*
	 * 需要显示对话框显示界面
	 */
	protected void showDialogProgress() {
		// The dialog is made once and reused, and the isAdded check stops a second show while it
		// is already attached.
		if (dialog == null) {
			dialog = CustomDialog.newInstance();
		}
		if (!dialog.isAdded()) {
			dialog.show(getSupportFragmentManager(), "dialog");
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
	 * 初始化这个界面
	 */
	@Override
	public void initDataBundle(Bundle data) {
	}

	/*
	 * 设置titlebar是否可返回 
	 */
	protected void setActionBar(boolean enable) {
		if(enable){
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}else{
			getSupportActionBar().setHomeButtonEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	protected void setTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, including the home button in onOptionsItemSelected, so each close
		// uses the right-slide transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection and viewCreated run after inflation so the views exist; any exception is
		// printed and swallowed, so setContentView still returns normally.
		try {
			Injector.injectActivity(this);
			viewCreated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 在这里处理消息
	 */
	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult [" + requestCode + "," + resultCode + "," + data + "]");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered with Program before super.onCreate and removed again as the last step of
		// onDestroy.
		Program.instance().addActivity(this);
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		// The model is built before the restore step, so Injector.onRestore and the later
		// lifecycle calls find it; the null check keeps a model that is already set.
		if(getJsonModel() == null){
			model	= initJsonModel();
		}
		// A restored instance takes its state from the saved bundle, and only a fresh start reads
		// the Intent extras.
		if (savedInstanceState != null) {
			Injector.onRestore(this, savedInstanceState);
		} else {
			// 初始化的数据
			initDataBundle(getIntent().getExtras());
		}
		setContentView(getLayoutID());
		// The model's onCreate comes after setContentView, so the injected views are already set
		// when it runs.
		if(model != null){
			model.onCreate(this);
		}
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		Injector.save(this, outState);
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
		MobclickAgent.onResume(this);
		if(model != null){
			model.onResume(this);
		}
		// Observing starts here and stops in onStop, so messages reach update only while the
		// screen is in the foreground.
		HandlerUtil.instance().addObserver(this);
		onResumeView();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "onPause");
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		if(model != null){
			model.onPause(this);
		}
		hideDialogProgress();
	}

	
	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "onStop");
		removeHandler();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing a second time is harmless because deleting an observer that is not registered
		// does nothing.
		removeHandler();
		if(model != null){
			model.onDestroy(this);
		}
		Log.e(TAG, "onDestroy");
		final View root = this.getWindow().getDecorView().findViewById(android.R.id.content);
		// Drawables under the content root are unbound before the activity leaves Program's list.
		Utils.unbindDrawables(root);
		Program.instance().removeActivity(this);
	}

	private void removeHandler() {
		HandlerUtil.instance().deleteObserver(this);
	}
	
	private Message obtain(int what) {
		final Message msg = Message.obtain();
		msg.what = what;
		// With no payload given, obj carries this class's simple name.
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

	@Override
	public void update(Observable observable, Object data) {
		Log.e(TAG, observable + " update " + data);
		// Integer data becomes the code, while a String is shown as an error toast and, like any
		// other type, is dispatched with -1; for example, data 3 calls update(3, ...) and a String
		// calls update(-1, ...).
		if(data instanceof Integer){
			int value = (Integer) data;
			update(value,observable,data);
		}else if(data instanceof String){
			/**此处提示错误*/
			Program.showToastError((String)data);
			update(-1,observable,data);
		}else{
			update(-1,observable,data);
		}
	}

	public abstract void update(int what, Observable observable, Object data);
	
}
