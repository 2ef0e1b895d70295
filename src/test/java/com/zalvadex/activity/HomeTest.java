/*
 * Exercises HomeActivity under Robolectric against the server that ServerTest provides. It covers
 * the side menu, which lists every screen except the current one; the title; the back path to HOME
 * and its exit prompt; the extras that choose the first screen; the header and the feed; an invite
 * deep link accepted after login; and signing out. The feed's content is set up through server
 * calls, and by advancing the server clock so contests and pools end. The helpers read the menu
 * labels from its adapter, pick an entry by its label, find the fragment in the container, and
 * report which activity a feed tap started and with what request code.
 */
package com.zalvadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zalvadex.ServerTest;
import com.zalvadex.database.entity.Feed;
import com.zalvadex.database.entity.User;
import com.zalvadex.fragment.ContestsFragment;
import com.zalvadex.fragment.GameFragment;
import com.zalvadex.fragment.HomeFragment;
import com.zalvadex.fragment.PoolsFragment;
import com.zalvadex.fragment.ProfileFragment;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.SharedPreferencesManager;
import com.zalvadex.utility.Utility;
import com.zalvadex.zalvadex.ZalvadexApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen's menu, header and feed, invite links and signing out. */
public class HomeTest extends ServerTest {

    @Test
    public void theMenuSwitchesScreensAndListsTheOthers() {
        signIn("Ada", "Lovelace", "ada@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("HOME", title(home));
        assertTrue(fragment(home) instanceof HomeFragment);
        // The current screen, HOME, is left out, and the other entries keep a fixed order.
        assertEquals("[CONTESTS, GAMES, MY WAGERS, PROFILE, POOLS]", menu(home).toString());

        home.findViewById(R.id.tbHamburgerMenu).performClick();
        pick(home, "PROFILE");
        assertEquals("PROFILE", title(home));
        assertTrue(fragment(home) instanceof ProfileFragment);
        // The right-hand button is shown only on PROFILE, where it signs out; on CONTESTS it is
        // hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvRightMenuButton).getVisibility());
        assertEquals("[HOME, CONTESTS, GAMES, MY WAGERS, POOLS]", menu(home).toString());

        pick(home, "CONTESTS");
        assertTrue(fragment(home) instanceof ContestsFragment);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.tvRightMenuButton).getVisibility());

        // a details screen's "find available games" answers fragment_no 2: GAMES, left out of the menu
        Intent details = new Intent(home, PoolDetailsActivity.class);
        // 103 is the same request code a pool-winner feed tap uses to open the pool details
        // screen.
        home.startActivityForResult(details, 103);
        shadowOf(home).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("fragment_no", 2));
        assertEquals("GAMES", title(home));
        assertTrue(fragment(home) instanceof GameFragment);
        assertEquals("[HOME, CONTESTS, MY WAGERS, PROFILE, POOLS]", menu(home).toString());

        // Back from any other screen returns to HOME; back on HOME asks whether to exit instead.
        home.onBackPressed();
        assertEquals("HOME", title(home));
        pick(home, "CONTESTS");
        home.onBackPressed();
        assertEquals("HOME", title(home));
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit the app?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the dialog's click handler can finish the activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aCreatedPoolOpensOnPools() {
        signIn("Ada", "Lovelace", "ada@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("create_pool", "true")).setup().get();
        assertEquals("POOLS", title(home));
        assertTrue(fragment(home) instanceof PoolsFragment);
        assertEquals("[HOME, CONTESTS, GAMES, MY WAGERS, PROFILE]", menu(home).toString());
    }

    @Test
    public void extrasWithoutCreatePoolOpenOnHome() {
        signIn("Ada", "Lovelace", "ada@example.com");
        // Any other extra, such as findGame, still opens on HOME.
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("findGame", "true"));
        assertEquals("HOME", title(home));
    }

    @Test
    public void theHeaderAndEachKindOfFeedItemOpenTheirScreens() {
        String bob = register("Bob", "Stone", "bob@example.com");
        int bobsPool = call("POST", "/pools?pool_type_id=2", bob, "application/json", "").getAsJsonObject("pool").get("id").getAsInt();
        int adaId = signIn("Ada", "Lovelace", "ada@example.com");
        call("PUT", "/contests/1/join", token, "application/json", "");
        call("POST", "/pools?pool_type_id=1", token, "application/json", "");
        invite(bob, adaId, bobsPool);
        // Four days later, contest 1 and Ada's pool have ended, so they appear as winner rows.
        server.advanceClock(Duration.ofDays(4));
        // a member's profile seen before: the header still shows the signed-in user
        ((ZalvadexApp) app()).setSelectedUser(new Gson().fromJson("{\"id\":99,\"first_name\":\"Bob\",\"last_name\":\"Stone\"}", User.class));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView feed = (ListView) home.findViewById(R.id.lvFeed);
        await(() -> feed.getAdapter() != null);
        // The initials come from the signed-in user, Ada Lovelace, not from the selected member
        // set above.
        assertEquals("AL", text(home, R.id.tvInitials));
        // The joined date is a three-letter month with a dot, the day with an ordinal suffix, then
        // a four-digit year.
        assertTrue(text(home, R.id.tvJoinedDate).matches("JOINED [A-Z]{3}\\. \\d+(ST|ND|RD|TH) \\d{4}"));

        ListAdapter items = feed.getAdapter();
        // running contests not joined (2, 3 and the three local ones), the ended contest 1, Ada's ended pool, Bob's invite
        assertEquals(8, items.getCount());
        // The feed's view types are 0 contest, 1 contest winner, 2 pool winner and 3 invite. The
        // first contest row is kept; each of the other types appears once here.
        int contest = -1, winner = -1, poolWinner = -1, invite = -1;
        for (int i = 0; i < items.getCount(); i++) {
            switch (items.getItemViewType(i)) {
                case 0: if (contest < 0) contest = i; break;
                case 1: winner = i; break;
                case 2: poolWinner = i; break;
                case 3: invite = i; break;
            }
        }
        View inviteRow = items.getView(invite, null, feed);
        assertEquals("Bob invited you. Click 'Join Now' & start betting with friends",
                text(inviteRow, R.id.tvMessageInvitation));
        assertEquals("ADA LOVELACE", text(items.getView(winner, null, feed), R.id.tvContestWinnerTitle).toUpperCase());

        // Each row type opens its own screen with its own request code: contest info 105, contest
        // details 101, pool details 103, pool info 104.
        assertEquals(ContestInfoViewActivity.class, tap(home, feed, contest, 105));
        assertEquals(ContestDetailsViewActivity.class, tap(home, feed, winner, 101));
        assertEquals(PoolDetailsActivity.class, tap(home, feed, poolWinner, 103));
        assertEquals(PoolInfoActivity.class, tap(home, feed, invite, 104));
    }

    @Test
    public void feedRowsOfAMemberWithOnlyAFirstNameShowHerInitial() {
        String bob = register("Bob", "Stone", "bob@example.com");
        call("PUT", "/me/picture", bob, "image/png", "picture");
        String cher = registerFirstNameOnly("Cher");
        int ada = signIn("Ada", "Lovelace", "ada@example.com");
        int[] pools = new int[3];
        for (int i = 0; i < 3; i++) {
            String creator = i == 0 ? bob : cher;
            // Pools 0 and 1 are of type 1; pool 2 is of type 3. Bob creates the first and Cher the
            // other two, and each creator invites Ada.
            pools[i] = call("POST", "/pools?pool_type_id=" + (i == 2 ? 3 : 1), creator, "application/json", "")
                    .getAsJsonObject("pool").get("id").getAsInt();
            invite(creator, ada, pools[i]);
        }
        // Cher leads her week pool, of a type without a picture, and wins the contest only she joined
        call("PUT", "/pools/" + pools[2] + "/join", token, "application/json", "");
        call("PUT", "/contests/1/join", cher, "application/json", "");
        // Eight days ends the contest and Cher's pool, so their winner rows appear.
        server.advanceClock(Duration.ofDays(8));

        HomeActivity home = open(HomeActivity.class, null);
        ListView feed = (ListView) home.findViewById(R.id.lvFeed);
        await(() -> feed.getAdapter() != null);
        ListAdapter items = feed.getAdapter();
        View bobsInvite = null;
        int chersInvite = -1;
        for (int i = 0; i < items.getCount(); i++) {
            Feed item = (Feed) items.getItem(i);
            if (item.getAction().equals("contest-winner") || item.getAction().equals("pool-winner")) {
                // Cher has only a first name, so every winner row, all of them hers, shows the
                // single initial C.
                assertEquals("C", text(items.getView(i, null, feed), R.id.tvInitials));
            } else if (item.getAction().equals("pool-invite") && item.getPool().getId() == pools[0]) {
                bobsInvite = items.getView(i, null, feed);
            } else if (item.getAction().equals("pool-invite")) {
                // Every invite other than Bob's is Cher's, and the last one found is kept for the
                // recycling check.
                chersInvite = i;
            }
        }
        // Bob's invite hides the initials behind his picture; its row, recycled for Cher's, shows hers
        assertEquals(View.INVISIBLE, bobsInvite.findViewById(R.id.tvInitials).getVisibility());
        View recycled = items.getView(chersInvite, bobsInvite, feed);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.tvInitials).getVisibility());
        assertEquals("C", text(recycled, R.id.tvInitials));
    }

    @Test
    public void anEmptyFeedShowsThePlaceholderAndStartBettingOpensGames() {
        signIn("Ada", "Lovelace", "ada@example.com");
        server.advanceClock(Duration.ofDays(365));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> home.findViewById(R.id.rlUserHomeNoBet).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.lvFeed).getVisibility() == View.GONE);
        home.findViewById(R.id.btnStartBetting).performClick();
        // "Start betting" switches to the games screen inside home rather than starting another
        // activity.
        assertEquals("GAMES", title(home));
        assertTrue(fragment(home) instanceof GameFragment);
    }

    @Test
    public void anInviteLinkIsAcceptedAfterLoggingIn() {
        String bob = register("Bob", "Stone", "bob@example.com");
        com.google.gson.JsonObject pool = call("POST", "/pools?pool_type_id=2", bob, "application/json", "").getAsJsonObject("pool");
        register("Ada", "Lovelace", "ada@example.com");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zalvadex://invite?pool=" + pool.get("id").getAsInt()
                + "&pool_creator=" + pool.getAsJsonObject("creator").get("id").getAsInt()));
        assertEquals(LoginOrRegisterActivity.class.getName(),
                app().getPackageManager().resolveActivity(link.setPackage(app().getPackageName()), 0)
                        .activityInfo.name);
        LoginOrRegisterActivity welcome = Robolectric.buildActivity(LoginOrRegisterActivity.class, link).setup().get();
        welcome.findViewById(R.id.btnSignIn).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText("ada@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.btnRight).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, awaitStarted(HomeActivity.class)).setup().get();
        // The saved deep-link data is cleared once home has used it, and the invite row (type 3)
        // then shows in the feed.
        await(() -> SharedPreferencesManager.getString(home, Constants.kDeepLinkData, null) == null);
        ListView feed = (ListView) home.findViewById(R.id.lvFeed);
        await(() -> feed.getAdapter() != null && hasInvite(feed.getAdapter()));
    }

    @Test
    public void signingOutReturnsToTheWelcomeScreen() {
        signIn("Ada", "Lovelace", "ada@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> text(home, R.id.tvInitials).equals("AL"));
        pick(home, "PROFILE");
        home.findViewById(R.id.tvRightMenuButton).performClick();
        // Signing out empties both the saved token and the saved user id, starts the welcome
        // screen and finishes home.
        assertEquals("", Utility.getPrefs(home, Constants.kAccessToken));
        assertEquals("", Utility.getPrefs(home, Constants.kUserId));
        assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // the next member's header is their own
        signIn("Bob", "Stone", "bob@example.com");
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The second member's header shows BS, not Ada's initials left over from before.
        await(() -> text(next, R.id.tvInitials).equals("BS"));
    }

    @Test
    public void aRefusedTokenReturnsToTheWelcomeScreen() {
        // A token the server refuses, saved without signing in, makes home send the user back to
        // the welcome screen.
        Utility.savePrefs(app(), Constants.kAccessToken, "expired-token");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent started = awaitStarted(LoginOrRegisterActivity.class);
        // The flags must be exactly CLEAR_TASK and NEW_TASK, so the welcome screen starts a fresh
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static boolean hasInvite(ListAdapter items) {
        for (int i = 0; i < items.getCount(); i++) {
            // View type 3 is an invite row.
            if (items.getItemViewType(i) == 3) return true;
        }
        return false;
    }

    /**
     * Taps one feed row, checks the request code of the activity it started, and returns that
     * activity's class.
     */
    private static Class<?> tap(HomeActivity home, ListView feed, int position, int requestCode) {
        feed.performItemClick(feed.getAdapter().getView(position, null, feed), position, position);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The same launch is also removed from the plain started-activity queue, so later checks
        // on that queue do not see it.
        shadowOf(home).getNextStartedActivity();
        try {
            return Class.forName(started.intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Wrapped in AssertionError so a bad component name fails the test without a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static void pick(HomeActivity home, String label) {
        ListView menu = (ListView) home.findViewById(R.id.lvMenu);
        // The label must be in the menu, which never holds the current screen's own label; a
        // missing label gives position -1.
        int position = menu(home).indexOf(label);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        // Idling the main looper lets the fragment switch the tap started finish.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static List<String> menu(HomeActivity home) {
        ListAdapter adapter = ((ListView) home.findViewById(R.id.lvMenu)).getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) labels.add((String) adapter.getItem(i));
        return labels;
    }

    private static Fragment fragment(HomeActivity home) {
        // Pending transactions are run first so a just-committed replace is found in the
        // container.
        home.getFragmentManager().executePendingTransactions();
        return home.getFragmentManager().findFragmentById(R.id.container);
    }

    private static String title(HomeActivity home) {
        return text(home, R.id.tvTitleMenu);
    }
}
