/*
 * Home-screen model that owns fourteen command objects covering themes, rankings, ads,
 * recommendations, user info, photos, visits, message counts, version and permissions. The
 * constructor registers all of them with the JsonModel base, so one observer given to onCreate or
 * onResume is attached to every command at once. Request methods usually call the command's cmd
 * with the arguments and then commit(true). The getters only read what each command currently
 * stores. addRecommend and addDone repeat the same pairs that ProductDetailModel uses, each on its
 * own command instance.
 */
package com.zennomex.fashion.model;

import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.cmd.CmdAd;
import com.zennomex.fashion.net.cmd.CmdAddDone;
import com.zennomex.fashion.net.cmd.CmdAddRecommend;
import com.zennomex.fashion.net.cmd.CmdDeletePhoto;
import com.zennomex.fashion.net.cmd.CmdPermissions;
import com.zennomex.fashion.net.cmd.CmdProductRank;
import com.zennomex.fashion.net.cmd.CmdRecommend;
import com.zennomex.fashion.net.cmd.CmdTheme;
import com.zennomex.fashion.net.cmd.CmdUpdateMsg;
import com.zennomex.fashion.net.cmd.CmdUserInfo;
import com.zennomex.fashion.net.cmd.CmdUserPhoto;
import com.zennomex.fashion.net.cmd.CmdUserRecommend;
import com.zennomex.fashion.net.cmd.CmdUserVisit;
import com.zennomex.fashion.net.cmd.CmdVersion;
import com.zennomex.fashion.net.data.AD;
import com.zennomex.fashion.net.data.Photo;
import com.zennomex.fashion.net.data.Product;
import com.zennomex.fashion.net.data.Recommend;
import com.zennomex.fashion.net.data.Theme;
import com.zennomex.fashion.net.data.User;
import com.zennomex.fashion.net.data.Visit;

import java.util.ArrayList;

public class HomeModel extends JsonModel<NetHandler> {
	private CmdTheme theme = new CmdTheme();
	private CmdProductRank rank = new CmdProductRank();
	private CmdRecommend recommend = new CmdRecommend();
	private CmdAd ad = new CmdAd();
	private CmdUserInfo user = new CmdUserInfo();
	private CmdUserPhoto photo = new CmdUserPhoto();
	private CmdUserRecommend good = new CmdUserRecommend();
	private CmdUserVisit visit = new CmdUserVisit();
	private CmdUpdateMsg msg = new CmdUpdateMsg();
	private CmdAddRecommend addRecommend = new CmdAddRecommend();
	private CmdAddDone addDone = new CmdAddDone();
	private CmdVersion version = new CmdVersion();
	private CmdPermissions permissions = new CmdPermissions();
	private CmdDeletePhoto delPhoto = new CmdDeletePhoto();

	/**
	 * Every field must be added here. A command left out would get no observer or lifecycle calls
	 * from the base loops. The order only sets the order in which those loops visit the commands.
	 */
	public HomeModel() {
		super();

		addData(theme);
		addData(rank);
		addData(ad);
		addData(recommend);
		addData(user);
		addData(good);
		addData(visit);
		addData(photo);
		addData(delPhoto);
		addData(msg);
		addData(addRecommend);
		addData(addDone);
		addData(version);
		addData(permissions);

	}

	/**
	 * The id goes to the delete command's cmd before the commit. The resulting list is not read
	 * back here.
	 */
	public void deletePhoto(String id) {
		delPhoto.cmd(id);
		delPhoto.commit(true);
	}

	/**
	 * Unlike most requests here, this commits without calling cmd first, so the command keeps
	 * whatever state it already has.
	 */
	public void permissions() {
		permissions.commit(true);
	}

	/**
	 * Reads the permissions command's hasCanRun result directly. Nothing in this model refreshes
	 * it except permissions().
	 */
	public boolean hasCanRun() {
		return permissions.hasCanRun();
	}

	public void updateVersion() {
		version.cmd();
		version.commit(true);
	}

	public void addRecommend(String product_id) {
		addRecommend.cmd(product_id);
		addRecommend.commit(true);
	}

	public void addDone(String product_id) {
		addDone.cmd(product_id);
		addDone.commit(true);
	}

	/**
	 * Count held by the add-done command, the same instance that addDone(product_id) commits.
	 */
	public int getDoneCount() {
		return addDone.getCount();
	}

	/**
	 * Count held by the add-recommend command that addRecommend(product_id) commits.
	 */
	public int getRecommendCount() {
		return addRecommend.getCount();
	}

	public void updateMsg() {
		msg.cmd();
		msg.commit(true);
	}

	/**
	 * This getter and the three that follow all read counters from the single msg command
	 * refreshed by updateMsg.
	 */
	public int getNew_product() {
		return msg.getNew_product();
	}

	public int getNew_rank() {
		return msg.getNew_rank();
	}

	public int getNew_one() {
		return msg.getNew_one();
	}

	public int getNew_message() {
		return msg.getNew_message();
	}

	public Recommend getRecommend() {
		return recommend.getData();
	}

	public void productRecommend() {
		recommend.cmd();
		recommend.commit(true);
	}

	public ArrayList<Product> getRankList() {
		return rank.getList();
	}

	/**
	 * refresh is passed unchanged to the rank command. hasRankMore then reports that same
	 * command's hasMore flag.
	 */
	public void productRank(boolean refresh) {
		rank.cmd(refresh);
		rank.commit(true);
	}

	public boolean hasRankMore() {
		return rank.hasMore();
	}

	public ArrayList<AD> getAdList() {
		return ad.getList();
	}

	/**
	 * Calls clear on the ad command in place of cmd, then commits. No parameters are passed.
	 */
	public void ad() {
		ad.clear();
		ad.commit(true);
	}

	public void theme(boolean refresh) {
		theme.cmd(refresh);
		theme.commit(true);
	}

	public ArrayList<Theme> getList() {
		return theme.getList();
	}

	/**
	 * Paging flag of the theme command, the same one that theme(refresh) commits.
	 */
	public boolean isLoadMore() {
		return theme.hasMore();
	}

	public void userInfo() {
		user.cmd();
		user.commit(true);
	}

	public User getUserInfo() {
		return user.getData();
	}

	/**
	 * Makes no request. It only passes null to the info command's addData, so later getUserInfo
	 * calls read whatever that command then holds.
	 */
	public void clearUserInfo() {
		user.addData(null);
	}

	public void cmdPhoto(boolean refresh) {
		photo.cmd(refresh);
		photo.commit(true);
	}

	public ArrayList<Photo> getPhotoList() {
		return photo.getList();
	}

	public void cmdGood(boolean refresh) {
		good.cmd(refresh);
		good.commit(true);
	}

	/**
	 * The "good" list comes from the user-recommend command, yet its items are Visit, the same
	 * element type getVisitList returns.
	 */
	public ArrayList<Visit> getGoodList() {
		return good.getList();
	}

	public void cmdVisit(boolean refresh) {
		visit.cmd(refresh);
		visit.commit(true);
	}

	public ArrayList<Visit> getVisitList() {
		return visit.getList();
	}

	public boolean hasVersion() {
		return version.hasVersion();
	}

	/**
	 * Reads from the same version command as hasVersion, which updateVersion refreshes.
	 */
	public String getPackage() {
		return version.getPackage();
	}
}
