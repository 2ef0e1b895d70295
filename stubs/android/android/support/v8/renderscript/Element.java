// Stand-in for the RenderScript support library's Element: only U8_4 (four 8-bit channels per
// pixel) is used.
package android.support.v8.renderscript;

public class Element {
    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
