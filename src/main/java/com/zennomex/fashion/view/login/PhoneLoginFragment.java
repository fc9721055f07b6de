/*
 * Logs in with a phone number and password, and links out to password recovery and registration.
 * Recovery returns the phone and the new password, which are filled into the form. A successful
 * registration or a cmd_login notification closes this screen with RESULT_OK so the caller can
 * move on.
 */
package com.zennomex.fashion.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.LoginModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.util.Consts;
import com.zennomex.fashion.util.RuleUtil;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseFragment;
import com.zennomex.fashion.view.custom.EditTextByClear;

import java.util.Observable;

public class PhoneLoginFragment extends BaseFragment<LoginModel> {
	@InjectView(R.id.reg_name)
	private EditTextByClear reg_name;

	@InjectView(R.id.reg_key)
	private EditTextByClear reg_key;

	@Override
	public int getLayoutID() {
		return R.layout.hf_phone_login;
	}

	@Override
	public void initDataBundle(Bundle savedInstanceState) {

	}

	@Override
	public void viewCreated() {
		setHomeAction(false);
		setTitle(R.string.hf_title_phone_login);
	}

	@Override
	public void onResumeView() {

	}

	@Override
	protected LoginModel initJsonModel() {
		return new LoginModel();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either extra may be absent; only values that are present replace what the user typed.
		if (Consts.REQUEST_FORGET_PASSWORD == requestCode) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String mobile = data.getStringExtra("mobile");
				String password = data.getStringExtra("password");
				if (mobile != null) {
					reg_name.setText(mobile);
				}
				if (password != null) {
					reg_key.setText(password);
				}
			}
		} else if (Consts.REQUEST_REGISTER == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// A successful registration is passed straight up as this screen's own success, so
				// the caller treats it like a login.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_submit:
			submit();
			break;
		case R.id.reg_forget:
			BaseActivity.newInstance(getActivity(),
					BaseActivity.ActivityType.hf_forget, Consts.REQUEST_FORGET_PASSWORD);

			break;
		case R.id.reg_create:
			BaseActivity.newInstance(getActivity(),
					BaseActivity.ActivityType.hf_register, Consts.REQUEST_REGISTER);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefreshComplete() {

	}

	private void submit() {
		String mobile = reg_name.getEditableText().toString();
		if (RuleUtil.isValidPhone(mobile)) {
			String password = reg_key.getEditableText().toString();
			if (RuleUtil.isValidPassword(password)) {
				// The phone is stored before the request is sent, so it is saved even if the login
				// later fails.
				SharedDataBase.getInstance().setUserPhone(mobile);
				getJsonModel().login(mobile, password);
			}
		}
	}

	@Override
	public void update(int reqid, Observable observable, Object data) {
		// Any other request id leaves the form open.
		if (Command.cmd_login == reqid) {// 登录成功，返回上一页面
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	@Override
	public void onActionBarItem(int itemid) {

	}

}
