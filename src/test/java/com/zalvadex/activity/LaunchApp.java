/*
 * Boots the app inside Robolectric, with native graphics, against a local ZalvadexServer and
 * prints what the first screen shows. The server is started first and its url is published through
 * the zalvadex.api.url system property before any activity is built. launch then asks the package
 * manager for the app's MAIN/LAUNCHER activity and runs it through setup. It drains the main
 * looper and passes the decor view to dump, which prints an indented tree, and to screenshot,
 * which writes a PNG. screenshot idles the looper again itself, so it can be called at any later
 * point.
 */
package com.zalvadex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.zalvadex.server.ZalvadexServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app against the server stand-in, started on a free port: resolves the manifest's MAIN/LAUNCHER activity, runs it, prints its view tree
 * with the texts and writes target/screenshots/launch.png.
 * Run: mvn -q test -Dtest=LaunchApp   (left out of the normal test run)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Port 0 makes the server pick a free port, and url() then reports the port it actually
        // chose.
        ZalvadexServer server = ZalvadexServer.start(0);
        // Set before the activity is built, so anything that reads the property during startup
        // already sees this url.
        System.setProperty("zalvadex.api.url", server.url());
        System.out.println("Zalvadex server stand-in at " + server.url());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package filter keeps out launcher activities of other packages; if the manifest
        // declares several, only the first one found is launched.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no LAUNCHER activity in the manifest");
        // asSubclass throws ClassCastException if the manifest's entry is not an Activity.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // The explicit component makes the intent the activity receives match what a real launcher
        // would send.
        main.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Runs the tasks posted during create, start and resume, so the tree and picture show a
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Launched " + cls.getName() + " (application " + activity.getApplication().getClass().getName() + ")");
        dump(activity.getWindow().getDecorView(), "");
        System.out.println("screenshot " + screenshot(activity, "launch"));
    }

    static File screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already be laid out,
        // which setup followed by idle gives it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        // The path is relative to the working directory; mkdirs does nothing when the folder
        // already exists.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    private static void dump(View v, String indent) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Views without an id have NO_ID (-1), so only positive ids are looked up by name.
        String id = v.getId() > 0 ? " #" + idName(v) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View v) {
        // An id with no resource entry, such as one assigned in code, makes the lookup throw a
        // RuntimeException and is printed as hex instead.
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return Integer.toHexString(v.getId()); }
    }
}
