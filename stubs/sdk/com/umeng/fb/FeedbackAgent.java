// Stand-in for the feedback SDK's FeedbackAgent: conversation and contact info kept in the app's preferences.
package com.umeng.fb;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
	private static final String CONTACT = "contact", CONTACT_SENT = "contact_sent";
	private final SharedPreferences prefs;

	public FeedbackAgent(Context context) {
		prefs = context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
	}

	public Conversation getDefaultConversation() {
		return new Conversation(prefs);
	}

	/** 没有保存过时返回null */
	public UserInfo getUserInfo() {
		String s = prefs.getString(CONTACT, null);
		if (s == null) {
			return null;
		}
		UserInfo info = new UserInfo();
		try {
			JSONObject o = new JSONObject(s);
			Map<String, String> map = new HashMap<String, String>();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				map.put(k, o.getString(k));
			}
			info.setContact(map);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return info;
	}

	public void setUserInfo(UserInfo info) {
		String s = info.getContact() == null ? "{}" : new JSONObject(info.getContact()).toString();
		prefs.edit().putString(CONTACT, s).putBoolean(CONTACT_SENT, false).commit();
	}

	/** "上传"联系方式：标为已发送 */
	public boolean updateUserInfo() {
		// Unlike the SDK, which uploads the contact to the feedback server, this stub sends
		// nothing. It only sets the local flag and returns whether the commit succeeded.
		return prefs.edit().putBoolean(CONTACT_SENT, true).commit();
	}

	/** 供测试读取 */
	public boolean isUserInfoSent() {
		return prefs.getBoolean(CONTACT_SENT, false);
	}
}
