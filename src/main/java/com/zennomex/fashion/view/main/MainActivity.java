/*
 * Main screen with two bottom tabs, home and mine, each showing one of three fragments chosen by a
 * sub-tab status. It owns the HomeModel and lends it to those fragments through MainClick,
 * together with scroll, banner and cached-or-fresh data callbacks. Taps go through onClick to
 * select, which maps view ids to sub-tab changes, screen launches or setItem; setItem hides the
 * current fragment and shows the chosen one at once. On resume it asks the model for message
 * counts, a version check and a permission check. Their results come back through update and
 * handleMessage as tab badges, an update dialog or an exit.
 */
package com.zennomex.fashion.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.HomeModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.data.AD;
import com.zennomex.fashion.util.Consts;
import com.zennomex.fashion.util.DialogUtil;
import com.zennomex.fashion.util.DownloadFactory;
import com.zennomex.fashion.util.IntentUtil;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseFragment;
import com.zennomex.fashion.view.BaseFragmentActivity;
import com.zennomex.fashion.view.camera.CameraActivity;
import com.zennomex.fashion.view.mine.GoodFragment;
import com.zennomex.fashion.view.mine.MineFragment;
import com.zennomex.fashion.view.mine.VisitFragment;

import java.util.Observable;

public class MainActivity extends BaseFragmentActivity<HomeModel> implements MainClick {

	private GoodFragment good;
	private HomeFragment home;
	private MineFragment mine;
	private RecommendFragment recommend;
	private SheShouFragment sheshou;
	private VisitFragment visit;

	@InjectView(R.id.hf_sheshou)
	private TextView hf_sheshou;
	@InjectView(R.id.hf_shou)
	private TextView hf_shou;
	@InjectView(R.id.hf_youyishou)
	private TextView hf_youyishou;
	/**
	 * Home sub-tab views in status order, so hf_tabs[home_status] is the highlighted one; filled
	 * in viewCreated after the views are injected.
	 */
	private TextView[] hf_tabs = new TextView[3];

	private final int MAIN_SHOULAIFENG = 0;
	private final int MAIN_SHESHOUZUO = 1;
	private final int MAIN_YOUYISHOU = 2;

	@InjectView(R.id.jiaochengbg)
	private RelativeLayout jiaochengbg;

	private final int USER_PHOTO = 0;
	private final int USER_GOOD = 1;
	private final int USER_VISIT = 2;

	/**
	 * 0 while the home side is shown, 1 for the mine side; onScroll acts only at 0.
	 */
	@InjectData
	private int index = 0;
	/**
	 * Sub-tab statuses checked in click, which swaps the fragment only when the status differs.
	 */
	@InjectData
	private int home_status = 0;
	@InjectData
	private int mine_status = 0;
	@InjectView(R.id.tab)
	private LinearLayout tab;
	/**
	 * Null until the first setItem; it then receives forwarded updates and refresh completion.
	 */
	private BaseFragment<?> mCurrentFragment = null;
	@InjectView(R.id.tp_bottom_mine)
	private TextView tp_bottom_mine;
	@InjectView(R.id.tp_bottom_home)
	private TextView tp_bottom_home;
	/**
	 * Time of the last Back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long mLastBackClickTime = 0;

	@Override
	public int getLayoutID() {
		return R.layout.hf_main;
	}

	@Override
	public void viewCreated() {
		setHomeAction(true);
		setTitle(R.string.hf_title_main);
		hf_tabs[0] = hf_shou;
		hf_tabs[1] = hf_sheshou;
		hf_tabs[2] = hf_youyishou;
		hf_shou.setSelected(true);
		// Shows the home side with home_status 0, which is the HomeFragment.
		select(R.id.tp_bottom_home);

		// jiaochengbg is shown only on isFirstMain, and a click on it hides it in onClick.
		if (SharedDataBase.getInstance().isFirstMain()) {
			jiaochengbg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Records the side, then swaps fragments only when the sub-tab changes. For example, on home
	 * sub-tab 0 a tap on hf_sheshou calls click(0, 1): home_status becomes 1, only hf_tabs[1] is
	 * selected, and setItem shows SheShouFragment; a second tap does nothing. Mine sub-tabs get no
	 * highlight here.
	 */
	public void click(int index, int tabIndex) {
		this.index = index;
		if (0 == index) {
			if (home_status != tabIndex) {
				home_status = tabIndex;
				for (int i = 0; i < 3; i++) {
					hf_tabs[i].setSelected(i == tabIndex);
				}
				select(R.id.tp_bottom_home);
			}
		} else {
			if (mine_status != tabIndex) {
				mine_status = tabIndex;
				select(R.id.tp_bottom_mine);
			}
		}
	}

	@Override
	public void onScroll(int headBottom, int firstVisiblePosition) {
		// A strip with no height yet is left alone. Example with a 120 px strip: a header bottom
		// of 300 with first row 0 hides it; once the header bottom drops to 80, it shows again.
		if (index == 0 && tab.getHeight() > 0) {
			if (headBottom >= tab.getHeight() && firstVisiblePosition <= 1) {
				tab.setVisibility(View.INVISIBLE);
			} else {
				tab.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void bannerView(View view) {
		// The clicked banner view must carry its AD as its tag, or the cast throws.
		AD ad = (AD) view.getTag();
		WebViewActivity.newInstance(this, ad.getTitle(), ad.getUrl(), 0);
	}

	@Override
	public void getUserInfo(boolean isRefresh) {
		// isRefresh forces a request; otherwise a cached user info is announced at once with
		// cmd_user_info.
		if (!isRefresh && null != getJsonModel().getUserInfo()) {
			sendEmptyMessage(Command.cmd_user_info);
		} else {
			getJsonModel().userInfo();
		}
	}

	@Override
	public void getCommonData(boolean isRefresh) {
		// The same cache-or-request rule applies to the ad list. cmd_index_update_msg is posted
		// every time, so the badges and header counts redraw from the current numbers.
		if (!isRefresh && !getJsonModel().getAdList().isEmpty()) {
			sendEmptyMessage(Command.cmd_ad);
		} else {
			getJsonModel().ad();
		}
		sendEmptyMessage(Command.cmd_index_update_msg);
	}

	@Override
	public HomeModel getModel() {
		return getJsonModel();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every click goes on to select, jiaochengbg included, which select ignores.
		if (v.getId() == R.id.jiaochengbg) {
			jiaochengbg.setVisibility(View.GONE);
		}
		select(v.getId());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Example: a press at t shows the hint; another at t+1500 ms exits, while one at t+2500 ms
		// shows the hint again and restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 获取本次按键时间
			long mNowTime = System.currentTimeMillis();
			// 判断是否在两秒之内连续点击返回键，是则退出，否则不退出
			if (mNowTime - mLastBackClickTime > 2000) {
				showToast(R.string.hf_close_program_tips);
				// 更新mLastBackClickTime
				mLastBackClickTime = System.currentTimeMillis();
			} else {
				finish();
				Program.instance().exit(0);
			}
			return true; // 消费掉此次事件
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onActionBarItem(int itemid) {
		// Action ids are the drawable ids passed to addRefreshAction in setItem: search on the
		// home side, settings on the mine side.
		if (R.drawable.nav_icon_search == itemid) {
			BaseActivity.newInstance(this, BaseActivity.ActivityType.hf_search, 0);
		} else if (R.drawable.nav_icon_setup == itemid) {
			BaseActivity.newInstance(this, BaseActivity.ActivityType.hf_setting, Consts.REQUEST_SETTING);
		}
	}

	private void select(int id) {
		switch (id) {
		case R.id.camera:
		case R.id.tp_bottom_camera:
			// The result returns in onActivityResult, where RESULT_OK switches to the first home
			// sub-tab.
			IntentUtil.startActivityForResult(this, CameraActivity.class, Consts.REQUEST_CAMERA);
			break;
		case R.id.hf_shou:
			click(MAIN_SHOULAIFENG, MAIN_SHOULAIFENG);
			break;
		case R.id.hf_sheshou:
			click(MAIN_SHOULAIFENG, MAIN_SHESHOUZUO);
			break;
		case R.id.hf_youyishou:
			click(MAIN_SHOULAIFENG, MAIN_YOUYISHOU);
			break;
		case R.id.tp_bottom_home:
			setSelectButton(R.id.tp_bottom_home);
			setItem(id);
			break;
		case R.id.tp_bottom_mine:
			setSelectButton(R.id.tp_bottom_mine);
			setItem(id);
			break;
		case R.id.hf_m_edit_btn:
			Intent intent = new Intent();
			intent.putExtra("user", getJsonModel().getUserInfo());
			BaseActivity.newInstance(this, intent, BaseActivity.ActivityType.hf_user_edit, Consts.REQUEST_EDIT_USER);
			break;
		case R.id.hf_m_msg:
			BaseActivity.newInstance(this, BaseActivity.ActivityType.hf_message, Consts.REQUEST_MESSAGE);
			break;
		case R.id.hf_tab_photo:
			click(1, USER_PHOTO);
			break;
		case R.id.hf_tab_good:
			click(1, USER_GOOD);
			break;
		case R.id.hf_tab_visit:
			click(1, USER_VISIT);
			break;
		// Unknown ids, such as jiaochengbg, fall through here and do nothing.
		default:
			break;
		}
	}

	private void setItem(int id) {
		// hide keeps the old fragment attached without pausing it, so onPause is called by hand;
		// HomeFragment uses it to pause its header.
		FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
		if (mCurrentFragment != null) {
			mTransaction.hide(mCurrentFragment);
			mCurrentFragment.onPause();
		}

		// Each fragment is created once and reused. setHomeClick is called every time, before the
		// fragment is added or resumed.
		if (R.id.tp_bottom_home == id) {
			index = 0;
			switch (home_status) {// home_status:0:收来风 ；1：设手作；2：有益首
			case 0:
				if (home == null) {
					home = new HomeFragment();
				}
				home.setHomeClick(this);
				mCurrentFragment = home;
				break;

			case 1:
				if (sheshou == null) {
					sheshou = new SheShouFragment();
				}
				sheshou.setHomeClick(this);
				mCurrentFragment = sheshou;
				break;

			case 2:
				if (recommend == null) {
					recommend = new RecommendFragment();
				}
				recommend.setHomeClick(this);
				mCurrentFragment = recommend;
				break;
			default:
				break;
			}
			// The home side shows the tab strip, and the mine side hides it with GONE.
			if (tab.getVisibility() == View.GONE) {
				tab.setVisibility(View.VISIBLE);
			}
			setTitle(R.string.hf_title_main);
			removeAllActions();
			addRefreshAction(R.drawable.nav_icon_search, R.drawable.nav_icon_search);
		} else if (R.id.tp_bottom_mine == id) {
			// Without a login, the login screen opens for REQUEST_LOGIN and setItem returns before
			// choosing a fragment or committing. onActivityResult then shows the mine side on
			// success, or recolours the home button on cancel.
			if (SharedDataBase.getInstance().hasNeedLogin()) {
				BaseActivity.newInstance(this, new Intent().putExtra("isFromThirdPage", true), BaseActivity.ActivityType.hf_login, Consts.REQUEST_LOGIN);
				return;
			}
			index = 1;
			switch (mine_status) {// mine_status:0：照片；1：喜欢；2：访问
			case 0:
				if (mine == null) {
					mine = new MineFragment();
				}
				mine.setHomeClick(this);
				mCurrentFragment = mine;
				break;
			case 1:
				if (good == null) {
					good = new GoodFragment();
				}
				good.setHomeClick(this);
				mCurrentFragment = good;
				break;
			case 2:
				if (visit == null) {
					visit = new VisitFragment();
				}
				visit.setHomeClick(this);
				mCurrentFragment = visit;
				break;
			default:
				break;
			}
			if (tab.getVisibility() == View.VISIBLE) {
				tab.setVisibility(View.GONE);
			}
			setTitle(R.string.hf_title_mine);
			removeAllActions();
			addRefreshAction(R.drawable.nav_icon_setup, R.drawable.nav_icon_setup);
		}

		if (mCurrentFragment != null) {
			mCurrentFragment.setActionbar(this);

			// The simple class name serves as the tag, one per fragment class.
			String tag = mCurrentFragment.getClass().getSimpleName();

			// A fragment already added only gets onResumeView; a new one is added to
			// content_frame.
			if (mCurrentFragment.isAdded()) {
				Log.e(TAG, "Fragment is added." + mCurrentFragment);
				mCurrentFragment.onResumeView();
			} else {
				mTransaction.add(R.id.content_frame, mCurrentFragment, tag);
			}

			mTransaction.show(mCurrentFragment);
			// commitAllowingStateLoss lets the switch go through even after the activity state is
			// saved, at the cost of the switch being absent from the restored state.
			mTransaction.commitAllowingStateLoss();
			// Run now: a model update handled before a posted commit would reach a fragment
			// without its views.
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public void initDataBundle(Bundle bundle) {
	}

	@Override
	public void onResumeView() {
		getJsonModel().updateMsg();
		// The version check runs once the snooze stored with the version time has passed.
		if (SharedDataBase.getInstance().getVersionTime() < System.currentTimeMillis()) {
			getJsonModel().updateVersion();
		}

		// The result arrives as cmd_permissions, and handleMessage exits when the model says the
		// app cannot run.
		getJsonModel().permissions();
	}

	@Override
	protected HomeModel initJsonModel() {
		return new HomeModel();
	}

	@Override
	public void update(int reqid, Observable observable, Object data) {
		// These three ids are posted to the bus here; the fragments hear them from it too. Only the
		// other updates are forwarded to the current fragment (forwarding these would post them
		// twice), which is how cmd_ad and cmd_theme reach HomeFragment.
		if (Command.cmd_index_update_msg == reqid) {
			sendEmptyMessage(Command.cmd_index_update_msg);
		} else if (Command.cmd_version == reqid) {
			sendEmptyMessage(Command.cmd_version);
		} else if (Command.cmd_permissions == reqid) {
			sendEmptyMessage(reqid);
		} else if (mCurrentFragment != null) {
			mCurrentFragment.update(reqid, observable, data);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (Command.cmd_index_update_msg == msg.what) {
			int tab_num1 = getJsonModel().getNew_product();
			int tab_num2 = getJsonModel().getNew_rank();
			int tab_num3 = getJsonModel().getNew_one();
			// A sub-tab with a positive count gets the new-items selector; for example,
			// getNew_rank of 3 marks hf_sheshou, while 0 or less restores the plain one.
			if (tab_num1 > 0) {
				hf_shou.setBackgroundResource(R.drawable.hf_home_page_new_selector);
			} else {
				hf_shou.setBackgroundResource(R.drawable.hf_home_page_selector);
			}
			if (tab_num2 > 0) {
				hf_sheshou.setBackgroundResource(R.drawable.hf_home_page_new_selector);
			} else {
				hf_sheshou.setBackgroundResource(R.drawable.hf_home_page_selector);
			}
			if (tab_num3 > 0) {
				hf_youyishou.setBackgroundResource(R.drawable.hf_home_page_new_selector);
			} else {
				hf_youyishou.setBackgroundResource(R.drawable.hf_home_page_selector);
			}
		} else if (Command.cmd_version == msg.what) {
			// The dialog opens only when the model reports a newer version.
			if (getJsonModel().hasVersion()) {
				popVersionDialog();
			}
		} else if (Command.cmd_permissions == msg.what && !getJsonModel().hasCanRun()) {
			finish();
			Program.instance().exit(0);
		}
	}

	private void popVersionDialog() {
		// Only the OK button has an action: it downloads the model's package as fashion.apk and
		// stores a new version time, which onResumeView compares with now before checking again.
		DialogUtil.showDialog(this, getString(R.string.hf_tip), getString(R.string.hf_dialog_new_info), getString(R.string.hf_ok),
				getString(R.string.hf_cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DownloadFactory.instance().download(MainActivity.this, getJsonModel().getPackage(), "fashion.apk");
						SharedDataBase.getInstance().setVersionTime();
					}
				});
	}

	@Override
	public void onRefreshComplete() {
		if (mCurrentFragment != null)
			mCurrentFragment.onRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (Consts.REQUEST_CAMERA == requestCode) {
			if (RESULT_OK == resultCode) {
				// Switches back to the home side's first sub-tab, also from the mine side: click
				// changes the fragment only when home_status differs.
				home_status = -1;
				click(0, 0);
			}
		} else if (Consts.REQUEST_EDIT_USER == requestCode) {
			if (RESULT_OK == resultCode) {
				getJsonModel().clearUserInfo();
			}
		} else if (Consts.REQUEST_SETTING == requestCode) {
			if (RESULT_OK == resultCode) {
				// A successful return from settings switches back to the home side.
				setSelectButton(R.id.tp_bottom_home);
				setItem(R.id.tp_bottom_home);
			}
		} else if (Consts.REQUEST_LOGIN == requestCode) {
			if (RESULT_OK == resultCode) {
				setSelectButton(R.id.tp_bottom_mine);
				setItem(R.id.tp_bottom_mine);
			} else if (RESULT_CANCELED == resultCode) {
				// A cancelled login only recolours the buttons; setItem is not called.
				setSelectButton(R.id.tp_bottom_home);
			}
		}
	}

	private void setSelectButton(int id) {
		// The selected button's text is opaque white, and the other is opaque grey.
		if (R.id.tp_bottom_home == id) {
			tp_bottom_mine.setTextColor(0xffaaaaaa);
			tp_bottom_home.setTextColor(0xffffffff);
		} else if (R.id.tp_bottom_mine == id) {
			tp_bottom_mine.setTextColor(0xffffffff);
			tp_bottom_home.setTextColor(0xffaaaaaa);
		}
	}

}
