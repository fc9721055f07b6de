/*
 * Declares the callback a tag drop-down uses to report which Tag the user picked.
 */
package com.zennomex.fashion.view.product;

import com.zennomex.fashion.net.data.Tag;

public interface IProductDownList {
	void onItem(Tag tag);
}
