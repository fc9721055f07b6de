/*
 * Lists the list operations that RTPullAdapter relies on to attach its header and footer and
 * reposition the list.
 */
package com.zennomex.fashion.view.pull.list;

import android.view.View;

public interface IPullList {
	void addFooterView(View v);

	void addHeaderView(View v);

	int getFooterViewsCount();

	int getHeaderViewsCount();

	int getLastVisiblePosition();

	void invalidateViews();

	boolean removeFooterView(View v);

	void setSelection(int position);

	void setEmptyData(int resid);

	void setEmptyData(String text);

	void setEmptyData(View view);
}
