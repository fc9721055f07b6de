/*
 * Search model that pairs a hot-words command with a local search-history list kept as JSON in
 * SharedDataBase. initHistory loads the stored JSON once into memory. saveHistory updates the list
 * and writes all of it back. clearHistory empties both the store and memory.
 */
package com.zennomex.fashion.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.cmd.CmdHotWords;
import com.zennomex.fashion.net.data.HotWords;
import com.zennomex.fashion.net.data.NetDataUtils;

import java.util.ArrayList;

public class SearchModel extends JsonModel<NetHandler> {
	private CmdHotWords hotwords = new CmdHotWords();
	private ArrayList<String> history = new ArrayList<String>();

	public SearchModel() {
		super();

		addData(hotwords);
	}

	public void cmdHotWords() {
		hotwords.commit(true);
	}

	public ArrayList<HotWords> getList() {
		return hotwords.getList();
	}

	public ArrayList<String> getHistoryList() {
		return history;
	}

	/**
	 * Loads only while the in-memory list is empty, so repeated calls do not reread storage. An
	 * empty stored string, which clearHistory writes, is skipped by the isEmpty check.
	 */
	public void initHistory() {
		if (history.isEmpty()) {
			String json = SharedDataBase.getInstance().getSearchHistory();
			if (!TextUtils.isEmpty(json)) {
				ArrayList<String> array = NetDataUtils.fromJsonArray(json, new TypeToken<ArrayList<String>>() {
				});
				history.clear();
				history.addAll(array);
			}
		}
	}

	public void clearHistory() {
		SharedDataBase.getInstance().setSearchHistory("");
		history.clear();
	}

	/**
	 * Removing before inserting keeps entries unique and newest first. For example, history [a, b]
	 * after saveHistory("b") becomes [b, a]. The list has no size limit, and the whole list is
	 * serialized on each call.
	 */
	public void saveHistory(String item) {
		history.remove(item);
		history.add(0, item);

		Gson gson = new Gson();
		String json = gson.toJson(history);
		SharedDataBase.getInstance().setSearchHistory(json);
	}
}
