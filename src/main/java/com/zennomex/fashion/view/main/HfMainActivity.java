/*
 * Splash screen. viewCreated starts a background task that turns the push agent on or off from the
 * stored message setting, stores the screen size for later screens such as HomeAdapter, prepares
 * the image worker, copies a bundled image, and then waits two seconds. onPostExecute then opens
 * either the login screen or MainActivity on the UI thread and finishes the splash. onDestroy
 * cancels the task, so a splash left early starts nothing.
 */
package com.zennomex.fashion.view.main;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.image.ImageUtils;
import com.zennomex.fashion.image.ImageWorker;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.util.IntentUtil;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseFragmentActivity;
import com.zennomex.fashion.view.HandlerUtil;
import com.umeng.message.PushAgent;

import java.util.Observable;

public class HfMainActivity extends BaseFragmentActivity<JsonModel<NetHandler>> {

	private LoadingData mLoadingData;

	@Override
	public int getLayoutID() {
		return R.layout.hf_spash;
	}

	@Override
	public void viewCreated() {
		mLoadingData = new LoadingData();
		mLoadingData.execute();
		HandlerUtil.instance();
	}

	@Override
	public void onResumeView() {

	}

	class LoadingData extends AsyncTask<Void, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				PushAgent mPushAgent = PushAgent.getInstance(HfMainActivity.this);
				if(SharedDataBase.getInstance().isMsgOn()){
					mPushAgent.enable();
				}else{
					mPushAgent.disable();
				}
				setScreenWidth();
				ImageWorker.instance();
				ImageUtils.copySharedFile("tuijian.jpg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The wait follows setup, so the splash lasts setup time plus 2000 ms; for
				// example, 300 ms of setup gives about 2.3 s.
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (SharedDataBase.getInstance().hasNeedLogin()) {
				BaseActivity.newInstance(HfMainActivity.this, BaseActivity.ActivityType.hf_login, 0);
			} else {
				IntentUtil.startActivity(HfMainActivity.this, MainActivity.class);
			}
			// Finishing removes the splash from the back stack, so Back from the next screen does
			// not return to it.
			HfMainActivity.this.finish();
		}

	}

	@Override
	public void onDestroy() {
		// Leaving the splash (Back) drops the pending start of the next screen.
		mLoadingData.cancel(false);
		super.onDestroy();
	}

	/**
	 * Stores both width and height, not just the width.
	 */
	private void setScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SharedDataBase.getInstance().setScreenWidth(dm.widthPixels);
		SharedDataBase.getInstance().setScreenHeight(dm.heightPixels);
	}

	@Override
	protected JsonModel<NetHandler> initJsonModel() {
		return null;
	}

	@Override
	public void initDataBundle(Bundle bundle) {

	}

	@Override
	public void onRefreshComplete() {

	}

	@Override
	public void update(int reqid, Observable observable, Object data) {

	}

	@Override
	public void onActionBarItem(int itemid) {

	}

}
