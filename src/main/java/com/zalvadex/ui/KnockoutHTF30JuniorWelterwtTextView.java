/*
 * Text view that applies a bundled .otf font asset from FontCache in each constructor, overriding
 * typefaces from XML attributes once the superclass has set them.
 */
package com.zalvadex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvadex.utility.FontCache;

public class KnockoutHTF30JuniorWelterwtTextView extends TextView {


	public KnockoutHTF30JuniorWelterwtTextView(Context context) {
		super(context);
		loadFont(context);
	}

	public KnockoutHTF30JuniorWelterwtTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadFont(context);
	}

	public KnockoutHTF30JuniorWelterwtTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadFont(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * A null result leaves the default typeface; onDraw only delegates, so drawing follows the
	 * plain text view.
	 */
	private void loadFont(Context context) {

		{
			Typeface tf = FontCache.get("fonts/Knockout-HTF30-JuniorWelterwt.otf", context);
			if (tf != null) {

				setTypeface(tf);

			}
			}

	}

}
