/*
 * Lists the user's uploaded photos with the token attached; onResponse appends the parsed "photo"
 * array or passes null when it is missing.
 */
package com.zennomex.fashion.net.cmd;

import com.google.gson.reflect.TypeToken;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetArrayData;
import com.zennomex.fashion.net.data.NetDataUtils;
import com.zennomex.fashion.net.data.Photo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取用户上传的图片
 */
public class CmdUserPhoto extends NetArrayData<Photo> {
    public CmdUserPhoto() {
        super(Command.cmd_user_photo, "user/photo");
    }

    /**
     * The clear argument is ignored, and super.cmd always receives true.
     */
    @Override
    public void cmd(boolean clear) {
        super.cmd(true);
        addToken();
    }

    @Override
    protected void onResponse(JSONObject json) {
        super.onResponse(json);
        // Photos are read from the "photo" key; without it, addAllData gets null.
        if (json.has("photo")) {
            ArrayList<Photo> photos = NetDataUtils.fromJsonArray(json.optString("photo"),
                    new TypeToken<ArrayList<Photo>>() {
                    });
            addAllData(photos);
        } else {
            addAllData(null);
        }

    }
}
