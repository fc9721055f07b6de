/*
 * Edits the signed-in user's avatar, nickname, gender, region and signature, and submits them
 * through EditModel. viewCreated asks the model for the region list and, unless a user came in the
 * arguments, for the user info. Model results arrive through update, which posts the request id
 * with sendEmptyMessage so that handleMessage fills the views. Pickers and input screens change
 * the views and the gender, province_id and city_id fields, and submit sends these along with any
 * new avatar file. A finished edit ends the activity with RESULT_OK.
 */
package com.zennomex.fashion.view.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.image.ImageWorker;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.EditModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.data.City;
import com.zennomex.fashion.net.data.Province;
import com.zennomex.fashion.net.data.User;
import com.zennomex.fashion.util.Consts;
import com.zennomex.fashion.util.DialogUtil;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseUploadImageFragment;
import com.zennomex.fashion.view.custom.CircleImageDrawable;
import com.zennomex.fashion.view.custom.MyListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

public class EditUserInfoFragment extends BaseUploadImageFragment<EditModel> {

	@InjectView(R.id.hf_head_icon)
	private ImageView hf_head_icon;

	@InjectView(R.id.hf_nick_name)
	private TextView hf_nick_name;

	@InjectView(R.id.hf_gender)
	private TextView hf_gender;

	@InjectView(R.id.hf_address)
	private TextView hf_address;

	@InjectView(R.id.hf_signature)
	private TextView hf_signature;

	/**
	 * Index into R.array.gender. It stays 0 unless the loaded user or the gender dialog sets it,
	 * and it is submitted as its decimal string.
	 */
	@InjectData
	private int gender = 0;

	/**
	 * Set together with city_id by the city dialog; submit sends whatever the two fields hold.
	 */
	@InjectData
	private String province_id;

	@InjectData
	private String city_id;
	
	@Override
	protected EditModel initJsonModel() {
		return new EditModel();
	}

	@Override
	public int getLayoutID() {
		return R.layout.hf_user_edit;
	}

	@Override
	public void onResumeView() {
	}

	@Override
	public void initDataBundle(Bundle data) {
		if (data != null) {
			// A user passed in the arguments is stored in the model so that viewCreated can skip
			// the fetch.
			User user = data.getParcelable("user");
			getJsonModel().setUserInfo(user);
		}
	}

	@Override
	public void viewCreated() {
		setHomeAction(false);
		setTitle(R.string.hf_title_user_edit);
		addButtonAction(R.string.hf_submit, R.string.hf_ok);
		// The region list is requested every time, because the address picker depends on it.
		getJsonModel().region();
		if (getJsonModel().getUserInfo() == null) {
			getJsonModel().userInfo();
		} else {
			// When a user is already present, posting cmd_user_info runs the same fill path as a
			// finished fetch.
			sendEmptyMessage(Command.cmd_user_info);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (Command.cmd_user_info == msg.what) {
			User user = getJsonModel().getUserInfo();
			hf_nick_name.setText(user.getScreen_name());
			int genderIdx = -1;
			try {
				// Gender arrives as a numeric string indexing R.array.gender. A non-numeric value
				// leaves the text unset. The submitted gender field is set with the text, so a save
				// keeps the user's gender.
				genderIdx = Integer.parseInt(user.getGender());
			} catch (Exception e) {
				genderIdx = -1;
			}
			// Only a non-negative index changes gender and the text; for example "1" selects the
			// second array entry.
			if (genderIdx >= 0) {
				gender = genderIdx;
				setGender(genderIdx);
			}
			hf_signature.setText(user.getSignature());
			initHead();
			hf_address.setText(new StringBuilder().append(user.getProvince_name()).append(" ")
					.append(user.getCity_name()));
		} else if (Command.cmd_user_edit == msg.what) {
			// The edit request finished, so the screen closes with RESULT_OK for the caller.
			backLastView();
		}
	}

	private void setGender(int genderIdx) {
		hf_gender.setText(getResources().getStringArray(R.array.gender)[genderIdx]);
	}

	private void backLastView() {
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	private void initHead() {
		// The avatar comes from the stored head image url, not from the User object.
		String temp = SharedDataBase.getInstance().getHeadImage();
		if (!TextUtils.isEmpty(temp)) {
			ImageWorker.instance().loadOvalImage(temp, hf_head_icon, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hf_head_icon_item:
			popHeadOption();
			break;
		// Name and signature open the shared input screen with the current text. Their separate
		// request codes route each result back to the right view in onActivityResult.
		case R.id.hf_nick_name: {
			Intent data = new Intent();
			data.putExtra("title", getString(R.string.hf_input_name_title));
			data.putExtra("hint", getString(R.string.hf_input_name_hint));
			data.putExtra("input", hf_nick_name.getText());
			BaseActivity.newInstance(getActivity(), data, BaseActivity.ActivityType.hf_input, Consts.REQUEST_INPUT_EDIT_NAME);
			break;
		}
		case R.id.hf_gender:
			popDialogGender();
			break;
		case R.id.hf_address:
			popDialogProvince();
			break;
		case R.id.hf_password:
			BaseActivity.newInstance(getActivity(), BaseActivity.ActivityType.hf_forget, 0);
			break;
		case R.id.hf_signature: {
			Intent data = new Intent();
			data.putExtra("title", getString(R.string.hf_input_sign_title));
			data.putExtra("hint", getString(R.string.hf_input_sign_hint));
			data.putExtra("input", hf_signature.getText());
			BaseActivity.newInstance(getActivity(), data, BaseActivity.ActivityType.hf_input, Consts.REQUEST_INPUT_EDIT_SIGN);
			break;
		}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Consts.REQUEST_INPUT_EDIT_NAME == requestCode) {
			// Only an OK result that carries data changes the text, so a cancelled input leaves
			// the field as it was.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String input = data.getStringExtra("input");
				hf_nick_name.setText(input);
			}
		} else if (Consts.REQUEST_INPUT_EDIT_SIGN == requestCode) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String input = data.getStringExtra("input");
				hf_signature.setText(input);
			}
		}
	}

	@Override
	public void onActionBarItem(int id) {
		if (R.string.hf_submit == id) {
			submit();
		}
	}

	@Override
	public void onRefreshComplete() {
	}

	@Override
	public void update(int reqID, Observable observable, Object data) {
		// Forwards every model callback as a message keyed by the request id, so that all view
		// updates happen in handleMessage.
		sendEmptyMessage(reqID);
	}

	@Override
	protected void onPutImage(File image) {
		// Keeps the picked file for submit and shows it right away as a round avatar. Without a
		// pick, avatar stays null.
		avatar = image;
		Bitmap bm = createBitmap(avatar);
		hf_head_icon.setImageDrawable(new CircleImageDrawable(getResources(), bm));
	}

	private File avatar;

	private void submit() {
		String nickname = hf_nick_name.getText().toString();
		String sign = hf_signature.getText().toString();
		if (nickname == null) {
			nickname = "";
		}
		if (sign == null) {
			sign = "";
		}
		showRefreshProgressBar();
		// Sends the texts, the gender index as a string and the chosen region ids together with
		// the avatar file.
		getJsonModel().edit(avatar, nickname, sign, String.valueOf(gender), city_id, province_id);
	}

	private void popDialogProvince() {
		ArrayList<Province> list = getJsonModel().getRegionList();
		// Without a loaded region list, a tap only triggers a reload; the user must tap again once
		// the list arrives.
		if (list == null || list.isEmpty()) {
			showRefreshProgressBar();
			getJsonModel().region();
		} else {
			DialogUtil.showDialog(getActivity(), null, list, new MyListDialog.IItemDialog<Province>() {

				@Override
				public View updateView(Province data, int index) {
					return DialogUtil.updateDialog(getActivity(), data.getProvince_name(), index);
				}

				@Override
				public void onClick(Dialog dialog, Province province, int which) {
					// Picking a province opens its cities. Nothing is stored until a city is
					// chosen.
					popDialogCity(province);
				}
			});
		}
	}

	private void popDialogCity(final Province province) {
		ArrayList<City> list = province.getCity_list();
		DialogUtil.showDialog(getActivity(), null, list, new MyListDialog.IItemDialog<City>() {
			@Override
			public View updateView(City data, int index) {
				return DialogUtil.updateDialog(getActivity(), data.getCity_name(), index);
			}

			@Override
			public void onClick(Dialog dialog, City city, int which) {
				// Both ids are set in the same step, so the pair that gets submitted matches the
				// text shown.
				province_id = province.getId();
				city_id = city.getId();
				hf_address.setText(new StringBuilder().append(province.getProvince_name()).append(" ")
						.append(city.getCity_name()));
			}
		});
	}

	private void popDialogGender() {
		String[] genderArray = getResources().getStringArray(R.array.gender);
		DialogUtil.showDialog(getActivity(), null, genderArray, new MyListDialog.IItemDialog<String>() {

			@Override
			public View updateView(String data, int position) {
				return DialogUtil.updateDialog(getActivity(), data, position);
			}

			@Override
			public void onClick(Dialog dialog, String name, int which) {
				// The dialog position is used directly as the gender index, since both the list
				// and the label come from R.array.gender.
				gender = which;
				setGender(gender);
			}
		});
	}
}
