/*
 * Shows a confirm dialog with an optional title, message, OK button and cancel button. The view is
 * inflated once in the constructor, so updateView can run before the dialog is shown. onCreate
 * installs that view and widens the window to 92% of the screen width. Each updateView call sets
 * the text and visibility of every part afresh and hides the parts given empty text.
 */
package com.zennomex.fashion.view.custom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennomex.fashion.R;

public class MyDialog extends Dialog {
    private View mRoot = null;
    private TextView hf_title = null;
    private TextView hf_message = null;
    private TextView hf_cancel = null;
    private TextView hf_ok = null;
    private View hf_line = null;
    /**
     * Listener run after the OK button dismisses the dialog; each updateView call with an OK label
     * replaces it.
     */
    View.OnClickListener
            _click = null;

    public MyDialog(Context context) {
        this(context, R.style.Theme_MyDialog);
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    /**
     * This constructor passes no theme, so the platform's default dialog theme applies instead of
     * Theme_MyDialog.
     */
    public MyDialog(Context context,
                    boolean cancelable,
                    DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    @SuppressLint("InflateParams")
    private void init() {
        // Inflated with no parent because the dialog window does not exist yet; onCreate attaches
        // the view with setContentView.
        mRoot = LayoutInflater.from(getContext())
                .inflate(R.layout.hf_custom_dialog, null);

        hf_title = (TextView) mRoot.findViewById(R.id.title);
        hf_message = (TextView) mRoot.findViewById(R.id.message);
        hf_cancel = (TextView) mRoot.findViewById(R.id.cancel);
        hf_ok = (TextView) mRoot.findViewById(R.id.ok);
        hf_line = mRoot.findViewById(R.id.line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mRoot);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager()
                .getDefaultDisplay().getMetrics(dm);
        // E.g. a display 1080 pixels wide gives 1080 * 0.92 = 993.6, cut to 993 pixels.
        lp.width = (int) (dm.widthPixels * 0.92f);
        window.setAttributes(lp);
    }

    public void updateView(String title,
                           String message,
                           String ok,
                           String cancel,
                           View.OnClickListener click) {
        // Both branches set visibility, so a part hidden by an earlier call reappears when it is
        // given text again.
        if (TextUtils.isEmpty(title)) {
            hf_title.setVisibility(View.GONE);
        } else {
            hf_title.setVisibility(View.VISIBLE);
            hf_title.setText(title);
        }

        if (TextUtils.isEmpty(message)) {
            hf_message.setVisibility(View.GONE);
        } else {
            hf_message.setVisibility(View.VISIBLE);
            hf_message.setText(message);
        }

        // The divider shows between two buttons and is hidden when either button is hidden.
        hf_line.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(ok)) {
            hf_ok.setVisibility(View.GONE);
            hf_line.setVisibility(View.GONE);
        } else {
            hf_ok.setVisibility(View.VISIBLE);
            hf_ok.setText(ok);
            _click = click;
            hf_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener, so the listener runs with the dialog
                    // already dismissed.
                    dismiss();
                    _click.onClick(v);
                }
            });
        }

        if (TextUtils.isEmpty(cancel)) {
            hf_cancel.setVisibility(View.GONE);
            hf_line.setVisibility(View.GONE);
        } else {
            hf_cancel.setVisibility(View.VISIBLE);
            hf_cancel.setText(cancel);
            // Cancel only dismisses; no caller code runs.
            hf_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
