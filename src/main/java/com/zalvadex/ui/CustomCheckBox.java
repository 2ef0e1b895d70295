/*
 * Applies the Gotham condensed bold font in each constructor, so checkboxes built in code and from
 * layouts look alike. The font is loaded once through FontCache; if it can't be read, the default
 * typeface stays.
 */
package com.zalvadex.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zalvadex.utility.FontCache;

/**
 * CheckBox drawn with fonts/GothamHTF-BoldCondensed.otf.
 */
public class CustomCheckBox extends CheckBox {

	public CustomCheckBox(Context context) {
		super(context);
		loadFont(context);
	}

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadFont(context);
	}

	public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadFont(context);
	}

	private void loadFont(Context context) {
		Typeface tf = FontCache.get("fonts/GothamHTF-BoldCondensed.otf", context);
		if (tf != null) {
			setTypeface(tf);
		}
	}
}
