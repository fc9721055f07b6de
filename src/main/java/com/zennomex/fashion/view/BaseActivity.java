/*
 * Single activity that hosts any screen listed in ActivityType. newInstance packs the caller's
 * extras plus the type name into an Intent; viewCreated turns that name back into a fragment,
 * hands it the extras as arguments and adds it under a fixed tag. Clicks, action bar items,
 * activity results, model updates and refresh completion are then all forwarded to that fragment,
 * so it must exist before any of them arrive.
 */
package com.zennomex.fashion.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.zennomex.fashion.R;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.util.IntentUtil;
import com.zennomex.fashion.view.camera.PasterFragment;
import com.zennomex.fashion.view.login.ForgetPasswordFragment;
import com.zennomex.fashion.view.login.LoginFragment;
import com.zennomex.fashion.view.login.PhoneLoginFragment;
import com.zennomex.fashion.view.login.RegisterFragment;
import com.zennomex.fashion.view.main.SearchFragment;
import com.zennomex.fashion.view.mine.EditUserInfoFragment;
import com.zennomex.fashion.view.mine.InputFragment;
import com.zennomex.fashion.view.mine.MessageFragment;
import com.zennomex.fashion.view.mine.SetTipsFragment;
import com.zennomex.fashion.view.mine.SettingFragment;
import com.zennomex.fashion.view.product.ProductDetailFragment;
import com.zennomex.fashion.view.product.ProductListFragment;

import java.util.Observable;

/**
 * 承载 fragment 界面的 Activity：按 ActivityType 建出 fragment，启动 Intent 的 extras 就是它的
 * arguments；点击、actionbar 按钮、返回结果和模型更新都转给它。
 */
public class BaseActivity extends BaseFragmentActivity<JsonModel<NetHandler>> {

	/**
	 * Extra key holding the ActivityType name; it reaches the fragment's arguments too.
	 */
	private static final String TYPE = "activity_type";
	/**
	 * Tag used to find the fragment again after the activity is recreated.
	 */
	private static final String FRAGMENT = "fragment";

	private BaseFragment<?> fragment;

	public static void newInstance(Activity activity, ActivityType type, int requestCode) {
		// Empty intent: the fragment gets only the type extra as arguments.
		newInstance(activity, new Intent(), type, requestCode);
	}

	/** requestCode 大于 0 时等结果 */
	public static void newInstance(Activity activity, Intent intent, ActivityType type, int requestCode) {
		Intent it = new Intent(activity, BaseActivity.class);
		// Caller extras are copied first, so a caller extra named activity_type is replaced by the
		// type.
		it.putExtras(intent);
		it.putExtra(TYPE, type.name());
		IntentUtil.startActivityForResult(it, activity, requestCode);
	}

	private static BaseFragment<?> createFragment(ActivityType type) {
		switch (type) {
		case hf_login:
			return new LoginFragment();
		case hf_phone_login:
			return new PhoneLoginFragment();
		case hf_register:
			return new RegisterFragment();
		case hf_forget:
			return new ForgetPasswordFragment();
		case hf_search:
			return new SearchFragment();
		case hf_product:
			return new ProductListFragment();
		case hf_product_detail:
			return new ProductDetailFragment();
		case hf_setting:
			return new SettingFragment();
		case hf_tips:
			return new SetTipsFragment();
		case hf_user_edit:
			return new EditUserInfoFragment();
		case hf_input:
			return new InputFragment();
		case hf_message:
			return new MessageFragment();
		case hf_paster:
		// hf_paster and any type not listed above get a PasterFragment.
		default:
			return new PasterFragment();
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.hf_frame_activity;
	}

	@Override
	public void initDataBundle(Bundle data) {
	}

	@Override
	public void viewCreated() {
		// 重建时 FragmentManager 已恢复了原来的 fragment
		FragmentManager fm = getSupportFragmentManager();
		// Non-null only when the activity is recreated and the fragment was restored.
		fragment = (BaseFragment<?>) fm.findFragmentByTag(FRAGMENT);
		if (fragment == null) {
			// valueOf needs the exact name written by newInstance; a missing extra or unknown name
			// throws.
			fragment = createFragment(ActivityType.valueOf(getIntent().getStringExtra(TYPE)));
			fragment.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(R.id.hf_frame_fragment, fragment, FRAGMENT).commit();
		}
		// Runs on both paths, so a restored fragment gets the action bar of the new activity
		// instance.
		fragment.setActionbar(this);
	}

	@Override
	public void onResumeView() {
	}

	@Override
	protected JsonModel<NetHandler> initJsonModel() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the fragment gets it as well.
		super.onClick(v);
		fragment.onClick(v);
	}

	@Override
	public void onActionBarItem(int id) {
		fragment.onActionBarItem(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The fragment sees every result, whatever its requestCode.
		super.onActivityResult(requestCode, resultCode, data);
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void update(int what, Observable observable, Object data) {
		fragment.update(what, observable, data);
	}

	@Override
	public void onRefreshComplete() {
		fragment.onRefreshComplete();
	}
}
