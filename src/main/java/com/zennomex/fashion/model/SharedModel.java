/*
 * Share model registering one upload command: photoUpload passes the user, product, image file and
 * title to cmd and commits.
 */
package com.zennomex.fashion.model;

import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.cmd.CmdPhotoUpload;

import java.io.File;

public class SharedModel extends JsonModel<NetHandler> {
	private CmdPhotoUpload upload = new CmdPhotoUpload();

	public SharedModel() {
		super();

		addData(upload);
	}

	public void photoUpload(String user_id, String product_id, File image, String title) {
		upload.cmd(user_id, product_id, image, title);
		upload.commit(true);
	}
}
