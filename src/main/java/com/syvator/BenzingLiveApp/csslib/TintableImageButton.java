/*
 * Image button that recolours its drawable to match its current drawable state. It takes a
 * ColorStateList from the tintColor attribute or from setColorFilter and reapplies the matching
 * colour on every state change.
 */
package com.syvator.BenzingLiveApp.csslib;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.syvator.BenzingLiveApp.R;

public class TintableImageButton extends AppCompatImageButton {

	private ColorStateList tint;

	public TintableImageButton(Context context) {
		super(context);
	}

	public TintableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The one-argument constructor skips init, so such a button has no tint until
		// setColorFilter is called.
		init(context, attrs, 0);
	}

	public TintableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyleAttr, 0);
		// The result is null when the attribute is absent.
		tint = a.getColorStateList(R.styleable.TintableImageView_tintColor);
		a.recycle();

		updateTint();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		if (tint != null) {
			// tint is null until init has read the attribute and stays null when the attribute is
			// absent, so no filter is applied in that case.
			updateTint();
		}
	}

	public void setColorFilter(ColorStateList colorStateList) {
		tint = colorStateList;
		// The list is kept so that later state changes reapply it. getColorForState returns 0 when
		// no entry matches the current state.
		super.setColorFilter(tint.getColorForState(getDrawableState(), 0));
	}

	private void updateTint() {
		if (tint != null) {
			// This calls the framework's int overload, so tint itself is not reassigned.
			setColorFilter(tint.getColorForState(getDrawableState(), 0));
		}
	}

}
