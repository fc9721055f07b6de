/*
 * Generic list adapter that keeps its own copy of the data. setArrayList replaces the contents.
 * getView inflates the item layout only for new views and stores the created holder as the view's
 * tag, then bindData fills it for each position. After notifyDataSetChanged, an empty list asks
 * the pull list to show its empty message.
 */
package com.zennomex.fashion.view.pull.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennomex.fashion.R;

import java.util.ArrayList;

/**
 * 列表适配器基类：子类给出条目布局、ViewHolder 与数据绑定。条目视图带着它的 ViewHolder（tag）被复用。
 * 持有的下拉列表（可为 null）在数据为空时显示空数据提示。
 */
public abstract class BaseListViewAdapter<T, VH extends BaseListViewAdapter.ViewHolder> extends BaseAdapter {

	private final ArrayList<T> list = new ArrayList<T>();
	private LayoutInflater inflater;
	private IPullList pull;

	public BaseListViewAdapter(LayoutInflater inflater, IPullList pull) {
		this.inflater = inflater;
		this.pull = pull;
	}

	/** 复制一份数据，notifyDataSetChanged 之后才显示 */
	public void setArrayList(ArrayList<T> data) {
		// A null list empties the adapter.
		list.clear();
		if (data != null) {
			list.addAll(data);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	// 条目 id 即数据下标
	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH holder;
		// With a single item layout, any recycled view fits and already carries its VH as the tag.
		if (convertView == null) {
			convertView = inflater.inflate(getItemLayoutID(), parent, false);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (VH) convertView.getTag();
		}
		bindData(holder, position);
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Only the empty case is signalled to the pull list; non-empty data leaves it untouched
		// here.
		if (pull != null && list.isEmpty()) {
			pull.setEmptyData(R.string.hf_list_empty);
		}
	}

	public abstract int getItemLayoutID();

	public abstract VH createViewHolder(View item);

	public abstract void bindData(VH holder, int position);

	public static class ViewHolder {
		public ViewHolder(View item) {
		}
	}
}
