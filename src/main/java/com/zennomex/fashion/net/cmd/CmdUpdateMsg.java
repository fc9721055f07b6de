/*
 * Polls for update counts with the token. onResponse stores four counters, for new products, rank,
 * one and messages, which the getters return.
 */
package com.zennomex.fashion.net.cmd;

import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.EmptyData;
import com.zennomex.fashion.net.NetData;

import org.json.JSONObject;

public class CmdUpdateMsg extends NetData<EmptyData> {

    public CmdUpdateMsg() {
        super(Command.cmd_index_update_msg, "index/getUpdate");
    }

    public void cmd() {
        addToken();
    }

    @Override
    protected void onResponse(JSONObject json) {
        // optInt yields 0 for any missing counter, so every counter is reset on each response.
        super.onResponse(json);
        new_product = json.optInt("new_product");
        new_rank = json.optInt("new_rank");
        new_one = json.optInt("new_one");
        new_message = json.optInt("new_message");
    }

    /**
     * All four read 0 until a response has been handled.
     */
    private int new_product;
    private int new_rank;
    private int new_one;
    private int new_message;

    public int getNew_product() {
        return new_product;
    }

    public int getNew_rank() {
        return new_rank;
    }

    public int getNew_one() {
        return new_one;
    }

    public int getNew_message() {
        return new_message;
    }
}
