/*
 * Loads the user's message list with the token attached. Each response's "message" array is parsed
 * into Msg objects and appended, or null is passed when the key is missing.
 */
package com.zennomex.fashion.net.cmd;

import com.google.gson.reflect.TypeToken;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetArrayData;
import com.zennomex.fashion.net.data.Msg;
import com.zennomex.fashion.net.data.NetDataUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CmdMessage extends NetArrayData<Msg> {

    public CmdMessage() {
        super(Command.cmd_message, "message");
    }

    /**
     * super.cmd(clear) runs first, and the token is added after it.
     */
    @Override
    public void cmd(boolean clear) {
        super.cmd(clear);
        addToken();
    }

    @Override
    protected void onResponse(JSONObject json) {
        super.onResponse(json);
        // The list sits under "message" here, not "list" as in most of these commands.
        if (json.has("message")) {
            ArrayList<Msg> message = NetDataUtils.fromJsonArray(json.optString("message"),
                    new TypeToken<ArrayList<Msg>>() {
                    });
            addAllData(message);
        } else {
            // With no "message" key, null is handed to addAllData instead of an empty list.
            addAllData(null);
        }
    }
}
