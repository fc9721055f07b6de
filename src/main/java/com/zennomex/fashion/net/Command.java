/*
 * Gives every request kind a distinct int id. The ids come from one counter that runs in
 * declaration order. They double as the request id passed to HttpJsonRequest and reported back
 * through IJSONRPCResponseHandler.
 */
package com.zennomex.fashion.net;

public class Command {
	/**
	 * Static initializers run top to bottom, so the values are 1 for cmd_err, 2 for cmd_login, and
	 * so on up to 30 for cmd_permissions. Inserting or reordering a line renumbers every constant
	 * after it.
	 */
	private static int id = 1;
	/**
	 * NetHandler.onError sends this value to observers, so request kinds and the error signal
	 * share one number space.
	 */
	public final static int cmd_err = id++;
	public final static int cmd_login = id++;
	public static final int cmd_login_third = id++;
	public static final int cmd_reg = id++;
	public static final int cmd_forget_password = id++;
	public static final int cmd_msg_send = id++;
	public final static int cmd_theme = id++;
	public final static int cmd_ad = id++;
	public final static int cmd_product_rank = id++;
	public final static int cmd_product_recommend = id++;
	public final static int cmd_product = id++;
	public final static int cmd_product_detail = id++;
	public final static int cmd_product_related = id++;
	public final static int cmd_tag = id++;
	public final static int cmd_hot_words = id++;
	public static final int cmd_user_info = id++;
	public static final int cmd_user_edit = id++;
	public static final int cmd_user_photo = id++;
	public static final int cmd_user_recommend = id++;
	public static final int cmd_user_visit = id++;
	public static final int cmd_add_recommend = id++;
	public static final int cmd_add_done = id++;
	public static final int cmd_del_photo = id++;
	public static final int cmd_region_list = id++;
	public static final int cmd_paster = id++;
	public static final int cmd_photo_upload = id++;
	public static final int cmd_message = id++;
	public static final int cmd_index_update_msg = id++;
	public static final int cmd_version = id++;
	public static final int cmd_permissions = id++;

	private Command() {
	}
}
