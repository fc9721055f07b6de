/*
 * Shows the photo with product marks and optional pasters drawn over it, then saves the combined
 * picture and opens a sharing screen. initMarkView gives the mark layer and the photo one shared
 * size and loads up to five mark images at positions scaled from reference coordinates.
 * initPasterView adds or removes pasters in slots numbered from 10 upward. Results from the paster
 * picker, the product picker and the share screen return through onActivityResult, and the share
 * result closes this screen with the same code. On the first preview, delayed messages run a
 * two-step tutorial overlay, and mx and my pass the position of the third mark to it.
 */
package com.zennomex.fashion.view.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.image.ImageWorker;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.data.Paster;
import com.zennomex.fashion.util.Consts;
import com.zennomex.fashion.util.FileManager;
import com.zennomex.fashion.util.IntentUtil;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseFragmentActivity;
import com.zennomex.fashion.view.camera.mark.ImgMarkView;
import com.zennomex.fashion.view.camera.mark.Mark;

import java.util.ArrayList;
import java.util.Observable;

public class PreviewActivity extends BaseFragmentActivity<JsonModel<NetHandler>> implements ImgMarkView.MarkClickListener {

    @InjectView(R.id.hf_mark)
    private ImgMarkView hf_mark;
    @InjectView(R.id.hf_preview)
    private ImageView hf_preview;
    @InjectView(R.id.btn_try)
    private TextView btn_try;
    @InjectView(R.id.jiaochengbg)
    private RelativeLayout jiaochengbg;

    @InjectData
    private ArrayList<String> marks;

    @InjectData
    private String product_id;

    @InjectData
    private String title;

    @InjectData
    private ArrayList<Paster> list;

    /**
     * True while the second tutorial step is still pending; a tap on the overlay then shows that
     * step instead of hiding the overlay.
     */
    @InjectData
    private boolean isAgain = false;

    @InjectData
    private int state = -1;

    /**
     * Message codes for the two tutorial steps, handled in handleMessage.
     */
    private final int JC_PREVIEW_1 = 10000;
    private final int JC_PREVIEW_2 = 10001;
    /**
     * Offset of the mark in slot 2, set in initMarkView and used to place the first tutorial
     * image.
     */
    private int mx, my;

    // Mark positions on a 1080-high reference image, one row per hand type
    private float[][] markx = {{234, 412, 571, 723, 900}, {948, 751, 551, 337, 137}};
    /**
     * Vertical coordinates that pair entry by entry with markx; initMarkView picks the row by
     * handtype.
     */
    private float[][] marky = {{544, 422, 513, 613, 641}, {737, 208, 112, 165, 401}};

    @Override
    public int getLayoutID() {
        return R.layout.hf_preview;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_home_btn:
                // The home button returns RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.jiaochengbg:
                if (isAgain) {
                    sendEmptyMessageDelayed(JC_PREVIEW_2, 10);
                } else {
                    jiaochengbg.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_tiezhi:
                Intent data = new Intent();
                if (list != null) {
                    data.putParcelableArrayListExtra("list", list);
                }
                // The current paster list, when there is one, is sent so the picker opens with the
                // earlier selections.
                BaseActivity.newInstance(this, data, BaseActivity.ActivityType.hf_paster, Consts.REQUEST_PASTER);
                break;
            case R.id.btn_try:
                Intent intent = new Intent();
                intent.putExtra("tag", true);
                intent.putExtra("try", true);
                BaseActivity.newInstance(this, intent, BaseActivity.ActivityType.hf_product, Consts.REQUEST_TRY_OTHER_PRODUCT_CAMERA);
                break;
            case R.id.btn_ok:
                gotoShareView();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void initDataBundle(Bundle bundle) {
        if (bundle != null) {
            state = bundle.getInt("state");
            marks = bundle.getStringArrayList("marks");
            product_id = bundle.getString("product_id");
            title = bundle.getString("title");
        }
    }

    @Override
    public void viewCreated() {
        setHomeAction(false);
        setTitle(R.string.hf_title_preview);
        hf_preview.setImageURI(getIntent().getData());
        initMarkView();
        if (SharedDataBase.getInstance().isFirstPreview()) {
            isAgain = true;
            // isAgain is set before the delayed message so that a tap on the overlay moves to step
            // two instead of closing it.
            sendEmptyMessageDelayed(JC_PREVIEW_1, 1000);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (JC_PREVIEW_1 == msg.what) {
            // Step one places its image below the action bar, at the offset of the mark in slot 2.
            jiaochengbg.removeAllViews();
            jiaochengbg.setVisibility(View.VISIBLE);
            ImageView image = new ImageView(this);
            image.setImageResource(R.drawable.hf_jc_preview2);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.actionbar_height) + my;
            lp.leftMargin = mx;
            jiaochengbg.addView(image, lp);
        } else if (JC_PREVIEW_2 == msg.what) {
            // Clearing the flag makes the next tap on the overlay hide it.
            isAgain = false;
            jiaochengbg.removeAllViews();
            View hf_options = findViewById(R.id.hf_options);
            ImageView image = new ImageView(PreviewActivity.this);
            image.setImageResource(R.drawable.hf_jc_preview1);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            // Measured sizes are used here, so this needs layout to have already run.
            lp.bottomMargin = hf_options.getMeasuredHeight() - btn_try.getBottom();
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.jc_shared1);
            jiaochengbg.addView(image, lp);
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
    public void update(int reqid, Observable observable, Object data) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Consts.REQUEST_SHARED == requestCode) {
            // Accepted share results are forwarded unchanged to this screen's caller; any other
            // code keeps the preview open.
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED || resultCode == 999) {
                setResult(resultCode);
                finish();
            }
        } else if (Consts.REQUEST_PASTER == requestCode) {
            if (RESULT_OK == resultCode && data != null) {
                // The returned list replaces the old one, and initPasterView then loads or
                // releases each slot to match the new flags.
                list = data.getParcelableArrayListExtra("list");
                initPasterView();
            }
        } else if (Consts.REQUEST_TRY_OTHER_PRODUCT_CAMERA == requestCode) {
            if (RESULT_OK == resultCode && data != null) {
                product_id = data.getStringExtra("product_id");
                title = data.getStringExtra("title");
                marks = data.getStringArrayListExtra("marks");
                // The marks are laid out again for the newly chosen product.
                initMarkView();
            }
        }

    }

    private void gotoShareView() {
        // When no combined bitmap is produced, the original photo Uri is shared instead.
        Bitmap bitmap = getMarkBitmap();
        if (bitmap != null) {
            Log.e(TAG, "Mark size :[" + bitmap.getWidth() + "," + bitmap.getHeight() + "]");
            Uri uri = FileManager.saveBitmap(this, bitmap, true, 100, false);
            IntentUtil.startActivityShared(title, product_id, state, uri, this, Consts.REQUEST_SHARED);
        } else
            IntentUtil.startActivityShared(title, product_id, state, getIntent().getData(), this, Consts.REQUEST_SHARED);
    }

    private void initMarkView() {
        ViewGroup.LayoutParams params = hf_mark.getLayoutParams();
        // The same LayoutParams object is given to both views, so the mark layer and the photo
        // always get the same size.
        params.height = SharedDataBase.getInstance().getScreenWidth();
        boolean isPhoto3n4 = state % 2 == 0;
        if (isPhoto3n4) {
            params.width = params.height * 3 / 4;
        } else {
            params.width = params.height;
        }
        hf_mark.setLayoutParams(params);
        hf_preview.setLayoutParams(params);
        // When there are no marks, only the sizing is done and no click listener is set here.
        if (marks != null && !marks.isEmpty()) {
            hf_mark.setClickListener(this);
            int w = params.width;
            // Example with a 1080 px screen width and a 3:4 photo: scaley is 1.0, w is 810, scalex
            // is 810 / 810 = 1.0, offset is 0.75 and offsety is 135, so row 0's first mark lands
            // at x = 234 * 0.75 = 175.5 and y = 544 * 0.75 + 135 = 543.
            float scaley = params.height / 1080.0f;
            float scalex = scaley;
            float offset = 1;
            float offsety = 0;
            int n = 0;
            if (isPhoto3n4) {
                scalex = w / 810.0f;
                offset = 0.75f;
                offsety = 135 * scaley;
            }
            // Slots 0 to 9 are released before loading; pasters use slots 10 and up, so they are
            // kept.
            for (int i = 0; i < 10; i++) {
                hf_mark.released(0, i);
            }
            n = 0;
            int handtype = 0;
            int d = 0;
            // States 0 and 1 read marks from index 0 and later states read from index 5; handtype
            // is state / 2, so states 0 and 1 use row 0 and states 2 and 3 use row 1.
            if (state <= 1) {
                d = 0;
                handtype = state / 2;
            } else {
                d = 5;
                handtype = state / 2;
            }
            int size = marks.size();
            String url = null;
            // Loads at most five marks and also stops when marks runs out; for example, state 2
            // with 7 marks loads indexes 5 and 6 into slots 0 and 1.
            for (; n < 5 && d < size; n++, d++) {
                url = marks.get(d);
                // The position of slot 2, shifted by fixed amounts, becomes the anchor for the
                // first tutorial image.
                if (n == 2) {
                    mx = (int) (markx[handtype][n] * scalex * offset - 133);
                    my = (int) (marky[handtype][n] * scaley * offset + offsety - 120);
                }
                // A slot that already holds an image is not loaded again.
                if (!hf_mark.hasImage(0, n))
                    ImageWorker.instance().loadMark(url, n, hf_mark, markx[handtype][n] * scalex * offset, marky[handtype][n] * scaley * offset + offsety, scalex * offset, scaley * offset, 0);
            }
            hf_mark.postInvalidate();
        }
    }

    private void initPasterView() {
        if (list != null && !list.isEmpty()) {
            hf_mark.setClickListener(this);
            // Paster slots start at 10, one per list position, so onDelete can map slot n back to
            // list index n - 10.
            int n = 10;
            for (Paster p : list) {
                // A selected paster without an image is loaded at 450 * 0.8 = 360 on both axes and
                // drawn at scale 0.8; an unselected paster's slot is released.
                if (p.isSelected() && !hf_mark.hasImage(0, n))
                    ImageWorker.instance().loadMark(p.getImg(), n, hf_mark, 450 * 0.8f, 450 * 0.8f, 0.8f, 0.8f, 0);
                else if (!p.isSelected())
                    hf_mark.released(0, n);
                n++;
            }
            hf_mark.postInvalidate();
        }
    }

    private Bitmap getMarkBitmap() {
        String path = FileManager.getPathFromUri(this, getIntent().getData());
        int w = 1280;
        // For an even state the pair passed is 960 and 1280, otherwise 1280 and 1280, together
        // with the mark view's on-screen size.
        int h = state % 2 == 0 ? w * 3 / 4 : w;
        return hf_mark.getViewBitmap(path, 0, h, w, hf_mark.getWidth(), hf_mark.getHeight());
    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void onActionBarItem(int itemid) {

    }

    @Override
    public void onMarkClick(Mark mark) {
    }

    @Override
    public void onDelete(int n) {
        // Slots below 10 hold marks and are ignored here; deleting slot 12, for example, clears
        // the selection of list item 2, so the next call to the paster picker sends it as
        // unselected.
        if (n >= 10) {
            n -= 10;
            if (n >= 0 && n < list.size()) {
                list.get(n).setSelected(false);
            }
        }
    }
}
