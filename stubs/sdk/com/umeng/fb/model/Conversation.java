// Stand-in for the feedback SDK's Conversation: replies kept on the device; sync reports and marks the unsent ones.
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

public class Conversation {
	private static final String KEY = "replies";
	private final SharedPreferences prefs;
	private final List<Reply> replies = new ArrayList<Reply>();

	public Conversation(SharedPreferences prefs) {
		this.prefs = prefs;
		try {
			JSONArray arr = new JSONArray(prefs.getString(KEY, "[]"));
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				Reply r = new Reply(o.getString("content"), o.optString("id"), o.optString("type"), o.getLong("time"));
				r.sent = o.getBoolean("sent");
				replies.add(r);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 加入一条待发送的用户回复 */
	public synchronized void sendReplyOnlyOne(String content, Reply reply) {
		replies.add(new Reply(content, reply.id, reply.type, reply.time));
		save();
	}

	/** 把未发送的回复报给listener并标为已发送；没有开发者回复 */
	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		synchronized (this) {
			for (Reply r : replies) {
				if (!r.sent) {
					r.sent = true;
					sent.add(r);
				}
			}
			save();
		}
		// The SDK's sync exchanges replies with the feedback server. This stub makes no network
		// request and calls the listener before returning, always with an empty developer list.
		listener.onSendUserReply(sent);
		listener.onReceiveDevReply(new ArrayList<Reply>());
	}

	public synchronized List<Reply> getReplyList() {
		return new ArrayList<Reply>(replies);
	}

	private void save() {
		JSONArray arr = new JSONArray();
		try {
			for (Reply r : replies) {
				arr.put(new JSONObject().put("content", r.content).put("id", r.id).put("type", r.type)
						.put("time", r.time).put("sent", r.sent));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs.edit().putString(KEY, arr.toString()).commit();
	}
}
