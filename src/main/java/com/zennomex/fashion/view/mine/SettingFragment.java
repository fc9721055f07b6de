/*
 * Drives the settings screen: it shows the image cache size, keeps the push toggle in step with
 * the stored preference, and sends each row click to a dialog, a screen or a background task.
 * Version checks go through SettingModel: a click asks the model, the model's notification arrives
 * in update and is re-sent as a message, and handleMessage then chooses between an update dialog
 * and a toast. Cache clearing and share-image copying run in AsyncTasks whose onPostExecute
 * updates the view. Logout clears stored user data and returns RESULT_OK to the caller.
 */
package com.zennomex.fashion.view.mine;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.image.ImageUtils;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.SettingModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.util.DialogUtil;
import com.zennomex.fashion.util.DownloadFactory;
import com.zennomex.fashion.util.IntentUtil;
import com.zennomex.fashion.image.Utils;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseSharedFragment;
import com.zennomex.fashion.view.main.WebViewActivity;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.Observable;

public class SettingFragment extends BaseSharedFragment<SettingModel> {

    @InjectView(R.id.hf_set_push)
    private ImageView hf_set_push;
    @InjectView(R.id.hf_set_clear_cache)
    private TextView hf_set_clear_cache;

    @Override
    public int getLayoutID() {
        return R.layout.hf_setting;
    }

    @Override
    public void initDataBundle(Bundle data) {

    }

    @Override
    public void viewCreated() {
        setHomeAction(false);
        setTitle(R.string.hf_title_setting);
        // The label is filled once here and changed again only after the cache is cleared, not on
        // resume.
        setCacheSize(Utils.getCacheSize(getActivity()));
        boolean isMsgOn = SharedDataBase.getInstance().isMsgOn();
        hf_set_push.setSelected(isMsgOn);
        // Reapplies the stored choice to the push agent on every view creation, so the agent's
        // state follows the same flag the toggle shows.
        setMsg(isMsgOn);
    }

    private void setMsg(boolean isOn){
        PushAgent mPushAgent = PushAgent.getInstance(getActivity());
        if(isOn){
            mPushAgent.enable();
        } else {
            mPushAgent.disable();
        }
    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onActionBarItem(int id) {
    }

    @Override
    protected SettingModel initJsonModel() {
        return new SettingModel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hf_set_push://消息推送
                // Reads the stored flag rather than the view's selected state, then writes, shows
                // and applies its inverse, so the preference, the toggle and the push agent agree.
                boolean isMsgOn = SharedDataBase.getInstance().isMsgOn();
                SharedDataBase.getInstance().setMsgOn(!isMsgOn);
                hf_set_push.setSelected(!isMsgOn);
                setMsg(!isMsgOn);
                break;
            case R.id.hf_set_clear_cache://清除缓存
                DialogUtil.showDialog(getActivity(), "", "清除缓存", getString(R.string.hf_ok),
                        getString(R.string.hf_cancel), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Runs only after the user confirms; the deletion happens off the
                                // main thread.
                                new ClearCache().execute();
                            }
                        });

                break;
            case R.id.hf_set_feedback://意见反馈
                IntentUtil.startActivity(getActivity(), FeedbackActivity.class);

                break;


            case R.id.hf_set_contact_us://联系我们
                WebViewActivity.newInstance(getActivity(),
                        getString(R.string.hf_set_contact_us), "http://www.shop.example/api/about/us",
                        0, false);
                break;
            case R.id.hf_set_share:
                new Share().execute();
                break;
            case R.id.hf_set_version://版本更新
                // The answer arrives later through update and handleMessage as cmd_version.
                getJsonModel().updateVersion();
                showRefreshProgressBar();
                break;

            case R.id.hf_set_user_protocol://用户协议
                WebViewActivity.newInstance(getActivity(),
                        getString(R.string.hf_set_user_protocol), "http://www.shop.example/api/about/index",
                        0, false);
                break;
            case R.id.hf_set_tips: //使用指南
                BaseActivity.newInstance(getActivity(), BaseActivity.ActivityType.hf_tips, 0);
                break;
            case R.id.hf_logout:
                popExitDialog();
                break;
        }
    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void update(int cmd, Observable observable, Object data) {
        // Forwards every model command as a message, so the reply is handled in handleMessage
        // rather than inside the observer call.
        sendEmptyMessage(cmd);
    }

    @Override
    public void handleMessage(Message msg) {
        // The base class handles the message first; only cmd_version is acted on here.
        super.handleMessage(msg);
        if (Command.cmd_version == msg.what) {
            if (getJsonModel().hasVersion()) {
                popVersionDialog();
            } else {
                showToast("已是最新版本");
            }
        }
    }

    private void popVersionDialog() {
        // Shown only when the model reports a newer version; confirming downloads the package the
        // model returned into a file named fashion.apk.
        DialogUtil.showDialog(getActivity(), getString(R.string.hf_tip),
                getString(R.string.hf_dialog_new_info), getString(R.string.hf_ok),
                getString(R.string.hf_cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 更新新版
                        DownloadFactory.instance().download(
                                getActivity(), getJsonModel().getPackage(), "fashion.apk");
                        // Records the version time after the download is requested.
                        SharedDataBase.getInstance().setVersionTime();
                    }
                });

    }


    private void popExitDialog() {
        DialogUtil.showDialog(getActivity(), getString(R.string.hf_tip),
                getString(R.string.hf_dialog_exit), getString(R.string.hf_dialog_ok),
                getString(R.string.hf_dialog_cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                });
    }

    private void logout() {
        SharedDataBase.getInstance().removeUserData();
        // The result is set before finishing so the calling activity receives RESULT_OK for the
        // logout.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void setCacheSize(long size) {
        // Converts bytes to megabytes, e.g. 3,145,728 bytes / 1024 / 1024 = 3.0, shown as
        // Utils.format(3.0) followed by "MB".
        float cacheSize = (float) size / 1024 / 1024;
        hf_set_clear_cache.setText(getString(R.string.hf_set_clear_cache,
                Utils.format(cacheSize) + "MB"));
    }

    class ClearCache extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            Utils.delete(ImageUtils.getCacheDir());

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Shows zero instead of measuring the directory again after deletion.
            setCacheSize(0);
        }

    }

    class Share extends AsyncTask<Void, Void, File> {
        @Override
        protected File doInBackground(Void... params) {

            // Runs on a background thread; a null result skips sharing in onPostExecute.
            return ImageUtils.copySharedFile("tuijian.jpg");
        }

        @Override
        protected void onPostExecute(final File result) {
            super.onPostExecute(result);

            if (result != null) {
                // The share carries an empty URL, the app name and the local path of the copied
                // image.
                openShare(new ShareData() {

                    @Override
                    public String getUrl() {
                        return "";
                    }

                    @Override
                    public String getName() {
                        return getString(R.string.app_name);
                    }

                    @Override
                    public String getShareImageurl() {
                        return result.getPath();
                    }
                });
            }
        }
    }
}
