/*
 * Opens HomeActivity on its CONTESTS tab for a signed-in user and follows the contest slider into
 * the info, details and leaderboard screens, building each next activity from the intent the
 * previous one started. Contest membership and wagers are set up with direct server calls before
 * the screens load, so the screens show that state. The location tests turn on GPS and
 * fine-location permission, push fixes through the shadow LocationManager and swap Geocoder for
 * in-test shadows. Every read of the slider goes through hasSlides, since the slider throws until
 * it has slides.
 */
package com.zalvadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.zalvadex.ServerTest;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contests, a contest's info and joining it, its details and its leaderboard. */
public class ContestsTest extends ServerTest {

    /**
     * Joins the contest behind the second slide beforehand. The first slide, not joined, then
     * opens the info screen, and the second opens the details screen, each with its own request
     * code.
     */
    @Test
    public void theSliderShowsTheNationalContestsAndATapOpensTheRightScreen() {
        signIn("Ada", "Lovelace", "ada@example.com");
        call("PUT", "/contests/2/join", token, "application/json", "");
        HomeActivity home = homeAt(0, "CONTESTS");
        SliderLayout slider = (SliderLayout) home.findViewById(R.id.contestSlider);
        await(() -> hasSlides(slider));
        // The slider uses the layout's custom indicator instead of its own default one.
        assertSame(home.findViewById(R.id.customSliderIndicator), slider.getPagerIndicator());

        for (int i = 0; i < 3; i++) {
            slider.setCurrentPosition(i);
            // Slide i shows the big image of contest i + 1 from the server's images path, so the
            // slides keep the server's order.
            assertEquals(server.url() + "/images/contest-" + (i + 1) + "-big.png", slider.getCurrentSlider().getUrl());
        }
        slider.setCurrentPosition(0);
        slider.getCurrentSlider().getView().performClick();
        ShadowActivity.IntentForResult info = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ContestInfoViewActivity.class.getName(), info.intent.getComponent().getClassName());
        assertEquals(102, info.requestCode);

        slider.setCurrentPosition(1);
        slider.getCurrentSlider().getView().performClick();
        ShadowActivity.IntentForResult details = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ContestDetailsViewActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(101, details.requestCode);
    }

    /** The device's geocoder, knowing one city. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Answers every lookup with the same single address, ignoring the coordinates and
         * maxResults; the city label joins locality and admin area with a comma.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address city = new Address(Locale.US);
            city.setLocality("San Francisco");
            city.setAdminArea("California");
            return Collections.singletonList(city);
        }
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void aLocationFixListsTheNearbyContestsAndTheCity() {
        Context app = RuntimeEnvironment.getApplication();
        HomeActivity home = contestsWithGps();
        ListView local = (ListView) home.findViewById(R.id.lvLocalContests);
        // Before any fix the local list is hidden and the placeholder is shown.
        assertFalse(local.isShown());
        assertTrue(home.findViewById(R.id.rlUserHomeNoBet).isShown());

        // The first fix has time offset 0; later fixes are an hour apart, so each one is newer
        // than the last.
        fix(app, 37.78, -122.41, 0);
        await(() -> local.getAdapter() != null && text(home, R.id.tvCityName).equals("San Francisco, California"));
        assertFalse(home.findViewById(R.id.rlUserHomeNoBet).isShown());
        ListAdapter nearby = local.getAdapter();
        assertEquals(2, nearby.getCount());
        assertEquals("CORNER DINER CUP", title(nearby.getView(0, null, local)));
        assertEquals("BAYSIDE BOWLING LEAGUE", title(nearby.getView(1, null, local)));

        // a later fix lists only the contests near it; one with none near shows the placeholder
        fix(app, 34.05, -118.24, 1);
        // A new adapter object, not a changed count on the old one, shows the second fix was
        // handled.
        await(() -> local.getAdapter() != nearby);
        assertEquals(1, local.getAdapter().getCount());
        fix(app, 40.71, -74.0, 2);
        // A fix with no contest nearby swaps the list back for the placeholder.
        await(() -> home.findViewById(R.id.rlUserHomeNoBet).isShown());
        assertFalse(local.isShown());

        // The request button on the placeholder opens a thank-you dialog, which its OK button
        // closes.
        home.findViewById(R.id.btnRequestZalvadex).performClick();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("Thanks!", ((TextView) thanks.findViewById(R.id.tvMessage)).getText().toString());
        thanks.findViewById(R.id.gtbDialogOkButton).performClick();
        assertFalse(thanks.isShowing());
    }

    /** The device's geocoder, knowing no place; it notes the thread that asked it. */
    @Implements(Geocoder.class)
    public static class NoPlaceGeocoder {
        /**
         * Written by whichever thread performs the lookup and read by the test thread, hence
         * volatile.
         */
        static volatile Thread asker;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            asker = Thread.currentThread();
            // null means the geocoder found no address, which leaves the city label empty.
            return null;
        }
    }

    @Test
    @Config(shadows = NoPlaceGeocoder.class)
    public void aFixWithNoKnownPlaceListsTheNearbyContestsAndALeftScreenNoLongerFollowsFixes() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        HomeActivity home = contestsWithGps();
        ListView local = (ListView) home.findViewById(R.id.lvLocalContests);
        // Cleared before the fix so a non-null value proves this fix caused a lookup.
        NoPlaceGeocoder.asker = null;
        fix(app, 37.78, -122.41, 0);
        await(() -> local.getAdapter() != null && NoPlaceGeocoder.asker != null);
        // the lookup, which may wait on the network, is kept off the main thread; no place, no city
        assertNotSame(Looper.getMainLooper().getThread(), NoPlaceGeocoder.asker);
        // Waiting for the lookup thread to end, then idling the main looper, lets any result it
        // posted land before the label is read.
        NoPlaceGeocoder.asker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(home, R.id.tvCityName));
        ListAdapter nearby = local.getAdapter();
        assertEquals(2, nearby.getCount());

        // once the screen is left, a later fix reaches neither its list nor the geocoder
        home.setTopMenuItem(0, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HOME", text(home, R.id.tvTitleMenu));
        NoPlaceGeocoder.asker = null;
        fix(app, 34.05, -118.24, 1);
        // Nothing positive can be awaited here, so the test simply lets 1.5 s of wall-clock time
        // pass before checking that nothing changed.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        assertSame(nearby, local.getAdapter());
        assertNull(NoPlaceGeocoder.asker);
    }

    /** CONTESTS for a signed-in user on a phone with GPS, which the app may use. */
    private HomeActivity contestsWithGps() {
        signIn("Ada", "Lovelace", "ada@example.com");
        Context app = RuntimeEnvironment.getApplication();
        // The GPS feature and fine-location permission are set before homeAt builds the screen, so
        // they are in place when the screen starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return homeAt(0, "CONTESTS");
    }

    /** A GPS fix at the given place, the given number of hours after the first. */
    private static void fix(Context app, double latitude, double longitude, int hours) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The long literal keeps the multiplication in long arithmetic; hours = 2 sets the fix
        // 7,200,000 ms ahead on the wall clock and 7,200,000,000,000 ns ahead on the elapsed-time
        // clock.
        fix.setTime(System.currentTimeMillis() + hours * 3_600_000L);
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos() + hours * 3_600_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void joiningOpensTheDetailsWithTheUsersStanding() {
        signIn("Ada", "Lovelace", "ada@example.com");
        HomeActivity home = homeAt(0, "CONTESTS");
        SliderLayout slider = (SliderLayout) home.findViewById(R.id.contestSlider);
        await(() -> hasSlides(slider));
        // The third slide is a contest the user has not joined, so it opens the info screen with
        // the join button.
        slider.setCurrentPosition(2);
        slider.getCurrentSlider().getView().performClick();
        ContestInfoViewActivity info = Robolectric.buildActivity(ContestInfoViewActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("HOOPLINE MONTH", text(info, R.id.tvContestHeading));

        info.findViewById(R.id.btnJoinContest).performClick();
        Intent started = awaitStarted(ContestDetailsViewActivity.class);
        // FORWARD_RESULT passes the details screen's result on to whoever started the info screen,
        // the home screen here.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        ContestDetailsViewActivity details = Robolectric.buildActivity(ContestDetailsViewActivity.class, started).setup().get();
        // The place text is empty until the standing loads, so its first non-empty value marks the
        // screen as filled.
        await(() -> text(details, R.id.tvPlaceValue).length() > 0);
        assertEquals("2,000", text(details, R.id.tvScoreCount));
        assertEquals("0", text(details, R.id.tvInPlayCount));
        // As the only member, the user is in place 1 of 1.
        assertEquals("1/1", text(details, R.id.tvPlaceValue));
        assertEquals("0 - 0", text(details, R.id.tvWinLossValue));
        assertEquals("AL", text(details, R.id.tvInitials));
        // the joined contest, not the one the info screen showed, backs the full leaderboard
        podium(details).performClick();
        LeaderBoardActivity leaderboard = Robolectric.buildActivity(LeaderBoardActivity.class,
                awaitStarted(LeaderBoardActivity.class)).setup().get();
        assertEquals("1", text(leaderboard, R.id.fl_alb_standing));

        details.findViewById(R.id.btnFindAvailableGames).performClick();
        // The button ends the details screen with RESULT_OK and fragment_no 1 for the screen that
        // receives the result.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertEquals(1, shadowOf(details).getResultIntent().getIntExtra("fragment_no", 0));
    }

    @Test
    public void theLeaderboardListsTheMembersByBalanceAndOpensTheirProfiles() {
        String bob = register("Bob", "Stone", "bob@example.com");
        String carl = register("Carl", "Moss", "carl@example.com");
        signIn("Ada", "Lovelace", "ada@example.com");
        // Both other users and the signed-in user join, which makes three members.
        for (String member : new String[] {bob, carl, token}) {
            call("PUT", "/contests/2/join", member, "application/json", "");
        }
        // game 1001 ends in a home win: Bob takes the home money line, Carl the away one
        wager(bob, 2, 10013, 160);
        wager(carl, 2, 10014, 100);
        server.advanceClock(Duration.ofDays(1));

        HomeActivity home = homeAt(0, "CONTESTS");
        SliderLayout slider = (SliderLayout) home.findViewById(R.id.contestSlider);
        await(() -> hasSlides(slider));
        slider.setCurrentPosition(1);
        slider.getCurrentSlider().getView().performClick();
        ContestDetailsViewActivity details = Robolectric.buildActivity(ContestDetailsViewActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        await(() -> text(details, R.id.tvPlaceValue).length() > 0);
        // The signed-in user, who made no wager, sits between the winner and the loser: place 2 of
        // 3.
        assertEquals("2/3", text(details, R.id.tvPlaceValue));

        podium(details).performClick();
        Intent board = awaitStarted(LeaderBoardActivity.class);
        LeaderBoardActivity leaderboard = Robolectric.buildActivity(LeaderBoardActivity.class, board).setup().get();
        ListView rows = (ListView) leaderboard.findViewById(R.id.lvFriends);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = text(rows.getAdapter().getView(i, null, rows), R.id.tv_lilb_name);
        }
        // Rows are ordered by balance: the winning bettor, then the user with no wager, then the
        // losing bettor.
        assertEquals("[Bob, Ada, Carl]", java.util.Arrays.toString(names));
        assertEquals("2", text(leaderboard, R.id.fl_alb_standing));
        assertEquals("5,000 PTS", text(leaderboard, R.id.tv_alb_pts));

        leaderboard.findViewById(R.id.ivShareOnMedia).performClick();
        // Advances the main looper 200 ms so the share intent is started before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent chooser = shadowOf(leaderboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I’m in 2nd place in IRONFIELD SEASON CHALLENGE contest"));
        // The shared stream is a file with content, not just a Uri.
        assertTrue(new java.io.File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent profile = awaitStarted(FriendProfileActivity.class);
        // Tapping the first row opens that member's profile, identified by the server's user id in
        // the user_id extra.
        assertEquals(call("GET", "/me", bob, null, null).getAsJsonObject("users").get("id").getAsString(), profile.getStringExtra("user_id"));
    }

    @Test
    public void joiningTwiceShowsTheServersError() {
        signIn("Ada", "Lovelace", "ada@example.com");
        HomeActivity home = homeAt(0, "CONTESTS");
        SliderLayout slider = (SliderLayout) home.findViewById(R.id.contestSlider);
        await(() -> hasSlides(slider));
        // The slider starts on the first slide, which opens the info screen.
        slider.getCurrentSlider().getView().performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // The join is made after the info intent is captured but before the info screen is built,
        // so pressing Join on that screen is a second join.
        call("PUT", "/contests/1/join", token, "application/json", "");

        ContestInfoViewActivity info = Robolectric.buildActivity(ContestInfoViewActivity.class, request).setup().get();
        info.findViewById(R.id.btnJoinContest).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You already joined this contest.", ShadowToast.getTextOfLatestToast());
        // After the refusal the join button can still be clicked.
        assertTrue(info.findViewById(R.id.btnJoinContest).isClickable());
    }

    @Test
    public void theInfoScreenOpensWithoutAContestInTheApp() {
        ((com.zalvadex.zalvadex.ZalvadexApp) RuntimeEnvironment.getApplication()).setContest(null);
        ContestInfoViewActivity info = open(ContestInfoViewActivity.class, null);
        assertTrue(info.findViewById(R.id.btnJoinContest).isShown());
    }

    @Test
    public void aFailedPageOfWagersIsAskedForAgainAndAddsBelowWhereTheListWas() {
        signIn("Ada", "Lovelace", "ada@example.com");
        call("PUT", "/contests/2/join", token, "application/json", "");
        for (int game = 1001; game <= 1003; game++) {
            for (int line = 1; line <= 5; line++) wager(token, 2, game * 10 + line, 50);
        }
        ((com.zalvadex.zalvadex.ZalvadexApp) RuntimeEnvironment.getApplication()).setContest(new com.google.gson.Gson()
                .fromJson(call("GET", "/v2/contests/2", token, null, null).get("contest"), com.zalvadex.database.entity.Contest.class));
        ContestDetailsViewActivity details = open(ContestDetailsViewActivity.class, null);
        ListView wagers = (ListView) details.findViewById(R.id.lvWagers);
        // The first page holds 10 of the 15 wagers.
        await(() -> wagers.getAdapter() != null && wagers.getAdapter().getCount() == 10);

        // the server can't be reached while the next page is asked for
        System.setProperty("zalvadex.api.url", server.url() + "/unreachable");
        // Selecting the last loaded row asks for the next page, which fails against the
        // unreachable path and shows a toast.
        wagers.setSelection(9);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        System.setProperty("zalvadex.api.url", server.url());
        // With the API address restored, selecting a row near the end asks for the failed page
        // again.
        wagers.setSelection(6);
        // The five remaining wagers are appended to the first ten, giving 15.
        await(() -> wagers.getAdapter().getCount() == 15);
        shadowOf(Looper.getMainLooper()).idle();
        // A list that kept its scroll position was not reset to the top when the page arrived.
        assertTrue(wagers.getFirstVisiblePosition() > 0);
    }

    private static String title(android.view.View row) {
        return text(row, R.id.tvContestTitle);
    }

    /** The slider divides by its slide count, so it throws until the first slide is added. */
    private static boolean hasSlides(SliderLayout slider) {
        try {
            return slider.getCurrentSlider() != null;
        } catch (ArithmeticException noSlidesYet) {
            return false;
        }
    }
}
