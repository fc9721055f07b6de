/*
 * Shows a captured photo sized to its aspect and lets the user pick another product to try, then
 * passes the photo and that product's data to a preview screen. The photo Uri comes from the
 * launching Intent in viewCreated, while state, marks, product_id and title come from the extras
 * bundle in initDataBundle. Choosing a product opens the product list for a result, and
 * onActivityResult replaces the product fields from that result before opening the preview with
 * the same photo and state. When the preview ends with an accepted code, its result is forwarded
 * to this screen's caller and the screen closes.
 */
package com.zennomex.fashion.view.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.util.Consts;
import com.zennomex.fashion.util.IntentUtil;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.Observable;

public class PaishouActivity extends BaseFragmentActivity<JsonModel<NetHandler>> {

    /**
     * An even value means a 3:4 photo and an odd value a square one; the value -1 stays only when
     * initDataBundle receives a null bundle.
     */
    @InjectData
    private int state = -1;

    @InjectData
    private ArrayList<String> marks;

    @InjectData
    private String product_id;

    @InjectData
    private String title;

    @InjectData
    private Uri uri;

    @InjectView(R.id.hf_preview)
    private ImageView hf_preview;

    @Override
    public int getLayoutID() {
        return R.layout.hf_paishou;
    }

    @Override
    public void initDataBundle(Bundle bundle) {
        // With a null bundle the fields keep their defaults, so state stays -1, and because -1 % 2
        // is -1 the square layout is used.
        if (bundle != null) {
            state = bundle.getInt("state");
            marks = bundle.getStringArrayList("marks");
            product_id = bundle.getString("product_id");
            title = bundle.getString("title");
        }
    }

    @Override
    public void onResumeView() {

    }

    @Override
    protected JsonModel<NetHandler> initJsonModel() {
        return null;
    }


    @Override
    public void viewCreated() {
        setHomeAction(false);
        setTitle(R.string.hf_title_paishou);
        uri = getIntent().getData();
        hf_preview.setImageURI(uri);
        ViewGroup.LayoutParams params = hf_preview.getLayoutParams();
        // The height always equals the screen width; with a 1080 px screen width a 3:4 photo gets
        // 1080 * 3 / 4 = 810 px wide, and otherwise the width equals the height.
        params.height = SharedDataBase.getInstance().getScreenWidth();
        boolean isPhoto3n4 = state % 2 == 0;
        if (isPhoto3n4) {
            params.width = params.height * 3 / 4;
        } else {
            params.width = params.height;
        }
        hf_preview.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.hf_preview_btn:
                Intent intent = new Intent();
                intent.putExtra("tag", true);
                intent.putExtra("try", true);
                // Started for a result so that onActivityResult can read the chosen product_id,
                // title and marks.
                BaseActivity.newInstance(this, intent, BaseActivity.ActivityType.hf_product, Consts.REQUEST_TRY_OTHER_PRODUCT_CAMERA);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Consts.REQUEST_PREVIEW == requestCode) {
            // An OK, CANCELED or 999 result from the preview is passed unchanged to this screen's
            // caller before finishing; any other code leaves this screen open.
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED || resultCode == 999) {
                setResult(resultCode);
                finish();
            }
        } else if (Consts.REQUEST_TRY_OTHER_PRODUCT_CAMERA == requestCode) {
            if (RESULT_OK == resultCode && data != null) {
                product_id=data.getStringExtra("product_id");
                title=data.getStringExtra("title");
                marks=data.getStringArrayListExtra("marks");
                // The uri saved in viewCreated and the unchanged state are sent with the newly
                // chosen product.
                IntentUtil.startActivityPreview(title, product_id, marks, state, uri, this, Consts.REQUEST_PREVIEW);
            }
        }

    }

    @Override
    public void onActionBarItem(int itemid) {

    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void update(int reqid, Observable observable, Object data) {

    }
}
