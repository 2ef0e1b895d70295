/*
 * Checks Utility's shared helpers and the Gson-read entities on fixed inputs, without a server.
 * The helpers covered are points to win, result text, line titles, server date parsing, Retrofit
 * error messages and team background bitmaps. A game in JSON (GAME) is read into Event and then
 * fed to titleForLine. Retrofit errors are built by httpError from a status and a JSON body.
 */
package com.zalvadex.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.Line;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/** The shared rules the betting screens rest on, through the real Utility and entities. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /**
     * Spread lines carry the team they favour, and over/under lines carry team_id 0 with an
     * unsigned total.
     */
    private static final String GAME = "{\"id\":7,\"context_type\":\"Game\",\"league_id\":2,"
            + "\"start_time\":\"2026-12-20 7:30 PM UTC\",\"home_score\":21,\"away_score\":17,"
            + "\"home_team\":{\"id\":11,\"display_name\":\"Harbor Gulls\",\"short_name\":\"HBG\",\"color\":\"1E5AA8\",\"conference_id\":3},"
            + "\"away_team\":{\"id\":12,\"display_name\":\"Mesa Coyotes\",\"short_name\":\"MSC\",\"color\":\"C8102E\",\"conference_id\":4},"
            + "\"lines\":[{\"id\":101,\"type\":\"spread\",\"line\":-3.5,\"team_id\":11},"
            + "{\"id\":102,\"type\":\"spread\",\"line\":3.5,\"team_id\":12},"
            + "{\"id\":105,\"type\":\"over\",\"line\":44.5,\"team_id\":0},"
            + "{\"id\":106,\"type\":\"under\",\"line\":44.5,\"team_id\":0}]}";

    @Test
    public void pointsToWinUsesOddsOnlyForMoneyAndCustomLines() {
        // With odds, a positive figure is won per 100 staked and a negative one is staked per 100
        // won: 100 at +150 wins 150, and 110 at -110 wins 100.
        assertEquals(150.0, Utility.pointsToWinForWager(100, Constants.kMoneyType, 150), 1e-9);
        assertEquals(100.0, Utility.pointsToWinForWager(110, Constants.kMoneyType, -110), 1e-9);
        // Custom lines follow the same odds rule, and the type match ignores case: 50 at +500 wins
        // 250, and 50 at -250 wins 20.
        assertEquals(250.0, Utility.pointsToWinForWager(50, "custom", 500), 1e-9);
        assertEquals(20.0, Utility.pointsToWinForWager(50, "CUSTOM", -250), 1e-9);
        // For spreads and totals the points to win equal the stake, whatever the line.
        assertEquals(80.0, Utility.pointsToWinForWager(80, Constants.kSpreadType, -3.5), 1e-9);
        assertEquals(80.0, Utility.pointsToWinForWager(80, Constants.kOverType, 44.5), 1e-9);
    }

    @Test
    public void wagerResultTextTellsWonFromLost() {
        // The amount gets a thousands separator, and a tie is worded as "won".
        assertEquals("YOU won 1,250pts", Utility.wagerSpannableStringWithResult("win", 1250, "YOU").toString());
        assertEquals("YOU won 0pts", Utility.wagerSpannableStringWithResult("tie", 0, "YOU").toString());
        // A loss is shown by its size, so -40 reads "lost 40pts"; a null result gives empty text.
        assertEquals("Sam lost 40pts", Utility.wagerSpannableStringWithResult("loss", -40, "Sam").toString());
        assertEquals("", Utility.wagerSpannableStringWithResult(null, 40, "Sam").toString());
    }

    @Test
    public void gsonReadsAnEventWithItsTeamsAndLinesFromSnakeCaseKeys() {
        // Nested teams and the lines list are read from the JSON's snake_case keys such as
        // league_id and display_name.
        Event game = new Gson().fromJson(GAME, Event.class);
        assertEquals(2, game.getLeagueId());
        assertEquals(21, game.getHomeScore());
        assertEquals("Mesa Coyotes", game.getAwayTeam().getDisplayName());
        assertEquals("1E5AA8", game.getHomeTeam().getColor());
        assertEquals(4, game.getAwayTeam().getConferenceId());
        assertEquals(4, game.getLines().size());
        Line first = game.getLines().get(0);
        assertEquals(101, first.getId());
        assertEquals(11, first.getTeamId());
        assertEquals(-3.5, first.getLine(), 1e-9);
    }

    @Test
    public void lineTitlesNameTheTeamForSpreadsAndDropTheSignForTotals() {
        Event game = new Gson().fromJson(GAME, Event.class);
        // A spread names the team whose id matches team_id, by short name, and a positive line
        // gets an explicit "+".
        assertEquals("HBG -3.5", Utility.titleForLine(game.getLines().get(0), game));
        assertEquals("MSC +3.5", Utility.titleForLine(game.getLines().get(1), game));
        // Totals show O or U and the total, without a sign.
        assertEquals("O 44.5", Utility.titleForLine(game.getLines().get(2), game));
        assertEquals("U 44.5", Utility.titleForLine(game.getLines().get(3), game));
    }

    @Test
    public void serverDatesParseWithTheirZoneAndBadTextGivesNull() {
        // 7:30 PM UTC is 19:30 in UTC; the check reads through a UTC calendar, so the JVM's
        // default zone does not affect it.
        Date date = Utility.dateFromZalvadexDateString("2026-12-20 7:30 PM UTC");
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(date);
        assertEquals(2026, utc.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, utc.get(Calendar.MONTH));
        assertEquals(20, utc.get(Calendar.DAY_OF_MONTH));
        assertEquals(19, utc.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, utc.get(Calendar.MINUTE));
        // Text in another format gives null rather than an exception.
        assertNull(Utility.dateFromZalvadexDateString("20/12/2026 19:30"));
    }

    @Test
    public void errorTextComesFromA409BodyAndIsGenericOtherwise() {
        // Only a 409 passes the body's "error" text through; a 500 with a body still gets the
        // generic server message.
        assertEquals("You already joined this contest.",
                Utility.getZalvadexError(httpError(409, "{\"error\":\"You already joined this contest.\"}")));
        assertEquals("Unable to reach Zalvadex server.", Utility.getZalvadexError(httpError(500, "{\"error\":\"boom\"}")));
        // A network failure, which has no response, gets its own connection message.
        assertEquals("Please check internet connection.", Utility.getZalvadexError(
                RetrofitError.networkError("http://localhost/x", new java.io.IOException("refused"))));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teamBackgroundIsFilledWithTheTeamColour() {
        // Pixel (20,10) only exists if the bitmap is 40 wide and 20 tall, so the first argument is
        // the width.
        Bitmap box = Utility.getBackgroundColorForTeam(40, 20, Color.RED);
        assertEquals(Color.RED, box.getPixel(5, 15));
        assertEquals(Color.RED, box.getPixel(20, 10));
    }

    private static RetrofitError httpError(int status, String body) {
        // The URL and reason are placeholders; only the status and the JSON body matter to
        // getZalvadexError.
        Response response = new Response("http://localhost/x", status, "", Collections.<Header>emptyList(),
                new TypedByteArray("application/json", body.getBytes(StandardCharsets.UTF_8)));
        return RetrofitError.httpError("http://localhost/x", response, null, null);
    }
}
