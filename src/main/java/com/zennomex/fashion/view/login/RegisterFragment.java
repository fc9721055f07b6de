/*
 * Creates an account from an optional avatar, a name, a phone number, an SMS code and a password
 * entered twice. The avatar comes from the image-picking base class through onPutImage and is kept
 * as a file. The code button runs a 60-second handler countdown, while SmsContent fills the code
 * field from an incoming SMS. A cmd_reg notification from the model closes the screen with
 * RESULT_OK.
 */
package com.zennomex.fashion.view.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.R;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.RegisterModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.util.RuleUtil;
import com.zennomex.fashion.view.BaseUploadImageFragment;
import com.zennomex.fashion.view.custom.CircleImageDrawable;
import com.zennomex.fashion.view.custom.EditTextByClear;

import java.io.File;
import java.util.Observable;

public class RegisterFragment extends BaseUploadImageFragment<RegisterModel> {
	@InjectView(R.id.reg_head)
	private ImageView reg_head;

	@InjectView(R.id.reg_name)
	private EditTextByClear reg_name;

	@InjectView(R.id.reg_phonenum)
	private EditTextByClear reg_phonenum;

	@InjectView(R.id.reg_idcode)
	private EditTextByClear reg_idcode;

	@InjectView(R.id.reg_key)
	private EditTextByClear reg_key;

	@InjectView(R.id.reg_key_0)
	private EditTextByClear reg_key_0;

	@InjectView(R.id.reg_id_code)
	private TextView reg_id_code;

	@InjectData
	private int mCount = 0;
	private SmsContent sms;

	private final int id_code = 10000;// 倒计时
	/**
	 * Chosen avatar file; it stays null if the user never picks one and is passed to reg as it is.
	 */
	private File avatar;

	@Override
	public int getLayoutID() {
		return R.layout.hf_register;
	}

	@Override
	public void initDataBundle(Bundle savedInstanceState) {

	}

	@Override
	public void viewCreated() {
		setHomeAction(false);
		setTitle(R.string.hf_title_register);
		// Stays registered until onDestroy calls close; only messages dated from now on are read.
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
	protected RegisterModel initJsonModel() {
		return new RegisterModel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_head:
			popHeadOption();
			break;
		case R.id.reg_submit:
			submit();
			break;
		case R.id.reg_id_code:
			// Ignored while a countdown is running, and a failed phone check keeps the button
			// idle.
			if (mCount == 0) {
				String mobile = reg_phonenum.getEditableText().toString();
				if (RuleUtil.isValidPhone(mobile)) {
					getJsonModel().msgSend(mobile);
					mCount = 60;
					sendEmptyMessage(id_code);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// id_code works as a case label because it is a final int set from a constant. The count
		// is shown and then decremented: from 60 the button reads 60 down to 1, and the next tick
		// resets it.
		case id_code:
			if (mCount <= 0) {
				reg_id_code.setBackgroundResource(R.drawable.hf_btn_code_bg);
				reg_id_code.setText(R.string.hf_reg_get_code);
			} else {
				reg_id_code
						.setBackgroundResource(R.drawable.hf_btn_code_unclick_bg);
				reg_id_code.setText(getString(R.string.hf_code_time, mCount--));
				sendEmptyMessageDelayed(id_code, 1000);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void update(int reqid, Observable observable, Object data) {
		if (Command.cmd_reg == reqid) {// 注册成功，返回登录app
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	private void submit() {
		String name = reg_name.getEditableText().toString();
		// Checks run in order: name, phone, code, then matching passwords, and the first failure
		// stops the submit. Only the empty-name and empty-code failures show a toast from this
		// method.
		if (TextUtils.isEmpty(name)) {
			Program.showToast(R.string.hf_name_err);
		} else {
			String mobile = reg_phonenum.getEditableText().toString();
			if (RuleUtil.isValidPhone(mobile)) {
				String code = reg_idcode.getEditableText().toString();
				if (TextUtils.isEmpty(code)) {
					Program.showToast(R.string.hf_code_err);
				} else {
					String password = reg_key.getEditableText().toString();
					String password_0 = reg_key_0.getEditableText().toString();
					if (RuleUtil.isValidPassword(password, password_0)) {
						getJsonModel().reg(avatar, mobile, code, password, name);
					}
				}
			}
		}
	}

	@Override
	public void onRefreshComplete() {

	}

	@Override
	public void onActionBarItem(int itemid) {

	}

	@Override
	protected void onPutImage(File imagePath) {
		avatar = imagePath;
		// The picked file is decoded and shown clipped to a circle in the header image.
		Bitmap bitmap = createBitmap(avatar);
		reg_head.setImageDrawable(new CircleImageDrawable(getResources(),
				bitmap));
	}
}
