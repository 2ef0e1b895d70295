/*
 * Tests the pools screens against ServerTest's server. HomeActivity's menu item 4 lists the user's
 * pools in lvPools. Creating a pool goes through a type dialog to AddFriendsActivity, and a listed
 * pool opens PoolDetailsActivity (request 103) when joined or PoolInfoActivity (request 104) when
 * only invited. Users, pools and invites are mostly set up through the API. The pool is then
 * stored in ZalvadexApp with setPool before the details screen is built. menu reads the dialog
 * behind the info icon, and choose picks an item from it and confirms.
 */
package com.zalvadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvadex.ServerTest;
import com.zalvadex.database.entity.Pool;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.zalvadex.ZalvadexApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My pools and creating one, a pool's info and joining it, a pool's details. */
public class PoolsTest extends ServerTest {

    /**
     * The application object is shared with the screens under test; getPool and setPool pass the
     * current pool between the test and the app.
     */
    private final ZalvadexApp app = (ZalvadexApp) RuntimeEnvironment.getApplication();

    @Test
    public void aCreatedPoolGoesToTheInvitesThenShowsInMyPools() {
        signIn("Ada", "Lovelace", "ada@example.com");
        HomeActivity home = homeAt(4, "POOLS");
        // With no pools yet, the empty view is on screen.
        assertTrue(home.findViewById(R.id.rlNoPools).isShown());

        home.findViewById(R.id.btnCreatePool).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, types.getListView().getAdapter().getCount());
        // Item 1 of the three pool types is the one titled IRONFIELD SEASON POOL, as checked
        // below.
        shadowOf(types).clickOnItem(1);
        awaitStarted(AddFriendsActivity.class);
        // The create_pool pref is set to "true" when the invite screen is started.
        assertEquals("true", Utility.getPrefs(home, "create_pool"));
        Pool created = app.getPool();
        assertEquals("IRONFIELD SEASON POOL", created.getPoolType().getTitle());

        // back from the invites, HomeActivity opens again on POOLS
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("create_pool", "true")).setup().get();
        assertEquals("POOLS", text(again, R.id.tvTitleMenu));
        ListView mine = (ListView) again.findViewById(R.id.lvPools);
        await(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        assertEquals(created.getId(), ((Pool) mine.getAdapter().getItem(0)).getId());
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        ShadowActivity.IntentForResult details = shadowOf(again).getNextStartedActivityForResult();
        // 103 opens the details of a pool the user belongs to, while an invited pool gets 104 and
        // the info screen, as the next test shows.
        assertEquals(103, details.requestCode);
        assertEquals(PoolDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
    }

    @Test
    public void anInvitedUserJoinsFromTheInfoAndSeesTheDetailsAndLeaderboard() {
        String bob = register("Bob", "Stone", "bob@example.com");
        // Bob creates the pool and invites Ada, whose id comes from signIn; the test then acts as
        // Ada.
        int pool = createAndInvite(bob, signIn("Ada", "Lovelace", "ada@example.com"));
        HomeActivity home = homeAt(4, "POOLS");
        ListView mine = (ListView) home.findViewById(R.id.lvPools);
        await(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(104, open.requestCode);

        PoolInfoActivity info = Robolectric.buildActivity(PoolInfoActivity.class, open.intent).setup().get();
        // Both sides are uppercased, so the label's letter case does not matter.
        assertEquals("Created by Bob Stone".toUpperCase(), text(info, R.id.tvPoolCreator).toUpperCase());
        info.findViewById(R.id.btnJoinPool).performClick();
        Intent started = awaitStarted(PoolDetailsActivity.class);
        // FLAG_ACTIVITY_FORWARD_RESULT hands the details screen's result to whoever started the
        // info screen for a result.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertEquals("true", Utility.getPrefs(info, "join_pool"));

        PoolDetailsActivity details = Robolectric.buildActivity(PoolDetailsActivity.class, started).setup().get();
        // The place value is filled by the standing load, so its presence means the load has
        // finished.
        await(() -> text(details, R.id.tvPlaceValue).length() > 0);
        assertEquals("IRONFIELD SEASON POOL", text(details, R.id.tvPoolTitle));
        // Expects the starting score with a thousands separator, an empty record of 0 - 0, and a
        // place out of two members, Bob and Ada.
        assertEquals("3,000", text(details, R.id.tvScoreCount));
        assertEquals("0 - 0", text(details, R.id.tvWinLossValue));
        assertTrue(text(details, R.id.tvPlaceValue).endsWith("/2"));

        // the joined pool, not the invite, backs the full leaderboard
        podium(details).performClick();
        LeaderBoardActivity leaderboard = Robolectric.buildActivity(LeaderBoardActivity.class,
                awaitStarted(LeaderBoardActivity.class)).setup().get();
        // The full leaderboard lists both members.
        assertEquals(2, ((ListView) leaderboard.findViewById(R.id.lvFriends)).getAdapter().getCount());

        details.findViewById(R.id.btnFindAvailableGames).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // The details screen finishes with RESULT_OK and fragment_no 2 for the receiving screen to
        // act on.
        assertEquals(2, shadowOf(details).getResultIntent().getIntExtra("fragment_no", 0));
        // The server itself confirms that Ada has joined.
        assertTrue(call("GET", "/pools/" + pool, token, null, null).getAsJsonObject("pool").get("joined").getAsBoolean());
    }

    @Test
    public void theCreatorDeletesThePoolAndAMemberMayNot() {
        String bob = register("Bob", "Stone", "bob@example.com");
        int ada = signIn("Ada", "Lovelace", "ada@example.com");
        int pool = createAndInvite(bob, ada);
        call("PUT", "/pools/" + pool + "/join", token, "application/json", "");

        // a member is offered leave, not delete, and the server refuses a member's delete
        PoolDetailsActivity asMember = details(pool);
        // Ada has joined but did not create the pool, so she is offered Leave.
        assertEquals("[Invite friends, View pool info, Leave pool]", menu(asMember).toString());
        assertEquals("Only the pool's creator can delete it.", call("DELETE", "/pools/" + pool, token, null, null).get("error").getAsString());

        // Acting as Bob takes three changes together: the test's token for API calls, plus the
        // saved access token and user id the app reads. Ada's token is kept to check the result as
        // her.
        String adaToken = token;
        token = bob;
        Utility.savePrefs(app, Constants.kAccessToken, bob);
        Utility.savePrefs(app, Constants.kUserId,
                call("GET", "/me", bob, null, null).getAsJsonObject("users").get("id").getAsString());
        PoolDetailsActivity asCreator = details(pool);
        assertEquals("[Invite friends, View pool info, Delete pool]", menu(asCreator).toString());
        // For the creator, item 2 is Delete pool.
        choose(asCreator, 2);
        await(asCreator::isFinishing);
        // Ada's own list being empty shows that the deletion removed the pool for members as well.
        assertEquals(0, call("GET", "/pools", adaToken, null, null).getAsJsonArray("pools").size());
    }

    @Test
    public void leavingAPoolTakesItOutOfMyPools() {
        String bob = register("Bob", "Stone", "bob@example.com");
        int pool = createAndInvite(bob, signIn("Ada", "Lovelace", "ada@example.com"));
        call("PUT", "/pools/" + pool + "/join", token, "application/json", "");
        PoolDetailsActivity details = details(pool);
        // For a member, item 2 is Leave pool.
        choose(details, 2);
        await(details::isFinishing);

        HomeActivity home = homeAt(4, "POOLS");
        ListView mine = (ListView) home.findViewById(R.id.lvPools);
        await(() -> mine.getAdapter() != null);
        // The adapter exists but is empty, and the empty view is shown again.
        assertEquals(0, mine.getAdapter().getCount());
        assertTrue(home.findViewById(R.id.rlNoPools).isShown());
    }

    @Test
    public void aPoolThatFailsToLoadTakesItsSpinnerAway() {
        signIn("Ada", "Lovelace", "ada@example.com");
        JsonObject pool = call("POST", "/pools?pool_type_id=2", token, "application/json", "").getAsJsonObject("pool");
        app.setPool(new Gson().fromJson(pool, Pool.class));
        // The pool is stored in the app and then deleted on the server, so the details screen's
        // load fails. The test expects a toast and no dialog left showing.
        call("DELETE", "/pools/" + pool.get("id").getAsInt(), token, null, null);
        PoolDetailsActivity details = open(PoolDetailsActivity.class, new Intent().putExtra("pool_id", pool.get("id").getAsInt()));
        await(() -> ShadowToast.shownToastCount() > 0);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    @Test
    public void aPoolOpenedWithoutItsIdIsLeftOrDeletedByTheShownPool() {
        String bob = register("Bob", "Stone", "bob@example.com");
        int bobs = createAndInvite(bob, signIn("Ada", "Lovelace", "ada@example.com"));
        call("PUT", "/pools/" + bobs + "/join", token, "application/json", "");
        int mine = call("POST", "/pools?pool_type_id=2", token, "application/json", "").getAsJsonObject("pool").get("id").getAsInt();
        for (int pool : new int[] {bobs, mine}) {
            app.setPool(new Gson().fromJson(call("GET", "/pools/" + pool, token, null, null).get("pool"), Pool.class));
            // A null intent means no pool_id extra, so the screen can only work from the pool
            // stored in the app.
            PoolDetailsActivity details = open(PoolDetailsActivity.class, null);
            // Item 2 is Leave for Bob's pool and Delete for Ada's own, so the user's pool list
            // ends up empty either way.
            choose(details, 2);
            await(details::isFinishing);
        }
        assertEquals(0, call("GET", "/pools", token, null, null).getAsJsonArray("pools").size());
    }

    @Test
    public void poolsOfACreatorWithOnlyAFirstNameShowHerInitialAndNoStalePicture() {
        String cher = registerFirstNameOnly("Cher");
        int ada = signIn("Ada", "Lovelace", "ada@example.com");
        // Ada is invited to a pool with a picture and to one of type 3, which has none, and joins a third
        int[] pools = new int[3];
        for (int i = 0; i < 3; i++) {
            // The middle pool uses type 3 and the other two use type 1.
            pools[i] = call("POST", "/pools?pool_type_id=" + (i == 1 ? 3 : 1), cher, "application/json", "")
                    .getAsJsonObject("pool").get("id").getAsInt();
            invite(cher, ada, pools[i]);
        }
        call("PUT", "/pools/" + pools[2] + "/join", token, "application/json", "");
        HomeActivity home = homeAt(4, "POOLS");
        ListView mine = (ListView) home.findViewById(R.id.lvPools);
        await(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 3);
        int pictured = -1, plain = -1;
        for (int i = 0; i < 3; i++) {
            // she created the invites and leads the joined pool
            assertEquals("C", text(mine.getAdapter().getView(i, null, mine), R.id.tvPoolCreatorLeaderInitials));
            int id = ((Pool) mine.getAdapter().getItem(i)).getId();
            if (id == pools[0]) pictured = i;
            if (id == pools[1]) plain = i;
        }
        // the pictured pool's row, recycled for the pool without a picture, shows her initial instead
        View row = mine.getChildAt(pictured - mine.getFirstVisiblePosition());
        // Waits for the picture to load into this row before recycling it.
        await(() -> ((ImageView) row.findViewById(R.id.ivPoolImage)).getDrawable() != null);
        // Rebinds the pictured pool's row as the pool with no picture, by passing it as the
        // convertView.
        mine.getAdapter().getView(plain, row, mine);
        assertNull(((ImageView) row.findViewById(R.id.ivPoolImage)).getDrawable());
        assertEquals("C", text(row, R.id.tvPoolCreatorInitials));
    }

    /** Bob's new pool of type 2, with an invite to the given user. */
    private int createAndInvite(String creator, int invitee) {
        JsonObject pool = call("POST", "/pools?pool_type_id=2", creator, "application/json", "").getAsJsonObject("pool");
        // Returns the new pool's id after the invite has been sent.
        int id = pool.get("id").getAsInt();
        invite(creator, invitee, id);
        return id;
    }

    private PoolDetailsActivity details(int pool) {
        // The pool is stored in the app and also passed as the pool_id extra, so both are in place
        // when the screen is built.
        app.setPool(new Gson().fromJson(call("GET", "/pools/" + pool, token, null, null).get("pool"), Pool.class));
        PoolDetailsActivity details = Robolectric.buildActivity(PoolDetailsActivity.class,
                new Intent().putExtra("pool_id", pool)).setup().get();
        // both loads are done: the standing, and the pool's wagers (none)
        await(() -> text(details, R.id.tvPlaceValue).length() > 0 && details.findViewById(R.id.llNoWagersView).isShown());
        return details;
    }

    /** The pool's menu, as the info icon opens it. */
    private static List<String> menu(PoolDetailsActivity details) {
        details.findViewById(R.id.ivPoolInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        // Each item's toString gives its title as shown in the dialog.
        for (int i = 0; i < items.getCount(); i++) titles.add(items.getItem(i).toString());
        // Dismissed so that the dialog does not stay open over the screen during later steps.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return titles;
    }

    /** Picks the menu's item and confirms. */
    private static void choose(PoolDetailsActivity details, int item) {
        details.findViewById(R.id.ivPoolInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each idle lets the click's effect appear before the next step reads the newest dialog,
        // which after the item click is the confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
