/*
 * Drives AddFriendsActivity for a signed-in user who has just created a pool; inviteToNewPool
 * prepares that state on the application object before opening the screen. People are found
 * through the search field's IME search action, the Contacts tab backed by the in-test provider,
 * or the Facebook tab fed by the zalvadex.facebook property. Tapping a row in lvFriends adds that
 * person to the horizontal strip of picked contacts, and the tests count the strip's children to
 * see who is picked. touch and swipeDown dispatch raw MotionEvents so the screen's own touch
 * handling, not a direct click, decides which view responds.
 */
package com.zalvadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvadex.ServerTest;
import com.zalvadex.database.entity.Person;
import com.zalvadex.database.entity.Pool;
import com.zalvadex.database.entity.User;
import com.zalvadex.zalvadex.ZalvadexApp;

import java.time.Duration;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding people and inviting them to a pool, and sharing the pool's link. */
public class AddFriendsTest extends ServerTest {

    /**
     * The application object carries the current user and pool that inviteToNewPool sets and the
     * screen reads.
     */
    private final ZalvadexApp app = (ZalvadexApp) RuntimeEnvironment.getApplication();

    /** The phone's address book: two people with an email, one without. */
    public static class Contacts extends ContentProvider {
        /**
         * Ignores uri, selection and sort and always returns the same three rows.
         * MatrixCursor.addRow requires as many values as columns, so the app's projection must ask
         * for exactly three columns in id, name, email order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[] {1L, "Grace Hopper", "grace@example.com"});
            // The second row's empty email is what excludes it from the contacts list.
            rows.addRow(new Object[] {2L, "Alan Turing", ""});
            rows.addRow(new Object[] {3L, "Bob Stone", "bob@example.com"});
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aSearchFindsAUserAndTheInviteReachesTheirFeed() {
        // Registers the only user whose name matches "stone" at this point, so the first real
        // search returns one row.
        register("Bob", "Stone", "bob@example.com");
        AddFriendsActivity screen = inviteToNewPool("PD");

        search(screen, "nobody-here");
        await(() -> "No Result Found".equals(ShadowToast.getTextOfLatestToast()));
        // A search with no match shows the toast and hides the list entirely.
        assertEquals(View.GONE, screen.findViewById(R.id.lvFriends).getVisibility());

        search(screen, "stone");
        ListView people = (ListView) screen.findViewById(R.id.lvFriends);
        await(() -> people.getAdapter() != null && people.getVisibility() == View.VISIBLE);
        // Footer views count as list items, so they are subtracted to leave only people.
        assertEquals(1, people.getCount() - people.getFooterViewsCount());
        assertEquals("Bob Stone", name(people, 0));
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        // Runs the posts the tap queued so the strip has its new child before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((HListView) screen.findViewById(R.id.lvSelectedContacts)).getChildCount());

        // the next search's rows show below the picked person, and a tap picks one
        String cyToken = register("Cy", "Stone", "cy@example.com");
        search(screen, "stone");
        await(() -> people.getCount() - people.getFooterViewsCount() == 2);
        // Advances the main looper 500 ms so delayed layout and animation work settles before the
        // rows are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The server's order of the two results is not fixed, so the new user's position is found
        // by name and the first user's is 1 - cy.
        int cy = "Cy Stone".equals(name(people, 0)) ? 0 : 1;
        // getChildAt indexes only visible rows, so the adapter position is shifted by the first
        // visible position.
        View row = people.getChildAt(cy - people.getFirstVisiblePosition());
        // The row must end above the list's bottom padding, so it is fully visible beneath the
        // strip of picked people and can be tapped.
        assertTrue(row != null && row.getBottom() <= people.getHeight() - people.getPaddingBottom());
        people.performItemClick(row, cy, cy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, ((HListView) screen.findViewById(R.id.lvSelectedContacts)).getChildCount());

        // Bob, picked from the first search, reads checked here too, and a tap takes him off
        View bob = people.getChildAt(1 - cy - people.getFirstVisiblePosition());
        assertTrue(((CheckBox) bob.findViewById(R.id.cbSelectContact)).isChecked());
        // Tapping an already-picked row unpicks it, taking the strip from two chips back to one.
        people.performItemClick(bob, 1 - cy, 1 - cy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, ((HListView) screen.findViewById(R.id.lvSelectedContacts)).getChildCount());

        // Done sends the invites for whoever is still picked and finishes the screen.
        screen.findViewById(R.id.ibAddFriendsDone).performClick();
        await(screen::isFinishing);
        JsonArray feed = call("GET", "/v3/feed", cyToken, null, null).getAsJsonArray("feed");
        boolean invited = false;
        for (int i = 0; i < feed.size(); i++) {
            // An invite shows up in the invitee's feed as an item whose action is "pool-invite";
            // any one such item is enough.
            invited |= feed.get(i).getAsJsonObject().get("action").getAsString().equals("pool-invite");
        }
        assertTrue(invited);
    }

    @Test
    public void contactsWithAnEmailAndFacebookFriendsCanBePickedAndASwipeDownDropsOne() {
        // Registered under the contacts authority, so the Contacts tab reads from the Contacts
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The signed-in user's Facebook identity has one friend, whose picture the test server
        // hosts.
        System.setProperty("zalvadex.facebook", "{\"id\":\"1001\",\"first_name\":\"Ada\",\"last_name\":\"Lovelace\","
                + "\"friends\":[{\"id\":\"1002\",\"first_name\":\"Sam\",\"last_name\":\"Lee\",\"picture\":\"" + server.url() + "/images/sam.png\"}]}");
        AccessToken.setCurrentAccessToken(new AccessToken("fb:1001:Ada:Lovelace"));
        AddFriendsActivity screen = inviteToNewPool("PD");
        ListView people = (ListView) screen.findViewById(R.id.lvFriends);

        screen.findViewById(R.id.rbContacts).performClick();
        assertTrue(screen.findViewById(R.id.btnSearchContacts).isShown());
        // The contacts list fills without a wait right after this press.
        screen.findViewById(R.id.btnSearchContacts).performClick();
        // Alan Turing has no email and is left out
        assertEquals(2, people.getCount() - people.getFooterViewsCount());
        assertEquals("Grace Hopper", name(people, 0));
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);

        screen.findViewById(R.id.rbFacebook).performClick();
        screen.findViewById(R.id.btnSearchContacts).performClick();
        // Facebook friends load asynchronously, so the test waits for their row.
        await(() -> people.getAdapter() != null && "Sam Lee".equals(name(people, 0)));
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);

        HListView strip = (HListView) screen.findViewById(R.id.lvSelectedContacts);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, strip.getChildCount());
        // A downward drag on the first chip removes that person from the strip.
        swipeDown(strip, strip.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, strip.getChildCount());
    }

    @Test
    public void aNameWithTwoSpacesShowsTheInitialsOfItsFirstTwoWords() {
        // The first name holds two spaces in a row, so splitting on single spaces gives an empty
        // word between "Mary" and "Ann".
        register("Mary  Ann", "Lee", "mary@example.com");
        AddFriendsActivity screen = inviteToNewPool("PD");
        search(screen, "lee");
        ListView people = (ListView) screen.findViewById(R.id.lvFriends);
        await(() -> people.getAdapter() != null && people.getVisibility() == View.VISIBLE);
        View mary = people.getAdapter().getView(0, null, people);
        // Initials come from the first two non-empty words, "Mary" and "Ann", giving "MA", and the
        // chip in the strip shows the same.
        assertEquals("MA", text(mary, R.id.tvInitials));
        people.performItemClick(mary, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("MA", text(((HListView) screen.findViewById(R.id.lvSelectedContacts)).getChildAt(0), R.id.tvInitials));
    }

    @Test
    public void theShareRowSendsAndCopiesThePoolsLinkAndBackOpensTheNewPool() {
        register("Bob", "Stone", "bob@example.com");
        // With no fromScreen extra the screen behaves as if opened right after creating the pool.
        AddFriendsActivity screen = inviteToNewPool(null);
        String link = app.getPool().getLanding_page();
        assertEquals(link, text(screen, R.id.tvShareLink));

        // with someone picked, the list slides down and the row still takes touches
        search(screen, "stone");
        ListView people = (ListView) screen.findViewById(R.id.lvFriends);
        await(() -> people.getAdapter() != null && people.getVisibility() == View.VISIBLE);
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Delivered as a real touch through the window, so it fails if the shifted list covers the
        // icon.
        touch(screen, R.id.ivShareOnMsg);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        // The SMS body may have text in front of it, but it must end with the pool's landing page.
        assertTrue(sms.getStringExtra("sms_body").endsWith(link));

        touch(screen, R.id.tvShareLink);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Touching the link text copies it to the clipboard as the primary clip's first item.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        touch(screen, R.id.ivShareOnMedia);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // opened right after creating the pool, the back arrow goes on to the pool
        screen.findViewById(R.id.ibtnPoolsBack).performClick();
        Intent details = awaitStarted(PoolDetailsActivity.class);
        // getIntExtra defaults to 0, so a missing pool_id extra fails the comparison unless the
        // pool's id is 0.
        assertEquals(app.getPool().getId(), details.getIntExtra("pool_id", 0));
    }

    @Test
    public void aBlankSearchHidesItsSpinnerAndASearchRunAgainStartsAtItsFirstPage() {
        // Twenty-one matches are more than one page, since the first search fills exactly 20 rows.
        for (int i = 0; i < 21; i++) register("Bob" + i, "Stone", "bob" + i + "@example.com");
        AddFriendsActivity screen = inviteToNewPool("PD");
        search(screen, "   ");
        shadowOf(Looper.getMainLooper()).idle();
        // A search of only spaces still hides the latest dialog, the search spinner, rather than
        // leaving it showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ListView people = (ListView) screen.findViewById(R.id.lvFriends);
        search(screen, "stone");
        await(() -> people.getAdapter() != null && people.getAdapter().getCount() - people.getFooterViewsCount() == 20);
        String first = name(people, 0);
        // Running the same search again gives 20 rows with the same first person instead of
        // appending a second page, so it starts over at page one.
        search(screen, "stone");
        await(() -> people.getAdapter().getCount() - people.getFooterViewsCount() == 20);
        assertEquals(first, name(people, 0));
    }

    /** Ada signed in with a new pool, on the invite screen as the given screen opens it. */
    private AddFriendsActivity inviteToNewPool(String fromScreen) {
        signIn("Ada", "Lovelace", "ada@example.com");
        // The current user and the pool are set on the app before the activity is built, because
        // the screen reads them when it starts.
        app.setCurrentUser(new Gson().fromJson(call("GET", "/me", token, null, null).get("users"), User.class));
        // Creates the pool with an empty JSON body; the response's "pool" object becomes the app's
        // current pool.
        JsonObject pool = call("POST", "/pools?pool_type_id=3", token, "application/json", "").getAsJsonObject("pool");
        app.setPool(new Gson().fromJson(pool, Pool.class));
        Intent open = new Intent();
        // The extra is left out entirely for null, which differs from passing an empty value.
        if (fromScreen != null) open.putExtra("fromScreen", fromScreen);
        AddFriendsActivity screen = Robolectric.buildActivity(AddFriendsActivity.class, open).setup().get();
        // Runs work the screen posted during setup, so each test starts from a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void search(AddFriendsActivity screen, String text) {
        EditText field = (EditText) screen.findViewById(R.id.etSearchContact);
        field.setText(text);
        // Fires the field's editor action as the keyboard's search key would, which is what starts
        // a search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String name(ListView people, int position) {
        Person person = (Person) people.getAdapter().getItem(position);
        // trim drops the trailing space when the last name is empty.
        return (person.getFirstName() + " " + person.getLastName()).trim();
    }

    /** A tap on the screen where the view is, as a finger makes it. */
    private static void touch(AddFriendsActivity screen, int id) {
        View view = screen.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at the same point 10 ms apart register as a tap rather than a drag.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The events go straight to the strip. x uses the chip's getLeft, its position inside the
     * strip, and y starts 5 px from the strip's top and moves 120 px down in two steps 10 ms
     * apart.
     */
    private static void swipeDown(View list, View chip) {
        long t = SystemClock.uptimeMillis();
        float x = chip.getLeft() + chip.getWidth() / 2f, y = 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + 60, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + 120, 0));
    }
}
