package com.zennomex.fashion.view;

import android.os.Bundle;
import android.os.Message;

/**
 * 界面的共同步骤：取数据 → 布局 → 视图建好 → 每次回到前台；消息由 HandlerUtil 或 MyHandler 送来。
 */
public interface BaseViewInterface {

	/** 启动数据（Intent 的 extras 或 Fragment 的 arguments），可能为 null */
	void initDataBundle(Bundle data);

	/** 界面的布局 R.layout */
	int getLayoutID();

	/** 布局已注入后调用 */
	void viewCreated();

	/** 每次 onResume 时调用 */
	void onResumeView();

	/** 处理消息 */
	void handleMessage(Message msg);
}
