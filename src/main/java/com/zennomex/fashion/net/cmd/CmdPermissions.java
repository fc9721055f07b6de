/*
 * Reads a remote permission flag and exposes it through hasCanRun once a response has been
 * handled.
 */
package com.zennomex.fashion.net.cmd;

import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.EmptyData;
import com.zennomex.fashion.net.NetData;

import org.json.JSONObject;

public class CmdPermissions extends NetData<EmptyData> {
    /**
     * Java initialises this to false, so hasCanRun returns false until onResponse has run.
     */
    private boolean can_run;

    public CmdPermissions() {
        super(Command.cmd_permissions, "https://config.example/control/permissions.json");
    }

    @Override
    protected void onResponse(JSONObject json) {
        super.onResponse(json);
        try {
            // optBoolean falls back to true when "can_run" is absent or not a boolean, so only an
            // explicit false turns it off.
            can_run = json.optBoolean("can_run", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean hasCanRun() {
        return can_run;
    }
}
