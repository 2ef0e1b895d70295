package com.zalvadex.ui;

import android.graphics.Bitmap;
import android.view.View;

/**
 * BlurBuilder with a stronger blur, for the screens opened over a league's games.
 */
public class BlurBuilderGames {
    private static final float BITMAP_SCALE = 0.2f;
    private static final float BLUR_RADIUS = 12f;

    public static Bitmap blur(View v) {
        return BlurBuilder.blur(v, BITMAP_SCALE, BLUR_RADIUS);
    }
}
