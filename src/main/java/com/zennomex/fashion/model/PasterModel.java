/*
 * Model for one paster command. It commits with no parameters, exposes the list, and can fill that
 * list directly from a given one.
 */
package com.zennomex.fashion.model;

import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.cmd.CmdPaster;
import com.zennomex.fashion.net.data.Paster;

import java.util.ArrayList;

public class PasterModel extends JsonModel<NetHandler> {
	private CmdPaster paster = new CmdPaster();

	public PasterModel() {
		super();

		addData(paster);
	}

	public void paster() {
		paster.commit(true);
	}

	public ArrayList<Paster> getPasterList() {
		return paster.getList();
	}

	/**
	 * Hands the given list to the command's addAllData without making any request.
	 */
	public void setPasterList(ArrayList<Paster> list) {
		paster.addAllData(list);
	}
}
