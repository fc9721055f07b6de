// Stand-in for the push SDK's PushAgent: keeps only whether push is enabled; no messages arrive.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;
	private boolean enabled;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	/** 应用启动统计：替身不统计 */
	public void onAppStart() {
	}

	/** 供测试读取 */
	public boolean isEnabled() {
		return enabled;
	}
}
