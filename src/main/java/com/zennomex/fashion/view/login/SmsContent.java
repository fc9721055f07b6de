/*
 * Watches the SMS inbox content provider for new messages. When one carrying a fixed marker text
 * arrives, it pulls out a four-character code and writes it into the given EditText with a shake
 * animation. Registration happens in the constructor and lasts until close, and both change
 * callbacks and the field update go through the supplied Handler.
 */
package com.zennomex.fashion.view.login;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.zennomex.fashion.util.MyAnimationUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsContent extends ContentObserver {
	public static final String SMS_URI_INBOX = "content://sms/inbox";
	private EditText verifyText = null;
	private Activity activity = null;
	private String verify;
	private Handler hand;
	/**
	 * Creation time of the observer; inbox rows dated earlier are skipped so older codes are not
	 * filled in.
	 */
	private long currentDate = 0;

	private Runnable verify_code = new Runnable() {
		@Override
		public void run() {
			if (!TextUtils.isEmpty(verify)) {
				verifyText.setText(verify);
				MyAnimationUtils.animationShake(activity, verifyText);
			}
		}
	};

	public SmsContent(Activity activity, Handler handler, EditText verify) {
		super(handler);
		this.verifyText = verify;
		this.activity = activity;
		this.hand = handler;
		currentDate = System.currentTimeMillis();
		this.activity.getContentResolver().registerContentObserver(
				Uri.parse(SMS_URI_INBOX), true, this);
	}

	public void close() {
		if (activity != null) {
			activity.getContentResolver().unregisterContentObserver(this);
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			// Rows are read newest first. The loop stops at the first recent marked message that
			// yields a code, and the field update is posted to the handler rather than done inside
			// the query loop.
			cursor = activity.getContentResolver().query(
					Uri.parse(SMS_URI_INBOX), null, null, null,
					"date desc");
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					long date = cursor.getLong(cursor.getColumnIndex("date"));
					if (currentDate <= date) {
						String body = cursor.getString(cursor
								.getColumnIndex("body"));
						// 只处理含有标识文字的短信
						if (body != null && body.length() != 0
								&& body.indexOf("设手座") != -1) {
							verify = getVerifyCode(body, 4);
							if (!TextUtils.isEmpty(verify)) {
								hand.post(verify_code);
								break;
							}
						}
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			// Any failure during the query is only logged, and the finally block still closes the
			// cursor.
			ex.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for a null or empty body, and otherwise the first four-character code found.
	 */
	public static String getSms(String body) {
		String code = null;
		if (body == null || body.length() == 0) {
			return code;
		}
		code = getVerifyCode(body, 4);
		return code;
	}

	public static String getVerifyCode(String msg, int codeLength) {
		// The lookarounds require a run of exactly codeLength letters or digits. With length 4,
		// "code 4821." gives "4821", but "48213" gives nothing.
		Pattern p = Pattern.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{"
				+ codeLength + "})(?![a-zA-Z0-9])");
		Matcher m = p.matcher(msg);

		if (m.find()) {
			// group(0) equals the captured run because the lookarounds match no characters.
			return m.group(0).trim();
		}
		return null;
	}
}
