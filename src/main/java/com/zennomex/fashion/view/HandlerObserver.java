/*
 * Receiver registered with HandlerUtil; it gets every message on the main thread.
 */
package com.zennomex.fashion.view;

import android.os.Message;

/**
 * HandlerUtil 的接收者：注册后，每条消息都会送到这里。
 */
public interface HandlerObserver {

	void handleMessage(Message msg);
}
