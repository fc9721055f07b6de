/*
 * Product-detail model with four registered commands: detail, related products, add-recommend and
 * add-done. Each request sets parameters with cmd and commits. Getters read the detail object, the
 * related list, the paging flag and the two counts. The base attaches any lifecycle observer to
 * all four commands, so one listener receives every result.
 */
package com.zennomex.fashion.model;

import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.cmd.CmdAddDone;
import com.zennomex.fashion.net.cmd.CmdAddRecommend;
import com.zennomex.fashion.net.cmd.CmdProductDetail;
import com.zennomex.fashion.net.cmd.CmdProductRelated;
import com.zennomex.fashion.net.data.Product;
import com.zennomex.fashion.net.data.ProductDetail;

import java.util.ArrayList;

public class ProductDetailModel extends JsonModel<NetHandler> {
	private CmdProductDetail detail = new CmdProductDetail();
	private CmdProductRelated related = new CmdProductRelated();
	private CmdAddRecommend addRecommend = new CmdAddRecommend();
	private CmdAddDone addDone = new CmdAddDone();

	public ProductDetailModel() {
		super();

		addData(detail);
		addData(related);
		addData(addRecommend);
		addData(addDone);
	}

	/**
	 * The product id goes to the add-recommend command. getRecommendCount reads that same
	 * command's count afterwards.
	 */
	public void addRecommend(String product_id) {
		addRecommend.cmd(product_id);
		addRecommend.commit(true);
	}

	/**
	 * Mirrors addRecommend but on the add-done command, whose count getDoneCount returns.
	 */
	public void addDone(String product_id) {
		addDone.cmd(product_id);
		addDone.commit(true);
	}

	public int getDoneCount() {
		return addDone.getCount();
	}

	public int getRecommendCount() {
		return addRecommend.getCount();
	}

	public void detail(String id) {
		detail.cmd(id);
		detail.commit(true);
	}

	/**
	 * refresh and product_id are both passed to the related command. hasMore and getList then read
	 * that command's paging state and items.
	 */
	public void related(boolean refresh, String product_id) {
		related.cmd(refresh, product_id);
		related.commit(true);
	}

	public ProductDetail getProductDetail() {
		return detail.getData();
	}

	public ArrayList<Product> getList() {
		return related.getList();
	}

	public boolean hasMore() {
		return related.hasMore();
	}
}
