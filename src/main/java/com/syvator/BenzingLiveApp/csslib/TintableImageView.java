/*
 * Image view that recolours its drawable from a ColorStateList whenever its drawable state
 * changes. It has the same structure as the tintable button: the list comes from the tintColor
 * attribute or from setColorFilter, and the colour for the current state is reapplied on each
 * change.
 */
package com.syvator.BenzingLiveApp.csslib;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.syvator.BenzingLiveApp.R;

public class TintableImageView extends AppCompatImageView {

	private ColorStateList tint;

	public TintableImageView(Context context) {
		super(context);
	}

	public TintableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the attribute-based constructors read tintColor.
		init(context, attrs, 0);
	}

	public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyleAttr, 0);
		tint = a.getColorStateList(R.styleable.TintableImageView_tintColor);
		a.recycle();

		updateTint();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// updateTint does the null check itself, so this is a no-op until a list is set.
		updateTint();
	}

	public void setColorFilter(ColorStateList colorStateList) {
		tint = colorStateList;
		// Storing the list first lets drawableStateChanged reapply it later. 0 is the colour
		// returned when no state matches.
		super.setColorFilter(tint.getColorForState(getDrawableState(), 0));
	}

	private void updateTint() {
		if (tint != null) {
			// This resolves to the int overload, not the ColorStateList one above.
			setColorFilter(tint.getColorForState(getDrawableState(), 0));
		}
	}

}
