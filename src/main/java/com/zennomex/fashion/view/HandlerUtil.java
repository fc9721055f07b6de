/*
 * Process-wide message bus. One lazily created instance owns a main-looper Handler, and each
 * message sent through it reaches every registered observer in registration order. Observers must
 * filter by what themselves, since all of them see every message.
 */
package com.zennomex.fashion.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 全局消息总线：一个主线程 Handler，每条消息都交给所有已注册的 HandlerObserver。
 */
public class HandlerUtil {

	private static HandlerUtil instance;

	private final CopyOnWriteArrayList<HandlerObserver> observers = new CopyOnWriteArrayList<HandlerObserver>();

	/**
	 * Bound to the main looper, so messages sent from any thread are delivered on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 遍历的是快照，接收者在处理中注册或注销不影响本条消息
			for (HandlerObserver o : observers) {
				o.handleMessage(msg);
			}
		}
	};

	private HandlerUtil() {
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances with separate observer
	 * lists.
	 */
	public static synchronized HandlerUtil instance() {
		if (instance == null) {
			instance = new HandlerUtil();
		}
		return instance;
	}

	public void addObserver(HandlerObserver o) {
		// addIfAbsent keeps one registration per observer, so registering twice doesn't double
		// delivery; an observer stays registered until deleteObserver.
		observers.addIfAbsent(o);
	}

	public void deleteObserver(HandlerObserver o) {
		observers.remove(o);
	}

	public boolean sendMessage(Message msg) {
		return handler.sendMessage(msg);
	}

	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		return handler.sendMessageAtTime(msg, uptimeMillis);
	}

	public boolean sendMessageDelayed(Message msg, long delayMillis) {
		return handler.sendMessageDelayed(msg, delayMillis);
	}

	public void removeMessages(int what) {
		handler.removeMessages(what);
	}

	/**
	 * A null token clears every pending message and callback on the shared handler, including ones
	 * other senders posted.
	 */
	public void removeCallbacksAndMessages(Object token) {
		handler.removeCallbacksAndMessages(token);
	}
}
