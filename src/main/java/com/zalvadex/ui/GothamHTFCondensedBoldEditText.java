/*
 * Edit text that sets the bundled condensed-bold .otf asset from FontCache in each constructor,
 * after the superclass has applied XML attributes.
 */
package com.zalvadex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zalvadex.utility.FontCache;

public class GothamHTFCondensedBoldEditText extends EditText {

	
	public GothamHTFCondensedBoldEditText (Context context) {
		super(context);
		loadFont(context);
	}

	public GothamHTFCondensedBoldEditText (Context context, AttributeSet attrs) {
		super(context, attrs);
		loadFont(context);
	}

	public GothamHTFCondensedBoldEditText (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadFont(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * When FontCache.get returns null, the field keeps its default typeface; onDraw only
	 * delegates, so the text drawing itself is unchanged.
	 */
	private void loadFont(Context context) {

		{
			Typeface tf = FontCache.get("fonts/GothamHTF-BoldCondensed.otf", context);
			if (tf != null) {

				setTypeface(tf);

			}
			}

	}

}
