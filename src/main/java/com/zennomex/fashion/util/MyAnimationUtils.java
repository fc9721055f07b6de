/*
 * Reads phone, captcha and other text fields and gives feedback on bad input by showing a toast
 * through Program.showToast and shaking the field with the shake animation.
 */
package com.zennomex.fashion.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.R;

public class MyAnimationUtils {

    /**
     * Plays any animation resource once on view; the variable name does not limit it to a shake.
     */
    public final static void startAnimation(Context context, View view, int resId) {
        Animation shake = AnimationUtils.loadAnimation(context, resId);
        view.startAnimation(shake);
    }

    public final static void animationShake(Context context, View view) {
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        view.startAnimation(shake);
    }

    /**
     * Unlike the other checks, this returns the empty string rather than null on empty input, so
     * callers must test for emptiness themselves.
     */
    public static String getValidCaptchaCode(Context mContext, EditText mEditPhoneCaptcha) {
        String mValidCaptchaCode = mEditPhoneCaptcha.getText().toString();
        if (TextUtils.isEmpty(mValidCaptchaCode)) {
            Program.showToast(R.string.tp_reg_no_err);
            animationShake(mContext, mEditPhoneCaptcha);
        }
        return mValidCaptchaCode;
    }

    /**
     * Accepts exactly 11 characters starting with 1, without checking that they are digits.
     * "12345678901" passes; "1234567890" has 10 characters and fails with the second message.
     */
    public static String getValidMobile(Context mContext, EditText mEditPhone) {
        String mValidMobile = mEditPhone.getText().toString();
        if (TextUtils.isEmpty(mValidMobile)) {
            Program.showToast(R.string.tp_login_phone_err1);
            animationShake(mContext, mEditPhone);
            return null;
        } else {
            if (mValidMobile.length() != 11 || !mValidMobile.startsWith("1")) {
                Program.showToast(R.string.tp_login_phone_err2);
                animationShake(mContext, mEditPhone);
                return null;
            }
        }
        return mValidMobile;
    }

    /**
     * mResID is the string resource shown in the toast when the field is empty.
     */
    public static String getValidStrUnEmpty(Context mContext, EditText mEditStr, int mResID) {
        String mValidStr = mEditStr.getText().toString();
        if (TextUtils.isEmpty(mValidStr)) {
            Program.showToast(mResID);
            animationShake(mContext, mEditStr);
            return null;
        }
        return mValidStr;
    }

}
