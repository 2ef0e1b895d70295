/*
 * Blurs a snapshot of a view. The view is drawn into a full-size bitmap, shrunk by a scale factor,
 * and the small copy goes through RenderScript's blur intrinsic. Shrinking speeds up the blur and
 * widens its look, since each pixel then covers more of the screen.
 */
package com.zalvadex.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;

/**
 * A blurred snapshot of a view, used as the background of the screen opened over it.
 */
public class BlurBuilder {
    /**
     * E.g. a 1080x1920 view becomes 432x768 before blurring.
     */
    private static final float BITMAP_SCALE = 0.4f;
    private static final float BLUR_RADIUS = 7.5f;

    public static Bitmap blur(View v) {
        return blur(v, BITMAP_SCALE, BLUR_RADIUS);
    }

    /**
     * The view must already be laid out, since a zero width or height makes createBitmap throw.
     */
    static Bitmap blur(View v, float scale, float radius) {
        Bitmap snapshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(snapshot));

        // Math.max keeps each side at least one pixel for tiny views or scales.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(snapshot, Math.max(1, Math.round(v.getWidth() * scale)),
                Math.max(1, Math.round(v.getHeight() * scale)), false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(v.getContext());
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        // ScriptIntrinsicBlur takes radii above 0 up to 25; 7.5 and 12 fit.
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // Copies the blurred pixels back into the returned, scaled-down bitmap.
        tmpOut.copyTo(outputBitmap);
        return outputBitmap;
    }
}
