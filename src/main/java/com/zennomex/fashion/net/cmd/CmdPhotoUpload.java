/*
 * Uploads an image file with a title and product id as a multipart request carrying the token.
 */
package com.zennomex.fashion.net.cmd;

import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.EmptyData;
import com.zennomex.fashion.net.NetData;

import java.io.File;
import java.net.URLEncoder;

/**
 * 上传图片
 */
public class CmdPhotoUpload extends NetData<EmptyData> {
    public CmdPhotoUpload() {
        super(Command.cmd_photo_upload, "photo/upload");
    }

    public void cmd(String user_id, String product_id, File image, String title) {
        // The title is URL-encoded in UTF-8 before sending, so "a b" becomes "a+b". If encoding
        // throws, for example on a null title, the title is left out and the rest still goes.
        try {
            addStringParameter("title", URLEncoder.encode(title, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        addStringParameter("product_id", product_id);
        addFileParameter("image", image);
        addToken();
    }
}
