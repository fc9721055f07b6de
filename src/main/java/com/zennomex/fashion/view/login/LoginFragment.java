/*
 * Entry screen offering phone login, registration, WeChat or Weibo sign-in, or skipping login
 * altogether. Phone login and registration run in separate activities started for a result, and
 * RESULT_OK from either leads to gotoMain. Third-party sign-in first authorizes through the UMeng
 * social SDK, then fetches the platform profile and passes its id, avatar and nickname to
 * loginThird. The model's reply comes back through update and handleMessage as cmd_login_third,
 * which also ends in gotoMain. A delayed message loop shakes the skip icon a fixed number of times
 * after the view appears.
 */
package com.zennomex.fashion.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.LoginModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.util.Consts;
import com.zennomex.fashion.util.IntentUtil;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseFragment;
import com.zennomex.fashion.view.main.MainActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Observable;

public class LoginFragment extends BaseFragment<LoginModel> {
	@InjectView(R.id.login_icon_shouzhi)
	private ImageView login_icon_shouzhi;
	/**
	 * Shared UMeng social service for the login descriptor. OAuth and profile lookups both go
	 * through it, and onActivityResult relays SSO results to its handler.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService(Consts.DESCRIPTOR_LOGIN);
	@InjectData
	private boolean isFromThirdPage = false;
	private final int ANIMATION = 10000;
	/**
	 * Remaining re-shakes after the first one; startAnimation decrements it.
	 */
	private int count = 10;

	@Override
	public int getLayoutID() {
		return R.layout.hf_login;
	}

	@Override
	public void initDataBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			isFromThirdPage = savedInstanceState.getBoolean("isFromThirdPage",
					false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// Authorization results from platform apps arrive here by request code, and a matching SSO
		// handler completes the OAuth flow that login started.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (Consts.REQUEST_REGISTER == requestCode) {//注册页面返回的消息
			if (resultCode == Activity.RESULT_OK) {
				gotoMain();
			}
		} else if (Consts.REQUEST_LOGIN == requestCode) {//手机登录页面
			if (resultCode == Activity.RESULT_OK) {
				gotoMain();
			}
		}
	}

	/**
	 * gotoMain描述：判断是首先页面还是登录进入的主页面
	 */
	private void gotoMain() {
		// When the screen was opened from another page, the caller is told login succeeded and
		// resumes. Otherwise the main screen is started fresh. Both branches close this screen.
		if (isFromThirdPage) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		} else {
			IntentUtil.startActivity(getActivity(), MainActivity.class);
			getActivity().finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_icon_phone:// 手机登录
			BaseActivity.newInstance(getActivity(),
					BaseActivity.ActivityType.hf_phone_login, Consts.REQUEST_LOGIN);
			break;
		case R.id.login_icon_weixin:// 微信登录
			UMWXHandler wxHandler = new UMWXHandler(getActivity(),
					"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
			wxHandler.addToSocialSDK();
			login(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.login_icon_weibo:// 微博登录
			login(SHARE_MEDIA.SINA);
			break;
		case R.id.login_icon_creat:// 创建账户（注册）
			BaseActivity.newInstance(getActivity(),
					BaseActivity.ActivityType.hf_register, Consts.REQUEST_REGISTER);
			break;
		case R.id.login_icon_shouzhi://跳过登录，直接浏览应用
			gotoMain();
			break;
		default:
			break;
		}
	}

	@Override
	public void viewCreated() {
		setHomeAction(true);
		addAction(R.drawable.nav_icon_cancel,
				R.drawable.nav_icon_cancel);
		// The first shake starts one second after the view is created.
		sendEmptyMessageDelayed(ANIMATION, 1000);
	}

	@Override
	public void onResumeView() {

	}

	@Override
	protected LoginModel initJsonModel() {
		return new LoginModel();
	}

	@Override
	public void update(int reqid, Observable observable, Object data) {
		// Every model notification is replayed as a handler message whose what is the request id.
		sendEmptyMessage(reqid);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (Command.cmd_login_third == msg.what) {
			gotoMain();
		} else if (ANIMATION == msg.what) {
			startAnimation();
		}
	}

	/**
	 * startAnimation描述：跳过登录图标的摇动动画
	 */
	private void startAnimation() {
		Animation shake = AnimationUtils.loadAnimation(getActivity(),
				R.anim.hf_shake);
		login_icon_shouzhi.startAnimation(shake);
		shake.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// count starts at 10 and is checked after decrementing. Shakes ending at 9, 8 and
				// so on down to 0 each schedule another one 800 ms later, and the one ending at -1
				// stops the loop, giving eleven shakes counting the first.
				count--;
				if (count >= 0) {
					sendEmptyMessageDelayed(ANIMATION, 800);
				}
			}
		});
	}

	@Override
	public void onRefreshComplete() {

	}

	@Override
	public void onActionBarItem(int itemid) {
		// The cancel icon added in viewCreated uses its drawable id as the item id, so that id is
		// what is matched here.
		if (R.drawable.nav_icon_cancel == itemid) {
			gotoMain();
		}

	}

	/**
	 * 登陆授权
	 * 
	 * @param type
	 */
	private void login(final SHARE_MEDIA type) {
		// Starts OAuth for the chosen platform; success continues in getUserInfo, while errors and
		// cancellation only show a toast.
		mController.doOauthVerify(getActivity(), type,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
						showToast("授权开始");
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						showToast("授权错误");
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// Weibo proceeds only when the result bundle carries a non-empty uid;
						// WeChat goes straight to the profile lookup.
						switch (platform) {
						case SINA:
							String uid = value.getString("uid");
							if (!TextUtils.isEmpty(uid)) {
								showToast("授权完成");
								getUserInfo(platform);

							} else {
								showToast("授权失败...");
							}
							break;
						case WEIXIN:
							getUserInfo(platform);	
							break;
						default:
							break;
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						showToast("授权取消");
					}
				});
	}

	/**
	 * 获取授权平台的用户信息
	 * 
	 */
	private void getUserInfo(final SHARE_MEDIA platform) {
		mController.getPlatformInfo(getActivity(),
				platform, new SocializeListeners.UMDataListener() {

					@Override
					public void onStart() {
						showToast("获取平台数据开始...");
					}

					@Override
					public void onComplete(int status,
							Map<String, Object> info) {
						// The progress dialog is dismissed on completion whatever the status.
						hideDialogProgress();
						// Only status 200 sends anything to the server. The key names differ per
						// platform: Weibo supplies uid, profile_image_url and screen_name, WeChat
						// supplies openid, headimgurl and nickname, and both are passed in the
						// same id, avatar, name order.
						if (status == 200) {
							switch (platform) {
							case SINA:
								getJsonModel().loginThird("weibo",
										info.get("uid").toString(),
										info.get("profile_image_url").toString(),
										info.get("screen_name").toString());
								break;
							case WEIXIN:
								getJsonModel().loginThird("weixin",
										info.get("openid").toString(),
										info.get("headimgurl").toString(),
										info.get("nickname").toString());
								break;
							default:
								break;
							}
						}
					}
				});
	}
}
