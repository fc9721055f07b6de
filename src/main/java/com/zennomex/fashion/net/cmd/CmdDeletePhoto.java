/*
 * Deletes one of the user's photos by id and attaches the token; the base NetData handles the
 * response.
 */
package com.zennomex.fashion.net.cmd;

import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.EmptyData;
import com.zennomex.fashion.net.NetData;

/**
 * 删除图片
 */
public class CmdDeletePhoto extends NetData<EmptyData> {
    public CmdDeletePhoto() {
        super(Command.cmd_del_photo, "user/delPhoto");
    }

    public void cmd(String photo_id) {
        // The photo id goes out under the key "id", not "photo_id".
        addStringParameter("id", photo_id);
        addToken();
    }
}
