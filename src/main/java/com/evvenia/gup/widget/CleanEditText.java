/*
 * An EditText that shows a right-side clear icon only while it has focus and holds text, and
 * empties itself when that icon area is tapped. Focus and text-change callbacks both feed
 * setClearIconVisible, which sizes the icon lazily from the view height. A NumberKeyListener
 * limits key input to the characters of getString unless setCharFilterEnabled(false) swaps it out,
 * and IME next/done actions are only logged.
 */
package com.evvenia.gup.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenia.gup.utils.GLog;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;

public class CleanEditText extends EditText implements View.OnFocusChangeListener,
		TextWatcher, TextView.OnEditorActionListener {

	private Drawable mClearDrawable;
	private boolean hasFoucs;
	private int delImageWidth = 0;

	public CleanEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CleanEditText(Context context) {
		this(context, null);
	}

	public CleanEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	/**
	 * Any exception here is caught and logged, so a failure can leave the icon or the listeners
	 * unset.
	 */
	private void init(Context context) {
		try {
			// Index 2 of getCompoundDrawables is the right drawable, so an icon set in XML is
			// reused before the resource fallback.
			mClearDrawable = getCompoundDrawables()[2];
			if (mClearDrawable == null) {
				mClearDrawable = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context,"evvenia_gup_btn_close"));
			}

			setClearIconVisible(false);
			setOnFocusChangeListener(this);
			addTextChangedListener(this);
			setKeyListener(keyListener);
			setOnEditorActionListener(this);
		}catch (Exception e){
			e.printStackTrace();
			GLog.e("CleanEditText e : "+e.toString());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// The hit zone lies between width minus total right padding minus 50 and width
				// minus right padding. Example: width 600, total right padding 80 and padding 20
				// give 470 < x < 580. super still runs, so normal touch handling continues.
				boolean touchable = event.getX() > (getWidth()
						- getTotalPaddingRight() - 50)
						&& (event.getX() < ((getWidth() - getPaddingRight())));

				if (touchable) {
					this.setText("");
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		this.hasFoucs = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}

	}

	protected void setClearIconVisible(boolean visible) {

		// Sizing happens once and needs a measured height: height 100 gives 50x50 bounds. While
		// the height is 0, delImageWidth stays 0, so a later call retries.
		if (delImageWidth == 0 && visible && getHeight() > 0) {
			if (mClearDrawable != null) {
				delImageWidth = (int) (getHeight() * 0.5);
				mClearDrawable.setBounds(0, 0, delImageWidth, delImageWidth);
			}
		}

		Drawable right = visible ? mClearDrawable : null;

		// Only update when there is no right drawable yet or when it has to be removed
		if (getCompoundDrawables()[2] == null || right == null) {
			setCompoundDrawables(getCompoundDrawables()[0],
					getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// Text changes only update the icon while focused. The setText("") from a tap comes
		// through here and hides the icon.
		if (hasFoucs) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = getText().toString();
	}

	/**
	 * TYPE_CLASS_TEXT keeps a text keyboard; without it the NumberKeyListener default could
	 * request a numeric one.
	 */
	NumberKeyListener keyListener = new NumberKeyListener() {
		@Override
		protected char[] getAcceptedChars() {
			return getString().toCharArray();
		}

		public int getInputType() {
			return android.text.InputType.TYPE_CLASS_TEXT;
		}

	};

	/**
	 * true (the default) accepts only the characters of getString(); false accepts any text.
	 */
	public void setCharFilterEnabled(boolean enabled) {
		setKeyListener(enabled ? keyListener : TextKeyListener.getInstance());
	}

	private String getString() {
		return "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM_0987654321!@#$%^&*-=+|?.";
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// Returning false leaves the default IME behaviour, such as moving focus or closing the
		// keyboard, in place.
		switch (actionId) {
			case EditorInfo.IME_ACTION_NEXT:{
				GiantSDKLog.getInstance().d(" action next");
			}
			break;
			case EditorInfo.IME_ACTION_DONE:{
				GiantSDKLog.getInstance().d(" action done");
			}
			break;
		}
		return false;
	}
}
