/*
 * Text view that swaps its default typeface for a bundled .otf font asset fetched through
 * FontCache, whichever of the three framework constructors builds it.
 */
package com.zalvadex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvadex.utility.FontCache;

public class AvenirNextLTProHeavyBoldTextView extends TextView {


    public AvenirNextLTProHeavyBoldTextView(Context context) {
        super(context);
        loadFont(context);
    }

    public AvenirNextLTProHeavyBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFont(context);
    }

    public AvenirNextLTProHeavyBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFont(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Runs after the superclass constructor has applied XML attributes, so the asset typeface
     * replaces any typeface given there; when FontCache.get returns null the view keeps its
     * default face.
     */
    private void loadFont(Context context) {


        {
            Typeface tf = FontCache.get("fonts/AvenirNextLTPro-Heavy.otf", context);
            if (tf != null) {

                setTypeface(tf);

            }
        }
    }







}
