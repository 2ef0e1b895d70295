/*
 * Drives the app's betting screens under Robolectric against the server that ServerTest provides:
 * the league list, a league's games and their conference filter, one game's line sets or a custom
 * event's answers, the choice of contest or pool to bet into, and the amount screen. Robolectric
 * records a started activity without running it, so each step reads the recorded intent and builds
 * the next screen from it by hand. Results from picker and join screens are handed back with
 * receiveResult. Setting the zalvadex.api.url system property to an unreachable path makes later
 * requests fail. The helpers open, placeOnLine and joinFromBetFlow chain these steps so a test can
 * start partway through the flow.
 */
package com.zalvadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvadex.ServerTest;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.League;
import com.zalvadex.zalvadex.ZalvadexApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Leagues, a league's games, one game, where to bet, and placing the wager. */
public class GamesTest extends ServerTest {

    /**
     * The application object every screen shares; tests put a league, game, contest or pool on it
     * before building a screen, and read back what a tap selected.
     */
    private final ZalvadexApp app = (ZalvadexApp) RuntimeEnvironment.getApplication();

    @Test
    public void theLeaguesAreListedAndOneOpensItsGames() {
        signIn("Ada", "Lovelace", "ada@example.com");
        HomeActivity home = homeAt(1, "GAMES");
        // A lambda can only capture effectively final locals, so a one-slot array lets the await
        // condition store the list it finds and the test use it afterwards.
        ListView[] list = new ListView[1];
        await(() -> (list[0] = leagueList(home)) != null && list[0].getAdapter() != null);
        assertEquals(2, list[0].getAdapter().getCount());
        // The row text is upper-cased so the check does not depend on the case the row displays.
        assertEquals("HOOPLINE", text(list[0].getAdapter().getView(1, null, list[0]), R.id.tvLeagueName).toUpperCase());

        // The tap is on row 1, but the asserted league id is 2, so the selection comes from the
        // league object in that row, not from its position.
        list[0].performItemClick(list[0].getAdapter().getView(1, null, list[0]), 1, 1);
        awaitStarted(GameListActivity.class);
        assertEquals(2, app.getSelectedLeague().getId());
    }

    @Test
    public void leavingTheGamesClosesTheirLoadingDialog() {
        signIn("Ada", "Lovelace", "ada@example.com");
        HomeActivity home = homeAt(1, "GAMES");
        // Taken straight after the games tab opens, so the latest dialog is that tab's loading
        // dialog and not one shown later.
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> leagueList(home) != null && leagueList(home).getAdapter() != null);
        home.setTopMenuItem(0, "");
        // Running the queued main-looper work lets the switch back to HOME and the dialog's
        // dismissal finish before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HOME", text(home, R.id.tvTitleMenu));
        // A detached decor view shows the loading dialog was dismissed when the screen was left,
        // not just hidden behind HOME.
        assertFalse(loading.getWindow().getDecorView().isAttachedToWindow());
    }

    @Test
    public void aConferenceNarrowsTheGamesAndAllRestoresThem() {
        signIn("Ada", "Lovelace", "ada@example.com");
        // Only the id and nickname are set, and Gson leaves every other league field at its
        // default.
        app.setSelectedLeague(new Gson().fromJson("{\"id\":1,\"nickname\":\"Ironfield\"}", League.class));
        GameListActivity games = Robolectric.buildActivity(GameListActivity.class).setup().get();
        ListView events = (ListView) games.findViewById(R.id.lvEvents);
        await(() -> events.getAdapter() != null);
        // League 1 has six games, 1001 to 1006, before any conference is picked.
        assertEquals(6, events.getAdapter().getCount());

        games.findViewById(R.id.btnAllConferences).performClick();
        // The conference button starts the picker for a result with request code 1001.
        ShadowActivity.IntentForResult pick = shadowOf(games).getNextStartedActivityForResult();
        assertEquals(1001, pick.requestCode);
        ConferencesActivity conferences = Robolectric.buildActivity(ConferencesActivity.class, pick.intent).setup().get();
        ListView choices = (ListView) conferences.findViewById(R.id.lvConferences);
        await(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 2);
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(conferences).getResultCode());
        // The picker's result is delivered by hand, as a finishing activity would deliver it.
        shadowOf(games).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(conferences).getResultIntent());

        assertEquals("SOUTH", text(games, R.id.btnAllConferences));
        // a SOUTH team plays in games 1002 to 1005; game 1001 is NORTH's and the custom event 1006 belongs to NORTH
        ListAdapter south = events.getAdapter();
        assertEquals(4, south.getCount());
        for (int i = 0; i < 4; i++) {
            // The events must keep their id order, so index i holds game 1002 + i.
            assertEquals(1002 + i, ((Event) south.getItem(i)).getId());
        }

        games.findViewById(R.id.btnAllConferences).performClick();
        pick = shadowOf(games).getNextStartedActivityForResult();
        conferences = Robolectric.buildActivity(ConferencesActivity.class, pick.intent).setup().get();
        conferences.findViewById(R.id.cbAllConferences).performClick();
        // Ticking "all" sets its own result code, which is passed through unchanged; the list then
        // returns to all six games.
        shadowOf(games).receiveResult(pick.intent, shadowOf(conferences).getResultCode(), shadowOf(conferences).getResultIntent());
        assertEquals(6, events.getAdapter().getCount());
    }

    @Test
    public void aLeagueWhoseGamesFailedToLoadTakesAConferencePick() {
        signIn("Ada", "Lovelace", "ada@example.com");
        app.setSelectedLeague(new Gson().fromJson("{\"id\":1,\"nickname\":\"Ironfield\"}", League.class));
        // From here on, requests go to a path the server does not answer, so loading the games
        // fails.
        System.setProperty("zalvadex.api.url", server.url() + "/unreachable");
        // This two-argument open takes an activity class and an intent; the private open(int, int)
        // further down opens one game from a league instead.
        GameListActivity games = open(GameListActivity.class, null);
        // A toast is the sign that the failed load has been handled.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        games.findViewById(R.id.btnAllConferences).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(games).getNextStartedActivityForResult();
        ConferencesActivity conferences = Robolectric.buildActivity(ConferencesActivity.class, pick.intent).setup().get();
        conferences.findViewById(R.id.cbAllConferences).performClick();
        shadowOf(games).receiveResult(pick.intent, shadowOf(conferences).getResultCode(), shadowOf(conferences).getResultIntent());
        // After a failed load, picking "all" shows the no-wagers header instead of a list.
        assertTrue(games.findViewById(R.id.tvNoWagersHeader).isShown());
    }

    @Test
    public void aGameScreenOpensWithoutAGameInTheApp() {
        // With no game selected, the screen must still build; it keeps its preview area hidden.
        app.setSelectedIndividualGame(null);
        IndividualGameActivity game = open(IndividualGameActivity.class, null);
        assertTrue(!game.findViewById(R.id.rlPreviewURL).isShown());
    }

    @Test
    public void aGameShowsItsLineSetsWithTheirInfoAndACustomEventItsAnswers() {
        signIn("Ada", "Lovelace", "ada@example.com");
        IndividualGameActivity game = open(1, 1001);
        ListView lines = (ListView) game.findViewById(R.id.lvLiveOdds);
        assertEquals(3, lines.getAdapter().getCount());
        String[] titles = {"SPREAD", "MONEYLINE", "OVER / UNDER"};
        // Each row has the away value on the left button and the home value on the right.
        String[][] buttons = {{"+3.5", "-3.5"}, {"+140", "-160"}, {"U44.5", "O44.5"}};
        for (int i = 0; i < 3; i++) {
            View row = lines.getAdapter().getView(i, null, lines);
            assertEquals(titles[i], text(row, R.id.tv_individual_event_line));
            assertEquals(buttons[i][0], text(row, R.id.tvAwayTeam));
            assertEquals(buttons[i][1], text(row, R.id.tvHomeTeam));
        }
        View spread = lines.getAdapter().getView(0, null, lines);
        spread.findViewById(R.id.iv_individual_event_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("SPREAD", ((TextView) info.findViewById(R.id.tv_notification_header)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.tv_notification)).getText().toString().startsWith("Spread\nThe favourite"));

        lines.getAdapter().getView(1, null, lines).findViewById(R.id.tvHomeTeam).performClick();
        awaitStarted(PlaceWagerActivity.class);
        assertEquals(10013, app.getSelectedLine().getId());

        IndividualGameActivity custom = open(1, 1006);
        ListView answers = (ListView) custom.findViewById(R.id.lvLiveOdds);
        assertEquals(3, answers.getAdapter().getCount());
        // In a custom event the rows are answers, so the row itself is tapped, not a team button,
        // and it selects an answer rather than a line.
        answers.performItemClick(answers.getAdapter().getView(0, null, answers), 0, 0);
        awaitStarted(PlaceWagerActivity.class);
        assertEquals(10061, app.getSelectedAnswer().getId());
    }

    @Test
    public void aJoinedContestLeadsToTheAmountAndTheWagerLowersAvailable() {
        signIn("Ada", "Lovelace", "ada@example.com");
        // Joining contest 2 first means one of the two targets is already joined and opens the
        // amount screen directly.
        call("PUT", "/contests/2/join", token, "application/json", "");
        PlaceWagerActivity place = placeOnLine(10013);
        ListView targets = (ListView) place.findViewById(R.id.lvContest);
        await(() -> targets.getAdapter() != null && targets.getAdapter().getCount() == 2);
        assertEquals("WEEKEND SPRINT", text(targets.getAdapter().getView(0, null, targets), R.id.tvPlaceBetHeading).toUpperCase());
        // the joined contest's row, recycled for the other one, keeps none of its points
        View joined = targets.getAdapter().getView(1, null, targets);
        assertEquals("5,000pts", text(joined, R.id.tvPointsAvailable));
        assertEquals("", text(targets.getAdapter().getView(0, joined, targets), R.id.tvPointsAvailable));
        targets.performItemClick(targets.getAdapter().getView(1, null, targets), 1, 1);
        // awaitStarted returns the intent of the amount screen that was started, and that intent
        // is used to build the screen.
        InputBetActivity input = Robolectric.buildActivity(InputBetActivity.class, awaitStarted(InputBetActivity.class)).setup().get();
        assertEquals("5,000pts", text(input, R.id.tvPointsAvailable));
        assertEquals("500pts", text(input, R.id.tvMaxBetValue));

        ((EditText) input.findViewById(R.id.etBetValue)).setText("160");
        assertEquals("160pts", text(input, R.id.tvAtRiskPoints));
        assertEquals("100pts", text(input, R.id.tvToWinPoints));
        input.findViewById(R.id.btnPlaceBet).performClick();
        await(input::isFinishing);
        JsonObject me = call("GET", "/v2/contests/2", token, null, null).getAsJsonObject("contest").getAsJsonObject("me");
        // After the wager, 5,000 - 160 = 4,840 points are available in contest 2.
        assertEquals(4840, me.getAsJsonObject("points").get("available").getAsInt());
    }

    @Test
    public void anAmountPastTheMaxWagerShowsTheServersError() {
        signIn("Ada", "Lovelace", "ada@example.com");
        call("PUT", "/contests/2/join", token, "application/json", "");
        // The contest is put on the app directly from the server's JSON, and the pool is cleared,
        // so the amount screen bets into that contest.
        app.setContest(new Gson().fromJson(call("GET", "/v2/contests/2", token, null, null).get("contest"),
                com.zalvadex.database.entity.Contest.class));
        app.setPool(null);
        // Only the line selection is needed here; the place-wager screen it returns is not used.
        placeOnLine(10014);
        // Built without an intent, this screen reads its target and line only from the app.
        InputBetActivity input = Robolectric.buildActivity(InputBetActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.etBetValue)).setText("600");
        input.findViewById(R.id.btnPlaceBet).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The most you can wager here is 500 points.", ShadowToast.getTextOfLatestToast());
        assertTrue(!input.isFinishing());
    }

    @Test
    public void anUnjoinedContestOrPoolJoinedFromTheBetFlowGoesOnToTheAmount() {
        String bob = register("Bob", "Stone", "bob@example.com");
        int pool = call("POST", "/pools?pool_type_id=1", bob, "application/json", "").getAsJsonObject("pool").get("id").getAsInt();
        int ada = signIn("Ada", "Lovelace", "ada@example.com");
        // Bob's invite gives Ada a pool she has not joined, which the pools tab then lists.
        invite(bob, ada, pool);
        PlaceWagerActivity place = placeOnLine(10015);
        ListView targets = (ListView) place.findViewById(R.id.lvContest);
        await(() -> targets.getAdapter() != null && targets.getAdapter().getCount() == 2);
        // Row 0 of the contests tab is a contest Ada has not joined, so tapping it opens the join
        // screen with request code 1.
        joinFromBetFlow(place, 1, ContestInfoViewActivity.class, R.id.btnJoinContest);

        place.findViewById(R.id.rbPools).performClick();
        await(() -> targets.getAdapter() != null && targets.getAdapter().getCount() == 1);
        // On the pools tab, the invited pool opens the pool join screen with request code 2.
        joinFromBetFlow(place, 2, PoolInfoActivity.class, R.id.btnJoinPool);
        // The server confirms, for the current token, that the pool was joined.
        assertTrue(call("GET", "/pools/" + pool, token, null, null).getAsJsonObject("pool").get("joined").getAsBoolean());
    }

    @Test
    public void theTargetsSurviveARestartOnThePoolsTabAndAFailedReload() {
        signIn("Ada", "Lovelace", "ada@example.com");
        call("PUT", "/contests/2/join", token, "application/json", "");
        call("POST", "/pools?pool_type_id=1", token, "application/json", "");
        placeOnLine(10013);
        // The screen is built from the app's selection, so the activity placeOnLine returned is
        // not used.
        ActivityController<PlaceWagerActivity> screen = Robolectric.buildActivity(PlaceWagerActivity.class).setup();
        ListView contests = (ListView) screen.get().findViewById(R.id.lvContest);
        await(() -> contests.getAdapter() != null && contests.getAdapter().getCount() == 2);
        screen.get().findViewById(R.id.rbPools).performClick();
        await(() -> contests.getAdapter().getCount() == 1);

        // restarted on the pools tab, the screen loads it once and its spinner goes
        screen.recreate();
        // recreate replaces the activity, so the list is looked up again on the new instance.
        PlaceWagerActivity place = screen.get();
        ListView targets = (ListView) place.findViewById(R.id.lvContest);
        await(() -> targets.getAdapter() != null && targets.getAdapter().getCount() == 1);
        // No dialog may stay showing after the reload, including its loading spinner.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertTrue(!dialog.isShowing());

        // a reload that fails leaves the rows shown, and each still opens the amount
        place.findViewById(R.id.rbContest).performClick();
        await(() -> targets.getAdapter().getCount() == 2);
        place.findViewById(R.id.rbPools).performClick();
        await(() -> targets.getAdapter().getCount() == 1);
        // From here on, every reload fails, and each failure adds one toast.
        System.setProperty("zalvadex.api.url", server.url() + "/unreachable");
        place.findViewById(R.id.rbContest).performClick();
        await(() -> ShadowToast.shownToastCount() == 1);
        // The row of the joined contest is used, so the tap opens the amount screen rather than a
        // join screen.
        int joined = ((com.zalvadex.database.entity.Contest) targets.getAdapter().getItem(0)).isJoined() ? 0 : 1;
        targets.performItemClick(targets.getAdapter().getView(joined, null, targets), joined, joined);
        awaitStarted(InputBetActivity.class);
        place.findViewById(R.id.rbPools).performClick();
        await(() -> ShadowToast.shownToastCount() == 2);
        targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
        awaitStarted(InputBetActivity.class);
    }

    /** Taps the first target, joins it on the info screen, and reads the amount screen's available points. */
    private static void joinFromBetFlow(PlaceWagerActivity place, int requestCode, Class<? extends Activity> info, int joinButton) {
        ListView targets = (ListView) place.findViewById(R.id.lvContest);
        targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
        ShadowActivity.IntentForResult join = shadowOf(place).getNextStartedActivityForResult();
        assertEquals(requestCode, join.requestCode);

        // The info screen is built from the recorded intent, and its join button is tapped.
        Activity screen = Robolectric.buildActivity(info, join.intent).setup().get();
        screen.findViewById(joinButton).performClick();
        await(screen::isFinishing);
        // The info screen returns "YES" under JOINED when the join succeeded.
        assertEquals("YES", shadowOf(screen).getResultIntent().getStringExtra("JOINED"));
        shadowOf(place).receiveResult(join.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        InputBetActivity input = Robolectric.buildActivity(InputBetActivity.class, awaitStarted(InputBetActivity.class)).setup().get();
        // The target has just been joined, so it shows 1,000 available points.
        assertEquals("1,000pts", text(input, R.id.tvPointsAvailable));
    }

    /** The place-wager screen for a line of game 1001, as a tap on the line opens it. */
    private PlaceWagerActivity placeOnLine(int lineId) {
        IndividualGameActivity game = open(1, 1001);
        ListView lines = (ListView) game.findViewById(R.id.lvLiveOdds);
        int row = lineId % 10 <= 2 ? 0 : lineId % 10 <= 4 ? 1 : 2;
        boolean home = lineId % 2 == 1;
        lines.getAdapter().getView(row, null, lines).findViewById(home ? R.id.tvHomeTeam : R.id.tvAwayTeam).performClick();
        assertEquals(lineId, app.getSelectedLine().getId());
        return Robolectric.buildActivity(PlaceWagerActivity.class, awaitStarted(PlaceWagerActivity.class)).setup().get();
    }

    /** One game of a league, opened from the league's list. */
    private IndividualGameActivity open(int league, int eventId) {
        app.setSelectedLeague(new Gson().fromJson("{\"id\":" + league + "}", League.class));
        GameListActivity games = Robolectric.buildActivity(GameListActivity.class).setup().get();
        ListView events = (ListView) games.findViewById(R.id.lvEvents);
        await(() -> events.getAdapter() != null);
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            if (((Event) events.getAdapter().getItem(i)).getId() == eventId) {
                events.performItemClick(events.getAdapter().getView(i, null, events), i, i);
            }
        }
        return Robolectric.buildActivity(IndividualGameActivity.class, awaitStarted(IndividualGameActivity.class)).setup().get();
    }

    /**
     * The first page of the home pager holds the league list. This returns null while the pager
     * has no pages yet, so callers can poll it with await.
     */
    private static ListView leagueList(HomeActivity home) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.pager);
        return pager == null || pager.getChildCount() == 0 ? null : (ListView) pager.getChildAt(0);
    }
}
