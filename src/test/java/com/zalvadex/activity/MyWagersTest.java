/*
 * Runs the My Wagers screens end to end against ServerTest's server. Each test places wagers
 * through the API helpers and moves the server clock so that games start or finish. It then opens
 * HomeActivity on menu item 2 and reads the lvWagers list as the upcoming, In Progress and Final
 * Results tabs are switched. Tapping a game starts MyWagersDetailActivity, whose own list and
 * header are checked. await polls until the app's background loads show up, while step runs the
 * main looper one task at a time to stop between a request and its answer. count and game read the
 * list through its adapter.
 */
package com.zalvadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalvadex.ServerTest;
import com.zalvadex.database.entity.Event;
import com.zalvadex.fragment.GameFragment;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My wagers in their three tabs, and the wagers on one game. */
public class MyWagersTest extends ServerTest {

    @Test
    public void eachTabListsTheGamesInTheirStateAndASecondPageArrives() {
        wagerOnEveryKindOfGame();
        HomeActivity home = homeAt(2, "MY WAGERS");
        ListView games = (ListView) home.findViewById(R.id.lvWagers);
        // thirteen upcoming wagers: ten on games 1006, 1002, 2002 and 1003, then a page with game 2003's
        await(() -> count(games) == 5);
        // The first page starts with game 1006, the one wagered on through the raw POST, and the
        // second page adds 2003 as the fifth game.
        assertEquals(1006, game(games, 0).getId());
        assertEquals(2003, game(games, 4).getId());

        home.findViewById(R.id.rbInProgress).performClick();
        // The same ListView reference is checked after the click, so switching tabs has to refill
        // this list rather than replace it.
        await(() -> count(games) == 1 && game(games, 0).getId() == 1001);

        home.findViewById(R.id.rbFinalResults).performClick();
        await(() -> count(games) == 1 && game(games, 0).getId() == 2001);
        View row = games.getAdapter().getView(0, null, games);
        // Game 2001 carries two wagers: 20013 for 180, which won 100, and 20012 for 50, which
        // lost. The row shows the net result, 100 - 50 = 50.
        assertEquals("YOU WON 50PTS", text(row, R.id.tvDate));
    }

    @Test
    public void aGamesDetailShowsItsWagersAndTheirTotalAndSharesOne() {
        wagerOnEveryKindOfGame();
        HomeActivity home = homeAt(2, "MY WAGERS");
        ListView games = (ListView) home.findViewById(R.id.lvWagers);
        await(() -> count(games) == 5);
        home.findViewById(R.id.rbFinalResults).performClick();
        await(() -> count(games) == 1 && game(games, 0).getId() == 2001);
        // The item click needs a row view; getView builds a fresh one for position 0 with id 0.
        games.performItemClick(games.getAdapter().getView(0, null, games), 0, 0);

        // awaitStarted returns the intent the home screen fired, and the detail screen is built
        // from exactly that intent.
        MyWagersDetailActivity detail = open(MyWagersDetailActivity.class, awaitStarted(MyWagersDetailActivity.class));
        ListView wagers = (ListView) detail.findViewById(R.id.lvWagers);
        await(() -> wagers.getAdapter() != null && wagers.getAdapter().getCount() == 2);
        // the home money line won 100 on 180, the away spread lost its 50
        assertEquals("Ada WON 50PTS", text(detail, R.id.tvDate));
        assertEquals("You won 100pts", text(wagers.getAdapter().getView(1, null, wagers), R.id.tvToWin));
        View lost = wagers.getAdapter().getView(0, null, wagers);
        // The lost wager sorts first, at row 0, and the won one at row 1.
        assertEquals("You lost 50pts", text(lost, R.id.tvToWin));

        lost.findViewById(R.id.ivShareOnMedia).performClick();
        // The share button starts a chooser, which carries the actual ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("I lost 50 pts on @ZalvadexApp"));

        // the custom event, once decided, heads its wagers with the winner's name
        server.advanceClock(Duration.ofMinutes(500));
        // A fresh home screen is opened after the clock moves, so its first load already sees the
        // decided event.
        HomeActivity later = homeAt(2, "MY WAGERS");
        ListView decided = (ListView) later.findViewById(R.id.lvWagers);
        await(() -> count(decided) > 0);
        later.findViewById(R.id.rbFinalResults).performClick();
        // By now three games are final, with 1006 first; answer 10061, placed through the raw
        // POST, is on game 1006 by the same numbering as game * 10 + line.
        await(() -> count(decided) == 3 && game(decided, 0).getId() == 1006);
        decided.performItemClick(decided.getAdapter().getView(0, null, decided), 0, 0);
        MyWagersDetailActivity custom = open(MyWagersDetailActivity.class, awaitStarted(MyWagersDetailActivity.class));
        await(() -> text(custom, R.id.tvEventSubTitle).equals("Ada WON 75PTS"));
    }

    @Test
    public void aTabWithNoWagersShowsItsMessageAndLeadsToTheGames() {
        signIn("Ada", "Lovelace", "ada@example.com");
        HomeActivity home = homeAt(2, "MY WAGERS");
        await(() -> home.findViewById(R.id.rlNoWagers).getVisibility() == View.VISIBLE);
        // The check uses the string resource rather than literal text, so a change to the
        // message's wording does not break it.
        assertEquals(home.getString(R.string.no_upcoming_wager),
                text(home, R.id.tvNoWagersHeader));
        home.findViewById(R.id.btnFindAvailableGames).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Flushes the fragment transaction the button committed, so findFragmentById sees the
        // replacement in the container.
        home.getFragmentManager().executePendingTransactions();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof GameFragment);
    }

    @Test
    public void aRefreshShowsTheNewWagersAndResultsWithTheSameTotals() {
        signIn("Ada", "Lovelace", "ada@example.com");
        call("PUT", "/contests/2/join", token, "application/json", "");
        call("PUT", "/contests/3/join", token, "application/json", "");
        // Answer ids follow game * 10 + line: 10021 is game 1002, 20013 is game 2001 and 10011 is
        // game 1001.
        wager(token, 2, 10021, 100);
        wager(token, 3, 20013, 180);
        wager(token, 2, 10011, 100);
        // game 2001 is over, 1001 under way
        server.advanceClock(Duration.ofMinutes(300));
        HomeActivity home = homeAt(2, "MY WAGERS");
        ListView games = (ListView) home.findViewById(R.id.lvWagers);
        // After 300 minutes only game 1002 is still upcoming, so the default tab holds one game.
        await(() -> count(games) == 1);

        // the game's screen refreshes at once from the server
        wager(token, 2, 10023, 100);
        games.performItemClick(games.getAdapter().getView(0, null, games), 0, 0);
        MyWagersDetailActivity detail = open(MyWagersDetailActivity.class, awaitStarted(MyWagersDetailActivity.class));
        ListView wagers = (ListView) detail.findViewById(R.id.lvWagers);
        await(() -> wagers.getAdapter().getCount() == 2);
        // Finishing the detail returns control to the home screen still held in home.
        detail.finish();

        // the tab every 30 seconds: game 1001 has ended since, and game 2001 keeps its total
        home.findViewById(R.id.rbFinalResults).performClick();
        await(() -> count(games) == 1 && game(games, 0).getId() == 2001);
        // Only 20013 was wagered on 2001 here, and it won 100 for its 180.
        assertEquals("YOU WON 100PTS", text(games.getAdapter().getView(0, null, games), R.id.tvDate));
        server.advanceClock(Duration.ofMinutes(300));
        // The 40-second wait spans one 30-second refresh. After another 300 minutes game 1001 is
        // final too, and 2001 moves to row 1 with its total unchanged.
        await(40000, () -> count(games) == 2);
        assertEquals("YOU WON 100PTS", text(games.getAdapter().getView(1, null, games), R.id.tvDate));
    }

    @Test
    public void aGameThatEndedSinceTheListHeadsItsDetailWithItsPoints() {
        signIn("Ada", "Lovelace", "ada@example.com");
        call("PUT", "/contests/2/join", token, "application/json", "");
        wager(token, 2, 10011, 100);
        server.advanceClock(Duration.ofMinutes(300));
        HomeActivity home = homeAt(2, "MY WAGERS");
        ListView games = (ListView) home.findViewById(R.id.lvWagers);
        // The single wager is on game 1001, which is under way, so the upcoming tab is empty and
        // shows its message.
        await(() -> home.findViewById(R.id.rlNoWagers).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.rbInProgress).performClick();
        await(() -> count(games) == 1 && game(games, 0).getId() == 1001);

        // The game ends after the In Progress list was loaded, so the list's row knows no result
        // and the detail has to fetch one.
        server.advanceClock(Duration.ofMinutes(300));
        games.performItemClick(games.getAdapter().getView(0, null, games), 0, 0);
        MyWagersDetailActivity detail = open(MyWagersDetailActivity.class, awaitStarted(MyWagersDetailActivity.class));
        int points = call("GET", "/v3/wagers?event_id=1001", token, null, null).getAsJsonArray("wagers")
                .get(0).getAsJsonObject().get("points").getAsInt();
        assertTrue(points != 0);
        // The expected header is derived from the server's points: -100 gives "Ada LOST 100PTS"
        // and 75 gives "Ada WON 75PTS".
        await(() -> text(detail, R.id.tvDate).equals("Ada " + (points < 0 ? "LOST " : "WON ") + Math.abs(points) + "PTS"));
    }

    @Test
    public void whileTheNextPageLoadsItsSpinnerRowOpensNothingAndAnotherTabShowsItsOwnGames() {
        wagerOnEveryKindOfGame();
        HomeActivity home = open(HomeActivity.class, null);
        // The tab is set directly rather than through homeAt, so none of its loads have run yet
        // and step can stop after the first page.
        home.setTopMenuItem(2, "");
        // the first page's four games are in and the second page is asked for, not yet answered
        step(() -> home.findViewById(R.id.lvWagers) != null && count((ListView) home.findViewById(R.id.lvWagers)) == 4);
        ListView games = (ListView) home.findViewById(R.id.lvWagers);
        // Position 4 is the footer row of the pending page. Clicking it must start nothing, which
        // getNextStartedActivity confirms by returning null.
        games.performItemClick(games.getAdapter().getView(4, null, games), 4, 0);
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.rbInProgress).performClick();
        // The second page's answer is still outstanding when the tab changes, yet the list must
        // hold only the In Progress game.
        await(() -> count(games) == 1 && game(games, 0).getId() == 1001);
    }

    @Test
    public void leavingWhileAFurtherPageLoadsIsQuiet() {
        wagerOnEveryKindOfGame();
        // 21 upcoming wagers: the second page has a third after it
        for (int i = 0; i < 8; i++) wager(token, 2, 10021, 20);
        HomeActivity home = open(HomeActivity.class, null);
        home.setTopMenuItem(2, "");
        // the second page comes in once the screen is gone
        step(() -> home.findViewById(R.id.lvWagers) != null && count((ListView) home.findViewById(R.id.lvWagers)) > 0);
        // Switching to menu item 0 removes the wagers screen while its next page is still loading.
        home.setTopMenuItem(0, "");
        home.getFragmentManager().executePendingTransactions();
        // Waits 1.5 seconds of wall time so the late answer arrives. The test passes if nothing
        // throws and the title stays HOME.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals("HOME", text(home, R.id.tvTitleMenu));
    }

    @Test
    public void turningThePhoneKeepsTheTabAndLeavesNoLoadingDialogShowing() {
        wagerOnEveryKindOfGame();
        // The controller is kept so that recreate can be called later, and the finally block tears
        // the activity down even when an assertion fails.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        try {
            screen.get().setTopMenuItem(2, "");
            shadowOf(Looper.getMainLooper()).idle();
            ListView games = (ListView) screen.get().findViewById(R.id.lvWagers);
            await(() -> count(games) == 5);
            screen.get().findViewById(R.id.rbInProgress).performClick();
            await(() -> count(games) == 1 && game(games, 0).getId() == 1001);

            // the restored In Progress tab is asked for while the new screen's dialog shows
            screen.recreate();
            ListView again = (ListView) screen.get().findViewById(R.id.lvWagers);
            await(() -> count(again) == 1 && game(again, 0).getId() == 1001);
            // Every dialog shown so far, including any from the destroyed instance, must now be
            // hidden.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
        } finally {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Runs the app's main-thread work one task at a time until the condition holds, so that what
     * the last task asked the server for is not answered yet.
     */
    private static void step(BooleanSupplier condition) {
        // Gives up after 15 seconds of wall time, failing with the timeout message.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            // runOneTask runs a single queued task, whereas idle would run the whole queue,
            // including the handling of any answer that has already arrived.
            shadowOf(Looper.getMainLooper()).runOneTask();
            // The 1 ms pause gives background threads time to post their answers to the main
            // looper.
            LockSupport.parkNanos(1_000_000);
        }
    }

    @Test
    public void aRecycledRowShowsOnlyThePicturesOfItsNewWager() {
        // on game 2002: the over in the contest, the away money line in the pool
        wagerInContestAndPool(20025, 20024);
        HomeActivity home = homeAt(2, "MY WAGERS");
        ListView games = (ListView) home.findViewById(R.id.lvWagers);
        await(() -> count(games) == 1);
        games.performItemClick(games.getAdapter().getView(0, null, games), 0, 0);
        MyWagersDetailActivity detail = open(MyWagersDetailActivity.class, awaitStarted(MyWagersDetailActivity.class));
        ListView wagers = (ListView) detail.findViewById(R.id.lvWagers);
        await(() -> wagers.getAdapter() != null && wagers.getAdapter().getCount() == 2);
        settle(); // the screen's first refresh, which may order the wagers anew
        // the over's row goes to the money line while the home team's image loads again
        View[] rows = recycleContestRowForPool(wagers.getAdapter(), wagers, R.id.ivRightImageView, "/images/team-203.png");
        // The pool wager shows no contest picture, so nothing left from the over's row remains on
        // it.
        assertNull(image(rows[0], R.id.ivContestImage));
        // Both rows end up showing the very same right-hand drawable object, checked by identity
        // with assertSame.
        assertSame(image(rows[1], R.id.ivRightImageView), image(rows[0], R.id.ivRightImageView));
    }

    /** Ada's wagers: a finished game, one in progress, and thirteen on five upcoming games. */
    private void wagerOnEveryKindOfGame() {
        signIn("Ada", "Lovelace", "ada@example.com");
        call("PUT", "/contests/2/join", token, "application/json", "");
        call("PUT", "/contests/3/join", token, "application/json", "");
        // Game 2001 gets two wagers in contest 3, answer 20013 for 180 and 20012 for 50; game 1001
        // gets one, answer 10011 for 100.
        wager(token, 3, 20013, 180);
        wager(token, 3, 20012, 50);
        wager(token, 2, 10011, 100);
        for (int game : new int[] {1002, 1003}) {
            for (int line : new int[] {1, 3, 5}) wager(token, 2, game * 10 + line, 50);
        }
        for (int game : new int[] {2002, 2003}) {
            for (int line : new int[] {1, 3, 5}) wager(token, 3, game * 10 + line, 50);
        }
        // The ids and amount are sent as JSON strings. If the reply has no wager, the assertion
        // message shows the whole reply.
        JsonObject answer = call("POST", "/wagers", token, "application/json",
                "{\"contest_id\":\"2\",\"answer_id\":\"10061\",\"amount\":\"50\"}");
        assertTrue(answer.toString(), answer.has("wager"));
        // game 2001 is over, 1001 under way
        server.advanceClock(Duration.ofMinutes(300));
    }

    private static int count(ListView list) {
        // A list with no adapter counts as empty, before its first load. Footer views, such as the
        // loading row, are subtracted.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
    }

    private static Event game(ListView list, int position) {
        // Assumes the adapter's items are Event objects; any other item type throws
        // ClassCastException.
        return (Event) list.getAdapter().getItem(position);
    }
}
