/*
 * Validation and animation helpers. Each validator matches its input against a fixed regular
 * expression, and all but the email check show a toast naming the failure before returning false;
 * the animation helpers load an animation resource and start it on a view.
 */
package com.zennomex.fashion.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuleUtil {

	/**播放指定动画*/
	public static final void startAnimation(Context context,View view,int animationid){
		Animation shake = AnimationUtils.loadAnimation(context, animationid);
		view.startAnimation(shake);
	}
	
	/**按钮晃动*/
	public static final void animationShake(Context context,View view){
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		view.startAnimation(shake);
	}
	
	/** 判断邮箱格式是否正确*/
	public static boolean isValidEmail(String strEmail){
		// Needs a leading letter or digit, then a domain of alphanumeric parts joined by dots or
		// hyphens, ending in a dot and two or more letters, so a one-letter ending fails.
		final String REGEX = "^[A-Za-z0-9]+[A-Za-z0-9._-]*@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]{2,}$";
		boolean isValid = false;
		if(!TextUtils.isEmpty(strEmail)){
			Pattern p = Pattern.compile(REGEX);
			Matcher m = p.matcher(strEmail);
			if(m.matches()){
				isValid = true;
			}
		}
		return isValid;
	}

	/** 判断手机格式是否正确*/
	public static boolean isValidPhone(String strPhone){
		// Eleven digits in all: a three-digit prefix from the listed sets (15 followed by any
		// digit except 4), then eight digits, so a number starting 154 fails.
		final String REGEX = "^((13[0-9])|(14[57])|(15[^4,\\D])|(17[678])|(18[0-9]))\\d{8}$";
		boolean isValid = false;
		
		if(TextUtils.isEmpty(strPhone)){
			Program.showToast(R.string.tp_login_phone_err1);
		}else{
			Pattern p = Pattern.compile(REGEX);
			Matcher m = p.matcher(strPhone);
			if(m.matches()){
				isValid = true;
			}else{
				Program.showToast(R.string.tp_login_phone_err2);
			}
		}
		return isValid;
	}
	
	/**
	 * 检查密码输入规则
	 */
	public static boolean isValidPassword(String pass)
	{
		boolean isValid = false;
		if (TextUtils.isEmpty(pass)) {
			Program.showToast(R.string.hf_key_err_0);
		}else if(!TextUtils.isEmpty(pass)){
			// Letters, digits or underscores, 6 to 30 long; matches() must cover the whole string,
			// so five characters or a hyphen fail.
			Pattern pattern = Pattern.compile("[0-9A-Za-z_]{6,30}$");
			Matcher m = pattern.matcher(pass);
			if(m.matches()){
				isValid = true;
			}else{
				Program.showToast(R.string.hf_key_err_2);
			}
		}
		return isValid;
	}
	
	/** 判断密码格式是否正确*/
	public static boolean isValidPassword(String ent1,String ent2){
		boolean isValid = false;
		if(!TextUtils.isEmpty(ent1) && !TextUtils.isEmpty(ent2)){
			// Only ent1 is checked against the 6 to 12 rule, and equality is tested after it, so a
			// malformed pair reports the format message rather than the mismatch.
			Pattern pattern = Pattern.compile("[0-9A-Za-z_]{6,12}$");
			Matcher m = pattern.matcher(ent1);
			if(m.matches()){
				if(!ent1.equals(ent2)){
					Program.showToast(R.string.hf_key_err_1);
				}else{
					isValid = true;
				}
			}else{
				Program.showToast(R.string.hf_key_err_2);
			}
		}else{
			Program.showToast(R.string.hf_key_err_0);
		}
		return isValid;
	}
}
