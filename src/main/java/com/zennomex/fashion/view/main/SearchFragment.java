/*
 * Runs the search screen: an edit field and submit button in the action bar, a hot-word panel and
 * a history list. viewCreated requests hot words and posts HISTORY; model results come back
 * through update as messages, and handleMessage fills the hot words or reloads or clears the
 * history. Submitting a key, or tapping a history entry, saves it to history, opens the product
 * screen with it and finishes the hosting activity, while tapping a hot word opens it in a
 * WebViewActivity.
 */
package com.zennomex.fashion.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.SearchModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.data.HotWords;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseFragment;
import com.zennomex.fashion.view.custom.EditTextByClear;
import com.zennomex.fashion.view.custom.SearchResultView;

import java.util.ArrayList;
import java.util.Observable;

public class SearchFragment extends BaseFragment<SearchModel> implements SearchResultView.OnSelectItemListener {

	@InjectView(R.id.hf_hot_words)
	private SearchResultView hf_hot_words;

	@InjectView(R.id.hf_history)
	private LinearLayout hf_history;

	@InjectView(R.id.hf_history_tip)
	private TextView hf_history_tip;

	@InjectView(R.id.hf_clear_history)
	private TextView hf_clear_history;

	private EditTextByClear search_edit;

	/**
	 * Local message codes handled in handleMessage beside the Command ids; they must not equal any
	 * Command id, or one branch would shadow the other.
	 */
	final int HISTORY = 10009;

	final int CLEAR_HISTORY = 10010;

	@Override
	public int getLayoutID() {
		return R.layout.hf_search;
	}

	@Override
	public void initDataBundle(Bundle bundle) {

	}

	@Override
	public void viewCreated() {
		setHomeAction(false);

		// Replaces the action bar's custom view with the search edit field.
		search_edit = (EditTextByClear) setMyView(R.layout.hf_search_edit);

		// The string id serves as both label and item id, which onActionBarItem matches against.
		addButtonAction(R.string.hf_search_submit, R.string.hf_search_submit);

		getJsonModel().cmdHotWords();
		// History is loaded through the handler rather than inline, the same path CLEAR_HISTORY
		// takes.
		sendEmptyMessage(HISTORY);
	}

	@Override
	public void onResumeView() {

	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (Command.cmd_hot_words == msg.what) {
			ArrayList<HotWords> list = getJsonModel().getList();
			hf_hot_words.updateView(list, this);

		} else if (HISTORY == msg.what) {
			getJsonModel().initHistory();
			updateHistory(getJsonModel().getHistoryList());
		} else if (CLEAR_HISTORY == msg.what) {
			getJsonModel().clearHistory();
			updateHistory(getJsonModel().getHistoryList());
		}
	}

	@Override
	public void onActionBarItem(int itemid) {
		if (R.string.hf_search_submit == itemid) {
			String key = search_edit.getEditableText().toString();
			// Null or empty text shows an error toast; a key of only spaces is not empty and is
			// submitted.
			if (TextUtils.isEmpty(key)) {
				showToast(R.string.hf_search_submit_err);
			} else {
				gotoProduct(key);
			}
		}
	}

	@Override
	protected SearchModel initJsonModel() {
		return new SearchModel();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hf_clear_history) {
			sendEmptyMessage(CLEAR_HISTORY);
		}
	}

	@Override
	public void onRefreshComplete() {

	}

	@Override
	public void update(int reqid, Observable observable, Object data) {
		sendEmptyMessage(reqid);
	}

	@Override
	public void onSelectItem(HotWords data) {
		WebViewActivity.newInstance(getActivity(), data.getName(),
				data.getUrl(), 0);
	}

	private void updateHistory(ArrayList<String> list) {

		// Cleared first so repeated loads do not duplicate rows; a null or empty list then hides
		// the tip and the clear button.
		hf_history.removeAllViews();

		if (list == null || list.isEmpty()) {
			hf_history_tip.setVisibility(View.GONE);
			hf_clear_history.setVisibility(View.GONE);
			return;
		} else {
			hf_history_tip.setVisibility(View.VISIBLE);
			hf_clear_history.setVisibility(View.VISIBLE);
		}

		TextView textView;
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String key = (String) v.getTag();
				gotoProduct(key);
			}
		};

		for (String name : list) {
			// Inflated against the container for its layout params but not attached, then added
			// explicitly below.
			textView = (TextView) inflater.inflate(
					R.layout.hf_item_search_history, hf_history, false);
			textView.setText(name);
			// The tag carries the key that the shared listener reads back on tap.
			textView.setTag(name);
			textView.setOnClickListener(click);

			hf_history.addView(textView);
		}
	}

	private void gotoProduct(String key) {
		getJsonModel().saveHistory(key);

		Intent intent = new Intent();
		intent.putExtra("search", key);

		BaseActivity.newInstance(getActivity(), intent,
				BaseActivity.ActivityType.hf_product, 0);

		// Finishing the activity removes the search screen once the product screen has been
		// launched.
		getActivity().finish();
	}

}
