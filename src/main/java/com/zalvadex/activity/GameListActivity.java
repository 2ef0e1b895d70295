/*
 * Lists the events of the app's selected league and filters them by conference. onCreate titles
 * the bar with the league nickname and calls getEvents, which shows a spinner, fetches the events
 * and binds them to the ListView, or shows the empty header instead. The conference button stores
 * a blur snapshot of this screen on the app and opens ConferencesActivity for a result.
 * onActivityResult filters the fetched list by the chosen conference id and rebinds the list.
 * Tapping an event stores it as the app's selected game and opens IndividualGameActivity. The
 * events field is shared between the fetch callback and the filter.
 */
package com.zalvadex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalvadex.adapter.GameEventAdapter;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.League;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.BlurBuilderGames;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.LeagueEventsResponse;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GameListActivity extends ActionBarActivity implements View.OnClickListener {

    private final String TAG = "GameListActivity";
    private ZalvadexApp app;
    private Context context;

    public ImageButton ibtnBack;
    private GothamHTFCondensedBoldTextView tvActionBarTitle, tvNoWagersHeader;
    private GothamHTFCondensedBoldButton btnAllConferences;
    /**
     * Null until the first fetch succeeds, and the filter treats null as an empty list. Each
     * successful fetch replaces it with the response's list.
     */
    private ArrayList<Event> events;
    private ListView lvEvents;
    /**
     * A new dialog is created on each showLoadingMessage call. The fetch callbacks dismiss
     * whichever dialog this field holds at that time.
     */
    private ProgressDialog pd;
    private League league;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent("Game List Screen Loaded");

        setContentView(R.layout.activity_game_list);
        this.context = this;
        app = (ZalvadexApp) getApplication();
        league = app.getSelectedLeague();

        tvNoWagersHeader = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvNoWagersHeader);

        tvActionBarTitle = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvActionBarTitle);

        ibtnBack = (ImageButton) findViewById(R.id.ibtnBack);
        ibtnBack.setOnClickListener(this);

        // The title is set only when the app has a selected league.
        if (league != null) {
            tvActionBarTitle.setText(league.getNickname());
        }

        lvEvents = (ListView) findViewById(R.id.lvEvents);

        btnAllConferences = (GothamHTFCondensedBoldButton) findViewById(R.id.btnAllConferences);
        btnAllConferences.setOnClickListener(this);

        getEvents();
    }

    public void onClick(View v) {
        if (v == ibtnBack) {
            onBackPressed();
        } else if (v == btnAllConferences) {
            // android.R.id.content is the activity's own layout root, without the status bar or
            // other window decoration. The snapshot is stored on the app before the next screen
            // starts.
            View blurViewActivity = getWindow().getDecorView().findViewById(android.R.id.content);
            app.setBlurBitmapActivity(BlurBuilderGames.blur(blurViewActivity));

            // 1001: conference selection request
            Intent intent = new Intent(this, ConferencesActivity.class);
            startActivityForResult(intent, 1001);
            // push_up_in with hold keeps this screen still while the next one slides up.
            // onBackPressed uses the reverse pair.
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        }
    }

    /**
     * The spinner stays up until the request ends, and both callbacks dismiss it.
     */
    private void getEvents() {

        showLoadingMessage();
        String access_token = Utility.getPrefs(context, Constants.kAccessToken);

        // Retrofit on Android delivers these callbacks on the main thread, so they can touch the
        // views directly.
        new RestClient("").getApiService().getLeagueEvents(access_token, league.getId(), new retrofit.Callback<LeagueEventsResponse>() {
            @Override
            public void success(LeagueEventsResponse eventsResponse, Response response) {
                pd.dismiss();
                events = eventsResponse.getEvents();

                // The header replaces the list when no events come back. The adapter is still set
                // below, so an earlier list does not stay bound.
                if(events.size() == 0){
                    lvEvents.setVisibility(View.GONE);
                    tvNoWagersHeader.setVisibility(View.VISIBLE);
                }else{
                    lvEvents.setVisibility(View.VISIBLE);
                    tvNoWagersHeader.setVisibility(View.GONE);
                }

                lvEvents.setAdapter(new GameEventAdapter(events, context));
                lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes the events field, the same list the adapter was built
                        // from, so the tapped row and the stored event match.
                        Event event = events.get(position);
                        app.setSelectedIndividualGame(event);

                        View blurViewActivity = getWindow().getDecorView().findViewById(android.R.id.content);
                        app.setBlurBitmapActivity(BlurBuilderGames.blur(blurViewActivity));

                        Intent intent = new Intent(GameListActivity.this, IndividualGameActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                pd.dismiss();
                // Same handling as elsewhere: a 401 with a response clears the task and opens the
                // login screen, and any other error is shown as a toast.
                if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                    Intent i = new Intent(GameListActivity.this, LoginOrRegisterActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showLoadingMessage() {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.push_down_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as backing out of the conference screen, leaves
        // the list and the button text unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            ArrayList<Event> filteredResults = new ArrayList<Event>();
            // The extras are read without a null check, so a RESULT_OK reply must carry
            // conference_id and conference_name.
            int selected_conference_id = data.getExtras().getInt("conference_id");
            String selected_conference_name = data.getExtras().getString("conference_name");

            btnAllConferences.setText(selected_conference_name);
            // -1 means all conferences
            if (selected_conference_id == -1) {
                // The full fetched list is shown as it is, without copying; with none fetched the
                // list stays empty.
                if (events != null) filteredResults = events;
            } else {
                if (events != null) {
                    for (Event game : events) {
                        // CustomEvent events carry their own conference id. Other events match
                        // when either team belongs to the conference. For example, home in
                        // conference 3, away in 7 and selection 7 includes the game.
                        if (game.getContextType().equalsIgnoreCase("CustomEvent")) {
                            if (game.getConferenceId() == selected_conference_id) {
                                filteredResults.add(game);
                            }
                        } else {
                            if (game.getHomeTeam().getConferenceId() == selected_conference_id || game.getAwayTeam().getConferenceId() == selected_conference_id) {
                                filteredResults.add(game);
                            }
                        }
                    }
                }
            }

            // This uses the same empty-header switch as the fetch callback, but applied to the
            // filtered list.
            if(filteredResults.size() == 0){
                lvEvents.setVisibility(View.GONE);
                tvNoWagersHeader.setVisibility(View.VISIBLE);
            }else{
                lvEvents.setVisibility(View.VISIBLE);
                tvNoWagersHeader.setVisibility(View.GONE);
            }

            lvEvents.setAdapter(new GameEventAdapter(filteredResults, context));
            // An anonymous class can capture only a final local, so the filtered list is copied
            // into one.
            final ArrayList<Event> finalFilteredResults = filteredResults;
            lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the filtered list the adapter was built from. No new blur
                    // snapshot is taken here, so the app keeps the last one stored.
                    Event event = finalFilteredResults.get(position);
                    app.setSelectedIndividualGame(event);

                    Intent intent = new Intent(GameListActivity.this, IndividualGameActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }
            });
        }
    }
}
