/*
 * Launches activities from an Activity and follows every launch with the push_right slide
 * transition. The camera-flow helpers set the image Uri as the intent data. They pack extras under
 * the keys marks, product_id, title and state, adding the first three only when they are not null.
 */
package com.zennomex.fashion.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zennomex.fashion.R;
import com.zennomex.fashion.view.camera.PaishouActivity;
import com.zennomex.fashion.view.camera.PreviewActivity;
import com.zennomex.fashion.view.camera.SharedActivity;

import java.util.ArrayList;

public class IntentUtil {

    private IntentUtil() {

    }

    public static void startActivity(Activity context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
        // overridePendingTransition must come right after the start call to apply to this launch.
        context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public static void startActivityForResult(Activity context, Class<?> clazz, int requestCode) {
        Intent intent = new Intent(context, clazz);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * A requestCode of zero or less starts the activity without waiting for a result.
     */
    public static void startActivityForResult(Intent intent, Activity context, int requestCode) {
        if (requestCode > 0) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Receivers must treat a missing marks, product_id or title extra as absent, while state is
     * always present.
     */
    public static void startActivityPreview(String des, String id, ArrayList<String> list, int state, Uri uri, Activity context,
            int requestCode) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.setData(uri);
        if (list != null)
            intent.putStringArrayListExtra("marks", list);
        if (id != null)
            intent.putExtra("product_id", id);
        if (des != null)
            intent.putExtra("title", des);
        intent.putExtra("state", state);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Builds the same intent as startActivityPreview, only aimed at PaishouActivity.
     */
    public static void startActivityPaishou(String des, String id, ArrayList<String> list, int state, Uri uri, Activity context,
            int requestCode) {
        Intent intent = new Intent(context, PaishouActivity.class);
        intent.setData(uri);
        if (list != null)
            intent.putStringArrayListExtra("marks", list);
        if (id != null)
            intent.putExtra("product_id", id);
        if (des != null)
            intent.putExtra("title", des);
        intent.putExtra("state", state);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Sends no marks list; the image Uri goes in as the intent data.
     */
    public static void startActivityShared(String des, String id, int state, Uri imageUri, Activity context, int requestCode) {
        Intent intent = new Intent(context, SharedActivity.class);
        intent.setData(imageUri);
        intent.putExtra("state", state);
        if (id != null) {
            intent.putExtra("product_id", id);
        }

        if (des != null) {
            intent.putExtra("title", des);
        }
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
