/*
 * Resets the account password (or changes it, when isModify is set) using a phone verification
 * code. Asking for a code starts a 60-second countdown on the code button, driven by delayed
 * handler messages. Meanwhile SmsContent watches the inbox and fills the code field when a
 * matching text arrives. Submit checks the phone, the code and both password entries before
 * calling forgetPassword. When the model reports cmd_forget_password, the phone and new password
 * go back to the calling activity as its result and the screen closes.
 */
package com.zennomex.fashion.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.R;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.LoginModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.util.RuleUtil;
import com.zennomex.fashion.view.BaseFragment;
import com.zennomex.fashion.view.custom.EditTextByClear;

import java.util.Observable;

public class ForgetPasswordFragment extends BaseFragment<LoginModel> {
	@InjectView(R.id.reg_idcode)
	private EditTextByClear reg_idcode;

	@InjectView(R.id.reg_key)
	private EditTextByClear reg_key;

	@InjectView(R.id.reg_key_0)
	private EditTextByClear reg_key_0;

	@InjectView(R.id.reg_phonenum)
	private EditTextByClear reg_phonenum;

	@InjectView(R.id.reg_idcode_btn)
	private TextView reg_idcode_btn;

	@InjectData
	private boolean isModify = false;

	/**
	 * Seconds left on the countdown; zero means the code button is idle and may send a new
	 * request.
	 */
	@InjectData
	private int mCount = 0;
	private SmsContent sms;
	/**
	 * Message code for one countdown tick; handleMessage matches it against msg.what.
	 */
	private final int id_code = 10000;// 倒计时

	@Override
	public int getLayoutID() {
		return R.layout.hf_forget;
	}

	@Override
	public void initDataBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			isModify = savedInstanceState.getBoolean("modify", false);
		}
	}

	@Override
	public void viewCreated() {
		setHomeAction(false);
		setTitle(isModify ? R.string.hf_title_modify_password
				: R.string.hf_title_forget_password);
		// The observer stays registered until onDestroy closes it, and it only considers inbox
		// messages dated from this moment on.
		sms = new SmsContent(getActivity(), new Handler(), reg_idcode);
	}

	@Override
	public void onResumeView() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (sms != null) {
			sms.close();
		}
	}

	@Override
	protected LoginModel initJsonModel() {
		return new LoginModel();
	}

	@Override
	public void onRefreshComplete() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_submit:
			submit();
			break;
		case R.id.reg_idcode_btn:
			// Clicks during a running countdown are ignored, so a new code can be requested only
			// once every 60 seconds. An invalid phone leaves mCount at zero and sends nothing.
			if (mCount == 0) {
				String phone = reg_phonenum.getEditableText().toString();
				if (RuleUtil.isValidPhone(phone)) {
					getJsonModel().msgSend(phone);
					mCount = 60;
					sendEmptyMessage(id_code);
				}
			}
			break;
		default:
			break;
		}
	}

	private void submit() {
		String mobile = reg_phonenum.getEditableText().toString();
		if (RuleUtil.isValidPhone(mobile)) {
			String code = reg_idcode.getEditableText().toString();
			if (TextUtils.isEmpty(code)) {
				Program.showToast(R.string.hf_code_err);
			} else {
				String password = reg_key.getEditableText().toString();
				String password_0 = reg_key_0.getEditableText().toString();
				if (RuleUtil.isValidPassword(password, password_0)) {
					getJsonModel().forgetPassword(mobile, password, code);
				}
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The extras mobile and password are what PhoneLoginFragment reads back to prefill its
		// login form.
		if (Command.cmd_forget_password == msg
				.what) {// 密码修改成功（修改密码和忘记密码是同一个接口）
			Intent data = new Intent();
			data.putExtra("mobile", reg_phonenum.getEditableText().toString());
			data.putExtra("password", reg_key.getEditableText().toString());
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		} else if (id_code == msg.what) {
			if (mCount <= 0) {
				reg_idcode_btn.setBackgroundResource(R.drawable.hf_btn_code_bg);
				reg_idcode_btn.setText(R.string.hf_reg_get_code);
			} else {
				reg_idcode_btn
						.setBackgroundResource(R.drawable.hf_btn_code_unclick_bg);
				// mCount is shown and then decremented. Starting at 60, the button reads 60, 59,
				// and so on down to 1; the tick after 1 finds zero and restores the button, so the
				// countdown lasts about 60 seconds.
				reg_idcode_btn.setText(getString(R.string.hf_code_time,
						mCount--));
				sendEmptyMessageDelayed(id_code, 1000);
			}
		}
	}

	@Override
	public void update(int reqid, Observable observable, Object data) {
		// Every model notification is replayed as a handler message whose what is the request id,
		// so handleMessage handles it.
		sendEmptyMessage(reqid);
	}

	@Override
	public void onActionBarItem(int itemid) {

	}
}
