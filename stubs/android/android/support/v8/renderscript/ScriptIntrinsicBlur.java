// Stand-in for the RenderScript support library's ScriptIntrinsicBlur: a box blur of the given
// radius, run across the rows and then down the columns, on each 8-bit channel.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * Any radius is stored in this stub, whereas the support library throws for a radius outside 0
     * < radius <= 25.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int r = Math.round(radius);
        int[] across = new int[input.pixels.length];
        for (int y = 0; y < input.height; y++) {
            blurLine(input.pixels, across, y * input.width, 1, input.width, r);
        }
        for (int x = 0; x < input.width; x++) {
            blurLine(across, output.pixels, x, input.width, input.height, r);
        }
    }

    private static void blurLine(int[] in, int[] out, int start, int step, int length, int r) {
        int[] sum = new int[4];
        for (int i = -r; i <= r; i++) {
            add(sum, in[start + clamp(i, length) * step], 1);
        }
        int size = 2 * r + 1;
        for (int i = 0; i < length; i++) {
            out[start + i * step] = sum[0] / size | (sum[1] / size) << 8 | (sum[2] / size) << 16 | (sum[3] / size) << 24;
            add(sum, in[start + clamp(i + r + 1, length) * step], 1);
            add(sum, in[start + clamp(i - r, length) * step], -1);
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        for (int c = 0; c < 4; c++) {
            sum[c] += sign * ((pixel >>> (8 * c)) & 0xff);
        }
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(i, length - 1));
    }
}
