/*
 * Text view that loads the bundled condensed-bold .otf asset through FontCache in every
 * constructor, replacing any typeface set by XML attributes.
 */
package com.zalvadex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvadex.utility.FontCache;

public class GothamHTFCondensedBoldTextView extends TextView {


	public GothamHTFCondensedBoldTextView (Context context) {
		super(context);
		loadFont(context);
	}

	public GothamHTFCondensedBoldTextView (Context context, AttributeSet attrs) {
		super(context, attrs);
		loadFont(context);
	}

	public GothamHTFCondensedBoldTextView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadFont(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * If FontCache.get returns null, setTypeface is not called and the default face remains. Other
	 * dialogs, such as CustomDialog, cast to this class to reach the header.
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
