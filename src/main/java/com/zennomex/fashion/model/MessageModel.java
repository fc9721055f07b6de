/*
 * Message-list model wrapping one paged command. cmdMsg passes refresh to it and commits,
 * getMsgList reads the items, and hasMore reports its paging flag.
 */
package com.zennomex.fashion.model;

import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.cmd.CmdMessage;
import com.zennomex.fashion.net.data.Msg;

import java.util.ArrayList;

public class MessageModel extends JsonModel<NetHandler> {
	private CmdMessage msg = new CmdMessage();

	public MessageModel() {
		super();

		addData(msg);
	}

	public ArrayList<Msg> getMsgList() {
		return msg.getList();
	}

	public void cmdMsg(boolean refresh) {
		msg.cmd(refresh);
		msg.commit(true);
	}

	public boolean hasMore() {
		return msg.hasMore();
	}
}
