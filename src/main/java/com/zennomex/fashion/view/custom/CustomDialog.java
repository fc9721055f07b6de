/*
 * DialogFragment that shows the dialog_progress layout in a titleless Dialog styled with
 * Theme_CustomDialog. Touching outside the dialog does not dismiss it.
 */
package com.zennomex.fashion.view.custom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.zennomex.fashion.R;

public class CustomDialog extends DialogFragment {

    public static CustomDialog newInstance() {
        return new CustomDialog();
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the dialog window does not exist yet; the root's own
        // layout params are therefore ignored.
        View v = inflater.inflate(R.layout.dialog_progress, null);
        Dialog dialog =  new Dialog(getActivity(),R.style.Theme_CustomDialog);
        // Must run before setContentView; requesting a window feature after content is added
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
