/*
 * A Handler that forwards each message it handles to a BaseViewInterface set after construction,
 * so a view can receive messages without subclassing Handler.
 */
package com.zennomex.fashion.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zennomex.fashion.view.BaseViewInterface;

public class MyHandler extends Handler {

    /**
     * Until setBaseViewInterface is called, handled messages are dropped.
     */
    private BaseViewInterface base = null;

    public MyHandler() {
        super();
    }

    public MyHandler(Callback callback) {
        super(callback);
    }

    public MyHandler(Looper looper) {
        super(looper);
    }

    public MyHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    public void setBaseViewInterface(BaseViewInterface base) {
        this.base = base;
    }

    /**
     * When a Callback was supplied, Handler calls this only if the callback returns false.
     */
    @Override
    public void handleMessage(Message msg) {
        if (base != null) {
            base.handleMessage(msg);
        }
    }
}
