// Stand-in for the RenderScript support library's Allocation: a copy of an ARGB_8888 bitmap's
// pixels, one int of four 8-bit channels per pixel. Pixels are moved through the raw pixel buffer,
// which, like RenderScript, also writes into immutable bitmaps.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Allocation {
    final int[] pixels;
    final int width;
    final int height;

    private Allocation(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("Only ARGB_8888 bitmaps are supported");
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getByteCount()).order(ByteOrder.nativeOrder());
        bitmap.copyPixelsToBuffer(buffer);
        buffer.rewind();
        int[] pixels = new int[bitmap.getByteCount() / 4];
        buffer.asIntBuffer().get(pixels);
        return new Allocation(pixels, bitmap.getRowBytes() / 4, bitmap.getHeight());
    }

    public void copyTo(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
        buffer.asIntBuffer().put(pixels);
        bitmap.copyPixelsFromBuffer(buffer);
    }
}
