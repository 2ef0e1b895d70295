/*
 * Shows one contest's details: the user's score, in-play points, place and win-loss record, a
 * horizontal leaderboard with a top-three footer, and a paged list of the user's wagers in that
 * contest. onCreate takes the contest from the application object, then starts two requests.
 * loadContest refreshes the contest and feeds calculateLeaderBoard and displayContest, while
 * loadWagers fetches wager pages and is called again by the endless-scroll listener using the
 * stored next-page URL. The progress dialog opened by loadContest closes through
 * hideLoadingMessage once both first responses have come back. Taps on wagers, leaderboard users
 * and the footer store the selection on the application object before starting the next screen,
 * and closing returns a result code to the caller.
 */
package com.zalvadex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalvadex.adapter.LeaderBoardAdapter;
import com.zalvadex.adapter.WagersAdapter;
import com.zalvadex.database.entity.Contest;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.User;
import com.zalvadex.database.entity.Wager;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.EndlessScrollListener;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.ApiService;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.ContestResponse;
import com.zalvadex.webservice.entity.WagersResponse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContestDetailsViewActivity extends ActionBarActivity implements View.OnClickListener{
    private final String TAG = "ContestDetailsViewActivity";

    /**
     * Starts as the application's contest and is replaced by the server copy in loadContest; its
     * id scopes the first wager query, the wager filter and the extras passed to later screens.
     */
    private Contest contest;
    private Context context;
    private ZalvadexApp app;
    private RestClient restClient;
    private ApiService apiService;

    private GothamHTFCondensedBoldTextView tvContestTitle;
    private GothamHTFCondensedBoldTextView tvScoreCount, tvInitials, tvInPlayCount;
    private GothamHTFCondensedBoldButton btnFindAvailableGames;
    private GothamHTFCondensedBoldTextView tvPlaceValue;
    private GothamHTFCondensedBoldTextView tvWinLossValue;
    private ListView lvWagers;
    private HListView lvUserList;
    private ImageView ivButtonCross, ivcontestInfo, ivUserProfilePicture;
    private ProgressDialog pd;
    /**
     * Counts the responses still owed before the dialog closes: one from loadContest and one from
     * the first loadWagers. Later pages decrement it below zero, so they never reach the dismiss.
     */
    private int remainingCallsToProcess = 2;
    /**
     * Backs the wagers adapter and the item click handler, so a list position indexes it directly;
     * later pages append to it.
     */
    ArrayList<Wager> currentWagers;
    private RelativeLayout llNoWagersView;
    /**
     * Empty means the next loadWagers builds a first-page query from params; otherwise the value
     * is sent as the base URL. It is also set empty when a response has no next page, which stops
     * the scroll listener from loading more.
     */
    String nextPageURL = "";
    /**
     * Ids already listed, so a wager repeated across pages is added once: if page one has ids 5
     * and 6 and page two has 6 and 7, only 7 is appended.
     */
    ArrayList<Integer> wagersIds = new ArrayList<Integer>();
    /**
     * Set while a follow-up page request is in flight so repeated scroll callbacks do not start a
     * second one.
     */
    private boolean isLoadingMore;

    // Initialization;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_details_view);

        FlurryAgent.logEvent("Contest Detail Screen Loaded");
        context = this;
        app = (ZalvadexApp) getApplication();
        // The contest must already be set on the application object; its title and id are used
        // right away, before the refreshed copy arrives.
        contest = app.getContest();
        restClient = new RestClient("");
        apiService = restClient.getApiService();

        ivUserProfilePicture = (CircleImageView) findViewById(R.id.ivUserProfilePicture);
        lvUserList = (HListView) findViewById(R.id.lvUserList);
        lvWagers = (ListView) findViewById(R.id.lvWagers);
        lvWagers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Custom wagers carry their event in getCustomEvent, the others in getEvent;
                // either way the whole list and the chosen event are stored on the application
                // object before MyWagersDetailActivity starts.
                if(currentWagers.get(position).getType().equalsIgnoreCase("custom"))
                {
                    Event game = currentWagers.get(position).getCustomEvent();
                    app.setWagers(currentWagers);
                    app.setSelectedGame(game);
                }
                else
                {
                    Event game = currentWagers.get(position).getEvent();
                    app.setWagers(currentWagers);
                    app.setSelectedGame(game);
                }
                Intent i = new Intent(ContestDetailsViewActivity.this, MyWagersDetailActivity.class);
                i.putExtra("con_pool_type", "contest");
                i.putExtra("con_pool_id", String.valueOf(contest.getId()));
                startActivity(i);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
            }
        });

        llNoWagersView = (RelativeLayout) findViewById(R.id.llNoWagersView);

        tvContestTitle = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvContestTitle);

        tvInitials = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvInitials);
        tvScoreCount = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvScoreCount);
        tvInPlayCount = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvInPlayCount);
        tvPlaceValue = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvPlaceValue);
        tvWinLossValue = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvWinLossValue);

        btnFindAvailableGames = (GothamHTFCondensedBoldButton) findViewById(R.id.btnFindAvailableGames);
        btnFindAvailableGames.setOnClickListener(this);

        ivButtonCross = (ImageView) findViewById(R.id.ivContestInfoCloseCross);
        ivButtonCross.setOnClickListener(this);

        ivcontestInfo = (ImageView) findViewById(R.id.ivcontestInfo);
        ivcontestInfo.setOnClickListener(this);

        RelativeLayout rlContestDetailsView = (RelativeLayout) findViewById(R.id.rlContestDetailsView);
        // setBackground exists only from Jelly Bean on, so older releases use
        // setBackgroundDrawable; both show the blurred bitmap held by the application.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rlContestDetailsView.setBackgroundDrawable(new BitmapDrawable(getResources(), app.getBlurBitmapActivity()));
        } else {
            rlContestDetailsView.setBackground(new BitmapDrawable(getResources(), app.getBlurBitmapActivity()));
        }
        tvContestTitle.setText("" + contest.getTitle());

        currentWagers = new ArrayList<Wager>();

        // Both requests run together; the dialog shown by loadContest stays up until both have
        // answered, in whichever order.
        loadContest();
        loadWagers();
    }

    private void showLoadingMessage()
    {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    private void hideLoadingMessage()
    {
        // Each callback of both requests calls this once; with the starting count of 2, the second
        // of the two first responses dismisses the dialog.
        remainingCallsToProcess--;
        if(remainingCallsToProcess == 0)
        {
            // The dialog is dismissed, not hidden: a later show() on this instance is not made, since
            // each load builds a new dialog.
            pd.dismiss();
        }
    }

    private void loadContest() {
        showLoadingMessage();

        restClient = new RestClient("");
        apiService = restClient.getApiService();
        // The access token saved in preferences under kAccessToken is sent with each request.
        String access_token = Utility.getPrefs(context, Constants.kAccessToken);
        // On success the fresh contest replaces both the field and the application's copy, then
        // the leaderboard is built before the header numbers are filled in. A 401 opens
        // LoginOrRegisterActivity in a new task that clears this one; other errors show a toast.
        apiService.getContest(access_token, contest.getId(), new Callback<ContestResponse>() {
            @Override
            public void success(ContestResponse contestResponse, Response response) {
                hideLoadingMessage();
                contest = contestResponse.getContest();
                app.setContest(contest);
                calculateLeaderBoard();
                displayContest();
            }

            @Override
            public void failure(RetrofitError error) {
                // Counted on failure too, so an error does not leave the dialog up.
                hideLoadingMessage();
                if(error.getResponse() != null && error.getResponse().getStatus() == 401)
                {
                    Intent i = new Intent(ContestDetailsViewActivity.this,
                            LoginOrRegisterActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                else {
                    Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void loadWagers() {
        restClient = new RestClient("");
        apiService = restClient.getApiService();

        String access_token = Utility.getPrefs(context, Constants.kAccessToken);

        String base_url = "";
        Map<String, String> params = new HashMap<>();

        // A stored next-page URL is sent as the base with no params; only the first page sends the
        // contest filter, the pipe-separated status list and descending sort.
        if(nextPageURL.length() > 0)
        {
            base_url = nextPageURL;
        }
        else
        {
            params.put("context", "contest");
            params.put("context_id",""+contest.getId());
            params.put("status", "upcoming|in-progress|scheduled|suspended|delay-rain|delay-other|complete|postponed");
            params.put("sort", "DESC");
        }
        apiService.loadMyWagers(base_url, access_token, params, new Callback<WagersResponse>() {
            @Override
            public void success(WagersResponse wagersResponse, Response response) {
                hideLoadingMessage();

                ArrayList<Wager> wagers = wagersResponse.getWagers();
                String next_page = "";

                // Any exception while reading the pagination data, such as when it is absent,
                // leaves next_page empty, which ends paging. Every v3/wagers segment is removed so
                // the remainder can be passed as base_url to loadMyWagers.
                try{
                    next_page = wagersResponse.getPagination_data().getNext_page();
                    next_page = next_page.replace("v3/wagers", "");
                }
                catch (Exception ex)
                {

                }

                nextPageURL = next_page;
                // Cleared on success and on failure, so a later scroll can ask for the page again.
                isLoadingMore = false;

                // Replaced only while empty, which is before any adapter holds it; once non-empty
                // the list is kept so later pages append to what the adapter shows.
                if (currentWagers.size() <= 0) {
                    currentWagers = new ArrayList<Wager>();
                }
                for(Wager w : wagers)
                {
                    // Wagers with no contest or from another contest are dropped, as are ids
                    // already listed.
                    if(w.getContest() != null && w.getContest().getId() == contest.getId() && !wagersIds.contains(w.getId()))
                    {
                        wagersIds.add(w.getId());
                        currentWagers.add(w);
                    }
                }
                // If nothing has been kept, even after several pages, the empty view takes the
                // list's place.
                if(currentWagers.size() == 0)
                {
                    llNoWagersView.setVisibility(View.VISIBLE);
                    lvWagers.setVisibility(View.GONE);
                }
                else
                {
                    llNoWagersView.setVisibility(View.GONE);
                    lvWagers.setVisibility(View.VISIBLE);
                    // The first page sets the adapter and the scroll listener over currentWagers;
                    // later pages add to that list, so a notify keeps the scroll position.
                    if (lvWagers.getAdapter() != null) {
                        ((WagersAdapter) lvWagers.getAdapter()).notifyDataSetChanged();
                        return;
                    }
                    WagersAdapter adapter = new WagersAdapter(context, currentWagers, false);
                    lvWagers.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // Attached once, together with the first adapter; onLoadMore requests
                    // nextPageURL only when no request is pending and a next page exists.
                    lvWagers.setOnScrollListener(new EndlessScrollListener()
                    {
                        @Override
                        public void onLoadMore()
                        {
                            if(!isLoadingMore && nextPageURL != null && nextPageURL.length() > 0)
                            {
                                isLoadingMore = true;
                                loadWagers();
                            }

                        }
                    });
                }

            }

            @Override
            public void failure(RetrofitError error) {
                hideLoadingMessage();
                isLoadingMore = false;

                if(error.getResponse() != null && error.getResponse().getStatus() == 401)
                {
                    Intent i = new Intent(ContestDetailsViewActivity.this,
                            LoginOrRegisterActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                else {
                    Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void displayContest() {
        // getMe is the user's entry in this contest, holding points, place and record; the User
        // inside it gives names and picture.
        User me = contest.getMe();
        User currentUser = me.getUser();

        tvScoreCount.setText("" + Utility.getFormattedNumber(me.getPoints().getBalance()));

        // In play is balance minus available, so a balance of 1500 with 1200 available shows 300.
        tvInPlayCount.setText("" + Utility.getFormattedNumber((me.getPoints().getBalance() - me.getPoints().getAvailable())));

        // Place is shown over the total user count, each number shortened by shortStringForInt.
        tvPlaceValue.setText(Utility.shortStringForInt(me.getPlace()) + "/" + Utility.shortStringForInt(contest.getTotalUsers()));

        // Wins and losses are shown as wins, a dash, then losses, for example 4 - 2.
        tvWinLossValue.setText("" + contest.getMe().getWins() + " - " + contest.getMe().getLoss());

        // Needs non-empty first and last names, since the first character of each is taken.
        tvInitials.setText(currentUser.getFirstName().substring(0,1) + currentUser.getLastName().substring(0,1));

        // With no picture URL the image view is left as it was.
        if(currentUser.getPicture() != null && currentUser.getPicture().length() > 0) {
            Picasso.with(context).load("" + currentUser.getPicture()).into(ivUserProfilePicture);
        }
    }

    private void addLeaderBoardFooter(ArrayList<User> users) {
        // Keeps the sorted list in the static Constants.users_leader_board; the footer's tap
        // itself passes only the contest type and id.
        Constants.users_leader_board = users;
        // Inflate the leaderboard footer showing the top three users
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View footer = inflater.inflate(R.layout.list_item_leaderboard_user_footer, null, false);
        // Tapping the footer opens the full leaderboard
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContestDetailsViewActivity.this, LeaderBoardActivity.class);
                intent.putExtra("con_pool_type", "contest");
                intent.putExtra("con_pool_id", String.valueOf(contest.getId()));
                startActivity(intent);
            }
        });

        ImageView ivUserProfilePicture_center = (ImageView) footer.findViewById(R.id.ivUserProfilePicture_center);
        TextView tvInitials_center = (TextView) footer.findViewById(R.id.tvInitials_center);

        ImageView ivUserProfilePicture_left = (ImageView) footer.findViewById(R.id.ivUserProfilePicture_left);
        TextView tvInitials_left = (TextView) footer.findViewById(R.id.tvInitials_left);

        ImageView ivUserProfilePicture_right = (ImageView) footer.findViewById(R.id.ivUserProfilePicture_right);
        TextView tvInitials_right = (TextView) footer.findViewById(R.id.tvInitials_right);

        // Index 0 is the top scorer after the sort in calculateLeaderBoard and goes in the center,
        // 1 goes left and 2 right. With an empty list the center keeps the layout's defaults,
        // while a missing second or third place shows a 2nd or 3rd label, its sup tag rendered by
        // Html.fromHtml, and no image.
        if(users.size() > 0 ) {
            User user = users.get(0);
            String userPic = user.getPicture();
            tvInitials_center.setText(user.getFirstName().substring(0, 1) + user.getLastName().substring(0, 1));
            if (userPic != null && !userPic.isEmpty()) {
                Picasso.with(context).load("" + userPic).into(ivUserProfilePicture_center);
            } else {
                ivUserProfilePicture_center.setImageDrawable(null);
            }
        }

        if(users.size() > 1) {
            User user = users.get(1);
            String userPic = user.getPicture();
            tvInitials_left.setText(user.getFirstName().substring(0, 1) + user.getLastName().substring(0, 1));
            if (userPic != null && !userPic.isEmpty()) {
                Picasso.with(context).load("" + userPic).into(ivUserProfilePicture_left);
            } else {
                ivUserProfilePicture_left.setImageDrawable(null);
            }
        } else {
            tvInitials_left.setText(Html.fromHtml("2<sup>nd</sup>"));
            ivUserProfilePicture_left.setImageDrawable(null);
        }

        if(users.size() > 2) {
            User user = users.get(2);
            String userPic = user.getPicture();
            tvInitials_right.setText(user.getFirstName().substring(0, 1) + user.getLastName().substring(0, 1));
            if (userPic != null && !userPic.isEmpty()) {
                Picasso.with(context).load("" + userPic).into(ivUserProfilePicture_right);
            } else {
                ivUserProfilePicture_right.setImageDrawable(null);
            }
        } else {
            tvInitials_right.setText(Html.fromHtml("3<sup>rd</sup>"));
            ivUserProfilePicture_right.setImageDrawable(null);
        }
        // Added with no data and not selectable, so taps reach only its own click listener;
        // calculateLeaderBoard sets the adapter right after this call.
        lvUserList.addFooterView(footer, null, false);
    }

    private void calculateLeaderBoard() {
        ArrayList<User> users = contest.getLeaderboard();

        // Sorts the leaderboard list in place by point balance, highest first, so balances 300,
        // 900, 500 become 900, 500, 300; Collections.sort is stable, so equal balances keep the
        // server's order. The same list then feeds the footer, the adapter and the click handler.
        Collections.sort(users, new UserPointsComparator());

        addLeaderBoardFooter(users);

        lvUserList.setAdapter(new LeaderBoardAdapter(context, users));
        lvUserList.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> adapterView, View view, int position, long l) {
                // The footer comes after all items, so an item position indexes users directly.
                User selectedUser = users.get(position);

                //Start profile view activity
                Intent intent = new Intent(ContestDetailsViewActivity.this, FriendProfileActivity.class);
                // The id goes as a string extra, and the full User is stored on the application
                // object.
                intent.putExtra("user_id", "" + selectedUser.getId());
                intent.putExtra("con_pool_type", "contest");
                intent.putExtra("con_pool_id", String.valueOf(contest.getId()));
                app.setSelectedUser(selectedUser);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Find games returns RESULT_OK with fragment_no 1 and finishes; the close cross returns
        // 102 and slides the screen down; the info icon opens ContestInfoViewActivity for a result
        // with request code 102.
        if(v == btnFindAvailableGames) {
            Bundle conData = new Bundle();
            conData.putInt("fragment_no", 1);
            Intent intent = new Intent();
            intent.putExtras(conData);
            setResult(RESULT_OK, intent);
            finish();
        }
        else if(v == ivButtonCross) {
            Intent returnIntent = new Intent();
            setResult(102,returnIntent);
            finish();
            this.overridePendingTransition(R.anim.hold, R.anim.push_down_out);
        }
        else if (v == ivcontestInfo) {
            Intent i = new Intent(this, ContestInfoViewActivity.class);
            startActivityForResult(i, 102);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts like the close cross: result code 102, then the slide-down transition applied
        // after finish.
        Intent returnIntent = new Intent();
        setResult(102, returnIntent);
        finish();
        this.overridePendingTransition(R.anim.hold, R.anim.push_down_out);
    }

    /**
     * Orders users by point balance, larger first: 900 against 500 gives -1, 500 against 900 gives
     * 1, and equal balances give 0. Every user needs non-null points.
     */
    class UserPointsComparator implements Comparator<User> {
        @Override
        public int compare(User u1, User u2) {
            // descending order
            if (u1.getPoints().getBalance() < u2.getPoints().getBalance()) {
                return 1;
            }
            return u1.getPoints().getBalance() > u2.getPoints().getBalance() ? -1 : 0;
        }
    }
}
