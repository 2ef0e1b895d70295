package com.zalvadex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;
import com.zalvadex.activity.HomeActivity;
import com.zalvadex.activity.R;
import com.zalvadex.database.entity.Wager;
import com.zalvadex.server.ZalvadexServer;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import it.sephiroth.android.library.widget.HListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the server stand-in for each test and points the app at it. Retrofit answers the app on
 * the main looper, so tests run it with await until what they wait for has happened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ZalvadexServer server;
    /** The access token of the user signed in with signIn. */
    protected String token;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() {
        server = ZalvadexServer.start(0);
        System.setProperty("zalvadex.api.url", server.url());
    }

    @After
    public void stopServer() {
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        server.stop();
        System.clearProperty("zalvadex.api.url");
        System.clearProperty("zalvadex.facebook");
    }

    public static void await(BooleanSupplier condition) {
        await(15000, condition);
    }

    public static void await(long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // the app's clock moves with the wait, so delayed work such as Picasso's deliveries runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app starts the given activity; answers the intent it started it with. */
    public static Intent awaitStarted(Class<?> activity) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The bitmap an image view of the row shows, or null. */
    public static Bitmap image(View row, int id) {
        Drawable shown = ((ImageView) row.findViewById(id)).getDrawable();
        return shown == null ? null : ((BitmapDrawable) shown).getBitmap();
    }

    /** Waits a second, in which Picasso hands out its batch of finished loads, also any still bound to a recycled row. */
    public static void settle() {
        long settled = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settled);
    }

    /** The podium footer at the end of a contest's or pool's leaderboard strip. */
    public static View podium(Activity details) {
        HListView strip = (HListView) details.findViewById(R.id.lvUserList);
        strip.smoothScrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        View v = details.findViewById(R.id.tvInitials_center);
        while (v.getParent() != strip) v = (View) v.getParent();
        return v;
    }

    /** Registers an account straight with the server; answers its access token. */
    protected String register(String first, String last, String email) {
        JsonObject auth = call("POST", "/", null, "application/x-www-form-urlencoded",
                "grant_type=ZalvadexGrant&account_type=email&first_name=" + enc(first) + "&last_name=" + enc(last)
                        + "&username=" + enc(email) + "&password=secret1");
        return auth.get("access_token").getAsString();
    }

    /** A Facebook account with only a first name; answers its access token. */
    protected String registerFirstNameOnly(String first) {
        return call("POST", "/", null, "application/x-www-form-urlencoded", "grant_type=ZalvadexGrant&account_type=facebook&access_token=fb:"
                + first.hashCode() + ":" + enc(first) + ":").get("access_token").getAsString();
    }

    /** Registers an account and keeps its session the way the sign-in screens do. */
    protected int signIn(String first, String last, String email) {
        return signIn(register(first, last, email));
    }

    /** Keeps the account's session the way the sign-in screens do; answers its user id. */
    protected int signIn(String account) {
        token = account;
        int id = call("GET", "/me", token, null, null).getAsJsonObject("users").get("id").getAsInt();
        Utility.savePrefs(RuntimeEnvironment.getApplication(), Constants.kAccessToken, token);
        Utility.savePrefs(RuntimeEnvironment.getApplication(), Constants.kUserId, "" + id);
        return id;
    }

    /** A member's wager on a line in a contest, which the server must take. */
    protected void wager(String member, int contest, int line, int amount) {
        JsonObject answer = call("POST", "/wagers", member, "application/json",
                "{\"contest_id\":\"" + contest + "\",\"line\":\"" + line + "\",\"amount\":\"" + amount + "\"}");
        org.junit.Assert.assertTrue(answer.toString(), answer.has("wager"));
    }

    /**
     * Ada's wagers of 50 on two lines of Hoopline games: the first in contest 3, the second in her
     * pool of type 3, which has no picture.
     */
    protected void wagerInContestAndPool(int contestLine, int poolLine) {
        signIn("Ada", "Lovelace", "ada@example.com");
        call("PUT", "/contests/3/join", token, "application/json", "");
        int pool = call("POST", "/pools?pool_type_id=3", token, "application/json", "").getAsJsonObject("pool").get("id").getAsInt();
        wager(token, 3, contestLine, 50);
        JsonObject answer = call("POST", "/wagers", token, "application/json",
                "{\"pool_id\":\"" + pool + "\",\"line\":\"" + poolLine + "\",\"amount\":\"50\"}");
        org.junit.Assert.assertTrue(answer.toString(), answer.has("wager"));
    }

    /**
     * The rows of the wagers that wagerInContestAndPool made, the contest's first, once they show
     * their images. The contest's row is bound to its wager again while the image at the path loads
     * anew, then to the pool's wager, as scrolling does; answered once that load has been handed out.
     */
    protected View[] recycleContestRowForPool(ListAdapter rows, ViewGroup list, int imageId, String path) {
        int inPool = ((Wager) rows.getItem(0)).getPool() != null ? 0 : 1;
        View contest = rows.getView(1 - inPool, null, list), pooled = rows.getView(inPool, null, list);
        await(() -> image(contest, R.id.ivContestImage) != null && image(contest, imageId) != null && image(pooled, imageId) != null);
        Picasso.with(list.getContext()).invalidate(server.url() + path);
        rows.getView(1 - inPool, contest, list);
        View again = rows.getView(1 - inPool, null, list);
        rows.getView(inPool, contest, list);
        await(() -> image(again, imageId) != null);
        settle();
        return new View[] {contest, pooled};
    }

    /** The pool's invite from its creator to a user. */
    protected void invite(String creator, int invitee, int pool) {
        call("POST", "/invites", creator, "application/json", "{\"invitees\":[{\"tracking_context\":\"user\",\"tracking_id\":\""
                + invitee + "\",\"context\":\"Pool\",\"context_id\":\"" + pool + "\"}]}");
    }

    /**
     * The screen, started as the intent asks. It is destroyed after the test, which stops the
     * refresh timers of MY WAGERS and of a game's wagers.
     */
    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The home screen switched to the menu item at the given position, which has the given title. */
    public HomeActivity homeAt(int position, String title) {
        HomeActivity home = open(HomeActivity.class, null);
        home.setTopMenuItem(position, "");
        shadowOf(Looper.getMainLooper()).idle();
        org.junit.Assert.assertEquals(title, text(home, R.id.tvTitleMenu));
        return home;
    }

    protected JsonObject call(String method, String path, String token, String contentType, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JsonParser().parse(bytes.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
