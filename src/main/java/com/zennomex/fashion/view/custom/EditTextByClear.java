/*
 * Text field whose right compound drawable is the clear icon whenever the text is non-empty.
 * onTextChanged keeps the icon in sync, and a touch released over the icon's strip empties the
 * text.
 */
package com.zennomex.fashion.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zennomex.fashion.R;

/**
 * 带清除按钮的输入框：有文字时右侧显示清除图标，点按图标清空文字。
 */
public class EditTextByClear extends EditText {

	private Drawable clear;

	public EditTextByClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear = getResources().getDrawable(R.drawable.hf_edit_clear);
		clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
		showClear();
	}

	private void showClear() {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are kept; only the right slot is replaced.
		setCompoundDrawables(d[0], d[1], length() > 0 ? clear : null, d[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造时也会调到这里，那时图标还没准备好
		if (clear != null) {
			showClear();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only x is tested: any release within the icon width inside the right padding edge clears
		// the text and consumes the event.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
