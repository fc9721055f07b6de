/*
 * Sends the user's typed text as feedback through the Umeng feedback agent's default conversation,
 * and stores the saved phone number and the text as the agent's contact info. The submit click
 * hands the reply to the conversation and posts message 100. handleMessage then syncs the
 * conversation and opens a success dialog, which closes the screen with RESULT_OK.
 */
package com.zennomex.fashion.view.mine;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.util.DialogUtil;
import com.zennomex.fashion.view.BaseFragmentActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class FeedbackActivity extends BaseFragmentActivity<JsonModel<NetHandler>> {

	@InjectView(R.id.hf_input)
	private EditText hf_input;

	/**
	 * Created in viewCreated, and the conversation is taken from it, so both are null until then.
	 */
	private FeedbackAgent agent;

	private Conversation mConversation;

	@Override
	public void onResumeView() {
	}

	@Override
	protected JsonModel<NetHandler> initJsonModel() {
		return null;
	}

	@Override
	public int getLayoutID() {
		return R.layout.hf_feedback;
	}

	@Override
	public void initDataBundle(Bundle data) {
	}

	@Override
	public void viewCreated() {
		setHomeAction(false);
		setTitle(R.string.hf_title_user_feedback);
		agent = new FeedbackAgent(this);
		mConversation = agent.getDefaultConversation();
	}

	@Override
	public void onClick(View v) {
		if (R.id.hf_submit == v.getId()) {
			String content = hf_input.getEditableText().toString().trim();
			// Trimmed input that turns out empty shows a toast and sends nothing.
			if (TextUtils.isEmpty(content)) {
				showToast("反馈内容不能为空");
				return;
			}
			// The same text fills the first three Reply arguments, stamped with the current time.
			Reply devReply = new Reply(content, content, content, System.currentTimeMillis());
			mConversation.sendReplyOnlyOne(content, devReply);
			// Message 100 defers the sync and the success dialog to handleMessage.
			sendEmptyMessage(100);
			UserInfo info = agent.getUserInfo();
			// Missing user info or a missing contact map is created here, so the phone and text
			// are always put in.
			if (info == null) {
				info = new UserInfo();
			}

			Map<String, String> contactInfo = info.getContact();
			if (contactInfo == null) {
				contactInfo = new HashMap<String, String>();
			}
			contactInfo.put("phone", SharedDataBase.getInstance().getUserPhone());
			contactInfo.put("plain", content);

			info.setContact(contactInfo);
			agent.setUserInfo(info);
			// updateUserInfo runs on a new thread, off the UI thread, and its outcome is not
			// observed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					agent.updateUserInfo();
				}
			}).start();
		}
		// Runs for every clicked view except a submit with empty input, which returns early.
		super.onClick(v);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (100 == msg.what) {
			// Sync results are only logged, and the success dialog opens at once without waiting
			// for them.
			mConversation.sync(new SyncListener() {
				@Override
				public void onSendUserReply(List<Reply> replyList) {
					for (Reply e : replyList) {
						Log.e(TAG, "Send:" + e.toString());
					}
				}

				@Override
				public void onReceiveDevReply(List<Reply> replyList) {
					for (Reply e : replyList) {
						Log.e(TAG, "Receive:" + e.toString());
					}
				}
			});
			popSuccessDialog();
		}
	}

	private void popSuccessDialog() {
		DialogUtil.showDialog(this, getString(R.string.hf_tip), "反馈成功", getString(R.string.hf_ok), null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setResult(RESULT_OK);
						finish();
					}
				});
	}

	@Override
	public void update(int reqID, Observable observable, Object data) {
	}

	@Override
	public void onRefreshComplete() {
	}

	@Override
	public void onActionBarItem(int id) {

	}
}
