/*
 * Drives the profile screens against a test server inherited from ServerTest. Each test registers
 * or signs in users over HTTP with `call`, places wagers and moves the server clock forward so
 * they settle. It then builds HomeActivity on its profile tab, or FriendProfileActivity for
 * another member, with Robolectric, and waits until the views match what the server reports.
 * `token` holds the signed-in user and is set by `signIn`, so requests made for that user must
 * come after it. `pageThrough` and `member` are shared by several tests.
 */
package com.zalvadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvadex.ServerTest;
import com.zalvadex.database.entity.User;
import com.zalvadex.fragment.GameFragment;
import com.zalvadex.zalvadex.ZalvadexApp;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The own profile, and a member's profile with Add friend. */
public class ProfileTest extends ServerTest {

    @Test
    public void theOwnProfileShowsTheStatsAndEveryFinishedWagerPageByPage() {
        signIn("Ada", "Lovelace", "ada@example.com");
        wagerOnEveryLineOfTwoGames(token);
        // The expected figures are read from /me/stats rather than written in, so the assertions
        // hold whatever the settled wagers came to.
        JsonObject stats = call("GET", "/me/stats", token, null, null).getAsJsonObject("stats");
        HomeActivity home = homeAt(3, "PROFILE");

        // The stats fill in asynchronously, so the other stat views are read only once this one
        // has taken its final "%" form.
        await(() -> text(home, R.id.tvWinPercentageCount).endsWith("%"));
        assertEquals(stats.get("wins").getAsString() + " - " + stats.get("loss").getAsString(), text(home, R.id.tvWinLossTieValue));
        assertEquals(stats.get("percentage").getAsInt() + " %", text(home, R.id.tvWinPercentageCount));
        JsonObject streak = stats.getAsJsonObject("streak");
        // A win streak reads like "W-3", and a loss streak of 2 like " L-2", with a leading space.
        assertEquals((streak.get("result").getAsString().equals("win") ? "W-" : " L-") + streak.get("count").getAsInt(),
                text(home, R.id.tvStreakCount));
        assertEquals("0", text(home, R.id.tvFriendsCount));
        // The initials come from the first and last name given to signIn: Ada Lovelace gives "AL".
        assertEquals("AL", text(home, R.id.tvInitials));

        StickyListHeadersListView list = (StickyListHeadersListView) home.findViewById(R.id.lvUserWagers);
        pageThrough(list);
        list.getWrappedList().performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = awaitStarted(MyWagersDetailActivity.class);
        // A row tapped on the own profile carries "NA" as the pool type rather than a contest or
        // pool.
        assertEquals("NA", detail.getStringExtra("con_pool_type"));
    }

    @Test
    public void anEmptyOwnProfileLeadsToTheGames() {
        signIn("Ada", "Lovelace", "ada@example.com");
        HomeActivity home = homeAt(3, "PROFILE");
        await(() -> home.findViewById(R.id.rlNoWagers).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_result_yet), text(home, R.id.tvNoWagersMessage));
        home.findViewById(R.id.btnFindAvailableGames).performClick();
        // Idling the main looper runs the work the click posted, and the fragment transaction is
        // then executed so that findFragmentById sees the swap.
        shadowOf(Looper.getMainLooper()).idle();
        home.getFragmentManager().executePendingTransactions();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof GameFragment);
    }

    @Test
    public void theOwnProfileAfterAMembersShowsTheSignedInUser() {
        String bob = register("Bob", "Stone", "bob@example.com");
        signIn("Ada", "Lovelace", "ada@example.com");
        // Opening Bob's profile first leaves Bob as the app's selected user, which the home screen
        // must not show as its own profile.
        member(call("GET", "/me", bob, null, null).getAsJsonObject("users"));
        // a pool just made opens the home screen on POOLS, before the signed-in user is fetched
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("create_pool", "true")).setup().get();
        // The screen starts on POOLS because of create_pool, so the title and initials are checked
        // only after this switch.
        home.setTopMenuItem(4, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PROFILE", text(home, R.id.tvTitleMenu));
        await(() -> text(home, R.id.tvInitials).equals("AL"));
    }

    @Test
    public void aMembersProfileShowsTheirContestWagersAndAddFriendRaisesTheirFriends() {
        String bob = register("Bob", "Stone", "bob@example.com");
        JsonObject bobUser = call("GET", "/me", bob, null, null).getAsJsonObject("users");
        signIn("Ada", "Lovelace", "ada@example.com");
        // Ada joins contest 2 as well, the contest that `member` opens Bob's profile in.
        call("PUT", "/contests/2/join", token, "application/json", "");
        wagerOnEveryLineOfTwoGames(bob);

        FriendProfileActivity profile = member(bobUser);
        // The action bar shows the member's name in upper case.
        assertEquals("BOB STONE", text(profile, R.id.tvActionBarTitle));
        StickyListHeadersListView list = (StickyListHeadersListView) profile.findViewById(R.id.lvUserWagers);
        // his twelve wagers in contest 2; a tap opens the wager's game in that contest
        pageThrough(list);
        assertEquals("0", text(profile, R.id.tvFriendsCount));
        // Position 11 is the last of Bob's twelve wagers, which exists only after `pageThrough`
        // loaded the second page.
        list.getWrappedList().performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
        Intent detail = awaitStarted(MyWagersDetailActivity.class);
        assertEquals("contest", detail.getStringExtra("con_pool_type"));
        assertEquals("2", detail.getStringExtra("con_pool_id"));

        profile.findViewById(R.id.btnAddFriend).performClick();
        // The server's friend list is polled directly, because the open profile is not expected to
        // refresh its count.
        await(() -> call("GET", "/friends", token, null, null).getAsJsonArray("users").size() == 1);
        // A freshly built profile must show the raised friend count of 1.
        FriendProfileActivity again = member(bobUser);
        await(() -> text(again, R.id.tvFriendsCount).equals("1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRecycledRowShowsOnlyTheImagesOfItsNewWager() {
        // the overs on game 2001 in the contest and on game 2002 in the pool
        wagerInContestAndPool(20015, 20025);
        // Thirty-six hours on, both wagers are finished and listed.
        server.advanceClock(Duration.ofHours(36));
        HomeActivity home = homeAt(3, "PROFILE");
        StickyListHeadersListView list = (StickyListHeadersListView) home.findViewById(R.id.lvUserWagers);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // the contest's row goes to the pool's wager while game 2001's away team image loads again
        View[] rows = recycleContestRowForPool(list.getAdapter(), list, R.id.ivLeftImageView, "/images/team-202.png");
        // The row's pool wager has no contest image, so none may be left over from the contest
        // wager it showed before.
        assertNull(image(rows[0], R.id.ivContestImage));
        // Native graphics give the bitmaps real pixels, so sameAs compares the recycled row's left
        // image pixel by pixel with the other row's.
        assertTrue(image(rows[0], R.id.ivLeftImageView).sameAs(image(rows[1], R.id.ivLeftImageView)));
    }

    /** The first page of ten wagers, whose spinner row opens nothing, then a scroll to its end brings the last two. */
    private static void pageThrough(StickyListHeadersListView list) {
        // The adapter count of 10 is the first page; the wrapped ListView's adapter has an
        // eleventh row at position 10.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        ListView rows = list.getWrappedList();
        rows.performItemClick(rows.getAdapter().getView(10, null, rows), 10, 0);
        // Tapping that extra row must start no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Selecting row 9, the last wager, reaches the list's end, and the count must then grow to
        // 12.
        list.setSelection(9);
        await(() -> list.getAdapter().getCount() == 12);
    }

    private FriendProfileActivity member(JsonObject user) {
        ((ZalvadexApp) RuntimeEnvironment.getApplication()).setSelectedUser(new Gson().fromJson(user, User.class));
        // Every member profile here is opened in the context of contest 2.
        Intent open = new Intent().putExtra("user_id", user.get("id").getAsString())
                .putExtra("con_pool_type", "contest").putExtra("con_pool_id", "2");
        return Robolectric.buildActivity(FriendProfileActivity.class, open).setup().get();
    }

    /** Twelve wagers in contest 2 on games 1001 and 1002, all finished a day and a half later. */
    private void wagerOnEveryLineOfTwoGames(String member) {
        call("PUT", "/contests/2/join", member, "application/json", "");
        for (int game : new int[] {1001, 1002}) {
            for (int line = 1; line <= 6; line++) {
                // Game 1001 gives line ids 10011 to 10016 and game 1002 gives 10021 to 10026, 20
                // points each: twelve wagers in all.
                wager(member, 2, game * 10 + line, 20);
            }
        }
        // Advancing the server clock 36 hours lets every one of the twelve wagers finish.
        server.advanceClock(Duration.ofHours(36));
    }
}
