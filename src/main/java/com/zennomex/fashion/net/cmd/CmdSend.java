/*
 * Asks the server to send an SMS to a mobile number, tagging the request with the device id and a
 * type value. It attaches no token, and the base class handles the reply.
 */
package com.zennomex.fashion.net.cmd;

import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.EmptyData;
import com.zennomex.fashion.net.NetData;
import com.zennomex.fashion.util.DeviceUuidFactory;

import org.json.JSONObject;

/**
 * 发送短信
 */
public class CmdSend extends NetData<EmptyData> {
    public CmdSend() {
        super(Command.cmd_msg_send, "msg/send");
    }

    /**
     * type is passed through unchanged.
     */
    public void cmd(String mobile, String type) {
        addStringParameter("mobile", mobile);
        addStringParameter("device", DeviceUuidFactory.id());
        addStringParameter("type", type);
    }

    /**
     * Adds nothing to the base handling.
     */
    @Override
    protected void onResponse(JSONObject json) {
        super.onResponse(json);
    }
}
