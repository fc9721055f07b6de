/*
 * Product-list model with a product command and a tag command, both registered with the base.
 * cmdProduct and tag set parameters and commit. setSelected changes the cached tag list in place
 * to mark a single choice.
 */
package com.zennomex.fashion.model;

import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.cmd.CmdProduct;
import com.zennomex.fashion.net.cmd.CmdTag;
import com.zennomex.fashion.net.data.Product;
import com.zennomex.fashion.net.data.Tag;

import java.util.ArrayList;

public class ProductModel extends JsonModel<NetHandler> {
	private CmdProduct product = new CmdProduct();
	private CmdTag tag = new CmdTag();

	public ProductModel() {
		super();

		addData(product);
		addData(tag);
	}

	public ArrayList<Tag> getTagList() {
		return tag.getList();
	}

	/**
	 * Each tag is compared to data with equals; matches are set true and all others false.
	 * Example: for tags A, B, C with data equal to B, the result is false, true, false. For a null
	 * data argument, equals gives false, so every tag ends up unselected.
	 */
	public void setSelected(Tag data) {
		for (Tag t : tag.getList()) {
			if (t.equals(data)) {
				t.setSelected(true);
			} else {
				t.setSelected(false);
			}
		}
	}

	/**
	 * Always asks with true, the same value region() in EditModel passes to its list command.
	 */
	public void tag() {
		tag.cmd(true);
		tag.commit(true);
	}

	public ArrayList<Product> getList() {
		return product.getList();
	}

	public String getProductTitle() {
		return product.getTitle();
	}

	public void cmdProduct(boolean refresh, String theme_id, String tag_id, String search) {
		product.cmdProduct(refresh, theme_id, tag_id, search);
		product.commit(true);
	}

	public boolean hasMore() {
		return product.hasMore();
	}
}
