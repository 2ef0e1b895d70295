/*
 * Shows one game's wagers for the signed-in user over a blurred background, under a header built
 * for either a custom event or a team game. onCreate takes the wagers and selected game from the
 * application object, fills the header, shows a spinner and starts a timer that asks the API for
 * this event's wagers every 30 seconds on the main thread. Each reply replaces the wagers list,
 * and loadWagers filters it to this game, deduplicated by id, into currentWagers, the list the
 * adapter holds. setTitleData and loadWagers share wagerIds, totalPoints and username, so
 * loadWagers resets the first two before redrawing the header. isAPICallInProgress keeps timer
 * ticks from stacking requests, and onDestroy stops the timer and dismisses the spinner.
 */
package com.zalvadex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalvadex.adapter.WagersAdapter;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.Wager;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.ui.KnockoutHTF30JuniorWelterwtTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.ApiService;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.WagersResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyWagersDetailActivity extends ActionBarActivity implements View.OnClickListener
{

    private static String TAG = "MyWagersDetailActivity";

    private Context context;
    private ProgressDialog pd;
    private ZalvadexApp app;

    // UI object variables
    private ImageView ivButtonCross;
    private ListView lvWagers;
    /**
     * Static, so one bitmap is shared by every instance; each onCreate overwrites it with the
     * application's blur bitmap.
     */
    public static Bitmap blurBitmap;

    // Data object variables
    private ArrayList<Wager> wagers;
    /**
     * This game's wagers, the list the adapter holds; each load refills it.
     */
    private ArrayList<Wager> currentWagers = new ArrayList<>();
    /**
     * Starts as the application's selected game; loadWagers swaps in the event from the first
     * matching wager when it has one, so refreshed scores and status reach the header.
     */
    private Event game;
    /**
     * Both values come from the intent extras; the type must be non-null, because loadWagersAPI
     * calls equalsIgnoreCase on it.
     */
    private String con_pool_type;
    private String con_pool_id;
    private RestClient restClient;
    private ApiService apiService;

    private Timer wagerBreakOutRefreshTimer;
    /**
     * Set just before a request is sent and cleared in both callbacks; while true, timer ticks
     * return without sending another.
     */
    private boolean isAPICallInProgress = false;
    WagersAdapter adapter;
    /**
     * Wager ids already taken in the current pass, used to skip duplicates; setTitleData and
     * loadWagers both add to it.
     */
    private ArrayList<Integer> wagerIds;
    private LinearLayout llCustomEvent;
    private LinearLayout llEvent;
    public ImageView ivContestImage;
    public GothamHTFCondensedBoldTextView tvEventTitle;
    public KnockoutHTF30JuniorWelterwtTextView tvEventSubTitle;
    public ImageView ivHomeTeam;
    public ImageView ivAwayTeam;

    public GothamHTFCondensedBoldTextView tvTeams;
    public GothamHTFCondensedBoldTextView tvAwayTeam;
    public GothamHTFCondensedBoldTextView tvHomeTeam;
    public KnockoutHTF30JuniorWelterwtTextView tvDate;

    /**
     * Running total for the team-game header; the custom-event branch keeps a local total instead.
     * As a field it keeps growing across calls unless reset first.
     */
    int totalPoints =0;
    /**
     * The adapter is made only on the first loadWagers call; later calls just notify it.
     */
    boolean first_load = true;
    /**
     * Set to the first name of the last matching wager's user, for the WON/LOST text.
     */
    private String username = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wagers_detail);
        this.context = this;
        app = (ZalvadexApp)getApplication();
        this.wagers = app.getWagers();
        this.game = app.getSelectedGame();
        this.wagerIds  = new ArrayList<>();

        // getExtras returns null when the intent carries no extras, and this line then throws; the
        // activity expects both extras.
        con_pool_type = getIntent().getExtras().getString("con_pool_type");
        con_pool_id = getIntent().getExtras().getString("con_pool_id");

        RelativeLayout v = (RelativeLayout)findViewById(R.id.view);
        this.blurBitmap = app.getBlurBitmapActivity();
        // setBackground exists only from API 16 (JELLY_BEAN); older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) v.setBackgroundDrawable(new BitmapDrawable
                (getResources(), app.getBlurBitmapActivity()));
        else v.setBackground(new BitmapDrawable
                (getResources(), app.getBlurBitmapActivity()));

        // grabbing UI object references
        ivButtonCross = (ImageView)findViewById(R.id.ivContestInfoCloseCross);
        ivButtonCross.setOnClickListener(this);

        lvWagers = (ListView)findViewById(R.id.lvWagers);

        llEvent = (LinearLayout)findViewById(R.id.llEvent);
        llCustomEvent = (LinearLayout)findViewById(R.id.llCustomEvent);
        ivContestImage = (ImageView)findViewById(R.id.ivContestImage);
        tvEventTitle = (GothamHTFCondensedBoldTextView)findViewById(R.id.tvEventTitle);
        tvEventSubTitle = (KnockoutHTF30JuniorWelterwtTextView)findViewById(R.id.tvEventSubTitle);
        ivHomeTeam = (ImageView)findViewById(R.id.ivHomeTeam);
        ivAwayTeam = (ImageView)findViewById(R.id.ivAwayTeam);

        tvTeams = (GothamHTFCondensedBoldTextView)findViewById(R.id.tvTeams);
        tvAwayTeam = (GothamHTFCondensedBoldTextView)findViewById(R.id.tvAwayTeam);
        tvHomeTeam = (GothamHTFCondensedBoldTextView)findViewById(R.id.tvHomeTeam);

        tvTeams = (GothamHTFCondensedBoldTextView)findViewById(R.id.tvTeams);
        tvDate = (KnockoutHTF30JuniorWelterwtTextView)findViewById(R.id.tvDate);

        // Needs game, wagers and the header views, all set above.
        setTitleData();

        // pd must exist before the first tick, because loadWagersAPI calls pd.isShowing.
        this.showLoadingMessage();

        // Start timer to auto-refresh wagers
        wagerBreakOutRefreshTimer = new Timer();
        // Delay 0 and period 30000 ms: one tick right away, then one every 30 seconds until
        // onDestroy cancels it.
        wagerBreakOutRefreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "LOAD WAGER");
                // UI updates must run on the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The request starts on the main thread, so its callbacks can change views
                        // and the adapter.
                        loadWagersAPI();
                    }
                });
            }
        }, 0, 30000);

        // Fills the list from the cached wagers and creates the adapter; it runs before the first
        // tick, whose runnable is queued behind onCreate.
        loadWagers();

        }


    /**
     * Fills the header from game. For finished games it adds the points of this game's wagers,
     * e.g. points 10 and -25 give -15, shown in red as "name LOST 15PTS"; a total of 0 shows green
     * as "WON 0PTS".
     */
    private void setTitleData(){

        // Handle Header //
        if(game.getContextType().equalsIgnoreCase("CustomEvent")) {

            llCustomEvent.setVisibility(View.VISIBLE);
            llEvent.setVisibility(View.GONE);

            String contestPic = game.getPicture();
            // Loads the picture only for a string longer than one character; otherwise the image
            // is cleared.
            if(contestPic!=null && contestPic.length()>1)
                Picasso.with(context).load(contestPic).into(ivContestImage);
            else ivContestImage.setImageDrawable(null);

            tvEventTitle.setText(""+game.getTitle());

            // Matching is by substring, so any status containing "finished" counts.
            if (game.getStatus().contains("finished")) {
                // Local total, separate from the totalPoints field used by the team-game branch.
                int totalPoints = 0;

                for (Wager w : wagers) {


                    if (w.getType().equalsIgnoreCase("custom")) {
                        if (w.getCustomEvent().getId() == game.getId()) {
                            // A wager id seen earlier in this pass is counted only once.
                            if (!wagerIds.contains(w.getId())) {
                                wagerIds.add(w.getId());
                                totalPoints = totalPoints + w.getPoints();
                                username = w.getUser().getFirstName();
                            }
                        }
                    }
                }

                if(totalPoints<0 ) {
                    tvEventSubTitle.setTextColor(Color.rgb(230, 66, 40));
                    tvEventSubTitle.setText(username + " LOST " + Math.abs(totalPoints) + "PTS");
                } else{
                    tvEventSubTitle.setTextColor(Color.rgb(86, 185, 27));
                    tvEventSubTitle.setText(username + " WON " + Math.abs(totalPoints) + "PTS");
                }
            } else tvEventSubTitle.setText("" + game.getProgress());

        }else {

            llCustomEvent.setVisibility(View.GONE);
            llEvent.setVisibility(View.VISIBLE);

            // Same rule as the contest picture: set with Picasso or cleared.
            String homeImage = game.getHomeTeam().getImage();
            if(homeImage!=null && homeImage.length()>1)
                Picasso.with(context).load(homeImage).into(ivHomeTeam);
            else ivHomeTeam.setImageDrawable(null);
            String awayImage = game.getAwayTeam().getImage();
            if(awayImage!=null && awayImage.length()>1)
                Picasso.with(context).load(awayImage).into(ivAwayTeam);
            else ivAwayTeam.setImageDrawable(null);


            tvTeams.setText(Utility.gameSpannableStringWithHomeTeamAndAwayTeam(context,
                    game.getHomeTeam(),game.getAwayTeam()));


            // The team color is taken as hex digits after "#"; Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            ivHomeTeam.setBackgroundColor(Color.parseColor("#" +game.getHomeTeam().getColor()));
            ivAwayTeam.setBackgroundColor(Color.parseColor("#" +game.getAwayTeam().getColor()));

            Date date = Utility.dateFromZalvadexDateString(game.getStartTime());
            String dateString = Utility.stringFromDate(date);

            // In progress: scores are shown and tvDate holds the upper-cased progress text.
            if (game.getStatus().contains("progress")) {  // check if the game is in progress

                tvAwayTeam.setText(""+game.getAwayScore());
                tvHomeTeam.setText(""+ game.getHomeScore());
                tvAwayTeam.setVisibility(View.VISIBLE);
                tvHomeTeam.setVisibility(View.VISIBLE);

                tvDate.setTextColor(Color.rgb(126, 120, 105));
                tvDate.setText(game.getProgress().toUpperCase());
            } else if (game.getStatus().contains("finished")) {
                tvAwayTeam.setText(""+game.getAwayScore());
                tvHomeTeam.setText(""+ game.getHomeScore());
                tvAwayTeam.setVisibility(View.VISIBLE);
                tvHomeTeam.setVisibility(View.VISIBLE);

                for (Wager w : wagers) {
                    if (w.getEvent() != null) {
                        if (w.getEvent().getId() == game.getId()) {
                            if (!wagerIds.contains(w.getId())) {
                                wagerIds.add(w.getId());
                                totalPoints = totalPoints + w.getPoints();
                                username = w.getUser().getFirstName();
                            }
                        }
                    }
                }

                if (totalPoints < 0) {
                    tvDate.setTextColor(Color.rgb(230, 66, 40));
                    tvDate.setText(username + " LOST " + Math.abs(totalPoints) + "PTS");
                } else {
                    tvDate.setTextColor(Color.rgb(86, 185, 27));
                    tvDate.setText(username + " WON " + Math.abs(totalPoints) + "PTS");
                }

            } else {
                // Any other status: scores hidden and tvDate shows "date @ home team display
                // name".
                tvAwayTeam.setVisibility(View.GONE);
                tvHomeTeam.setVisibility(View.GONE);

                tvDate.setTextColor(Color.rgb(126, 120, 105));

                tvDate.setText(dateString+" @ "+game.getHomeTeam().getDisplayName());
            }
        }
    }

    // loading wager
    private void loadWagersAPI(){
        // Skips this tick while an earlier request is still waiting for its reply.
        if(this.isAPICallInProgress) return;
        // The one spinner is shown again if a tick finds it hidden.
        if(!pd.isShowing())
            pd.show();
        restClient = new RestClient("");
        apiService = restClient.getApiService();
        // The saved access token goes with every request.
        String access_token = Utility.getPrefs(context, Constants.kAccessToken);

        String base_url= "";
        String sort = "DESC";
        Map<String, String> params  = new HashMap<>();
        params.put("event_id", String.valueOf(game.getId()));
        params.put("sort", sort);
        // Only a "pool" or "contest" type adds context filters; any other type fetches the event's
        // wagers with no context.
        if(con_pool_type.equalsIgnoreCase("pool") || con_pool_type.equalsIgnoreCase("contest")){
            params.put("context_id", con_pool_id);
            params.put("context", con_pool_type);
        }
        isAPICallInProgress=true;
        apiService.loadMyWagers(base_url, access_token,params, new Callback<WagersResponse>() {
            @Override
            public void success(WagersResponse wagersResponse, Response response) {
                isAPICallInProgress=false;
               // The reply's list replaces wagers, and loadWagers rebuilds the screen from it.
               wagers = wagersResponse.getWagers();
                loadWagers();
                pd.hide();
            }

            @Override
            public void failure(RetrofitError error) {
                pd.hide();
                isAPICallInProgress=false;
                // On failure the current wagers are shown again, so the list and header stay as
                // they were.
                loadWagers();
            }
        });
    }

    // show loading dialog
    private void showLoadingMessage(){
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    // put the data into wager UI
    public void loadWagers(){
        // A fresh id list for this pass, so wagers dropped by the latest reply are not remembered.
        wagerIds  = new ArrayList<Integer>();
        // Cleared in place because the adapter holds this same list object; a new list would leave
        // the adapter showing stale rows.
        currentWagers.clear();
        // Example: two wagers with id 7 for this game and one with id 9 for another game leave one
        // wager 7 in currentWagers.
        for(Wager w: wagers) {
            if(game.getContextType().equalsIgnoreCase("CustomEvent")) {
                if(w.getCustomEvent()!=null)
                    if (w.getCustomEvent().getId() == game.getId()) {
                        if(!wagerIds.contains(w.getId())) {
                            wagerIds.add(w.getId());
                            currentWagers.add(w);
                        }
                    }
            }else {
                if (w.getEvent() != null)
                    if (w.getEvent().getId() == game.getId()) {
                        if (!wagerIds.contains(w.getId())) {
                            wagerIds.add(w.getId());
                            currentWagers.add(w);
                        }
                    }
            }
        }

        if(currentWagers.size() > 0) {
            // Only team-game wagers carry an event; for custom events game and the header are left
            // as they are.
            if (currentWagers.get(0).getEvent() != null) {
                game =currentWagers.get(0).getEvent();
                System.out.println("Wagers Title After Api Call Set Have Wagers");
                // The header's total is counted again from the refreshed wagers.
                wagerIds = new ArrayList<Integer>();
                totalPoints = 0;
                setTitleData();
            }else{
                System.out.println("Wagers Title After Api Call Set Don't Have WAgers");
            }
        }

        if(first_load){
            first_load = false;
            // The adapter gets currentWagers itself, which later passes refill in place.
            adapter = new WagersAdapter(context, currentWagers,true);
            lvWagers.setAdapter(adapter);
            lvWagers.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Kill the refresh timer
        wagerBreakOutRefreshTimer.cancel();
        // Dismissing the spinner here keeps its window from outliving the activity.
        pd.dismiss();
        super.onDestroy();
    }

    // Button response
    public void onClick(View v)
    {
        if (v == this.ivButtonCross)
        {
            finish();
            // Closes with the same hold and push-down animation as the back key.
            overridePendingTransition(R.anim.hold, R.anim.push_down_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the close cross, with its animation.
        finish();
        overridePendingTransition(R.anim.hold, R.anim.push_down_out);
    }
}
