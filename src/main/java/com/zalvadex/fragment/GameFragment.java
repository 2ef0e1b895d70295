/*
 * Shows a single "UPCOMING GAMES" tab whose page lists leagues fetched from the server. onCreate
 * caches the activity, the application and HomeActivity. onCreateView binds the tab strip and
 * pager through ButterKnife and builds the one-page pager, and onViewCreated then calls
 * getLeagues, which fills the list and wires taps. Tapping a league stores it and a blurred
 * screenshot on the application object and opens the game list screen. showLoadingMessage shows
 * the dialog held in pd, and onDestroy closes it.
 */
package com.zalvadex.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalvadex.activity.GameListActivity;
import com.zalvadex.activity.HomeActivity;
import com.zalvadex.activity.LoginOrRegisterActivity;
import com.zalvadex.activity.R;
import com.zalvadex.adapter.GamesViewPagerAdapter;
import com.zalvadex.adapter.LeaguesAdapter;
import com.zalvadex.database.entity.League;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.BlurBuilder;
import com.zalvadex.ui.PagerSlidingTabStrip;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.LeagueResponse;

import java.util.ArrayList;
import java.util.Vector;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GameFragment extends Fragment {
    private final String TAG = "GameFragment";
    private FragmentManager manager;

    /**
     * Filled by ButterKnife.inject in onCreateView through the generated injector; both are null
     * before then.
     */
    @InjectView(R.id.tabs)
    PagerSlidingTabStrip tabs;
    @InjectView(R.id.pager)
    ViewPager pager;
    LeaguesAdapter upcoming_adapter, live_adapter;
    ListView lv_upcoming, lv_live_scores;
    private ZalvadexApp app;
    private ProgressDialog pd;

    private Context context;
    private HomeActivity homeActivity;
    private ArrayList<League> leagues;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after attachment, so getActivity is non-null here, and later callbacks use
        // these cached references.
        context = getActivity();
        app = (ZalvadexApp) getActivity().getApplication();
        homeActivity = ((HomeActivity) getActivity());

    }

    private void getLeagues() {
        showLoadingMessage();
        // The token is read at call time from the application context's preferences; the answer
        // arrives later on the main thread.
        new RestClient("").getApiService().getLeagues(Utility.getPrefs(getActivity().getApplicationContext(), Constants.kAccessToken), new Callback<LeagueResponse>() {
            @Override
            public void success(LeagueResponse leagueResponse, Response response) {
                pd.hide();
                // leagues is replaced by the server list, and the click handler indexes it by row
                // position, since the adapter is built from that same list.
                leagues = leagueResponse.getLeagues();
                upcoming_adapter = new LeaguesAdapter(leagues);
                lv_upcoming.setAdapter(upcoming_adapter);
                lv_upcoming.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The blurred view and the selected league are stored on the application
                        // object before GameListActivity starts.
                        app.setBlurBitmapActivity(BlurBuilder.blur(getView()));
                        app.setSelectedLeague(leagues.get(position));
                        Intent intent = new Intent(homeActivity, GameListActivity.class);
                        startActivity(intent);
                        homeActivity.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                pd.hide();
                // A 401 sends the user to the login screen in a new task with the back stack
                // cleared, and only while the fragment is still attached; any other failure shows
                // a toast with the error text.
                if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                    if (getActivity() != null) {
                        Intent i = new Intent(getActivity(), LoginOrRegisterActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                } else
                    Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game, container, false);
        ButterKnife.inject(this, rootView);
        // The page is inflated with a null parent, and the pager adapter receives it as the only
        // page, paired with the one tab label.
        lv_upcoming = (ListView) (getActivity().getLayoutInflater().inflate(R.layout.list_view_games, null));
        Vector<View> pages = new Vector<View>();
        pages.add(lv_upcoming);
        String[] tab_labels = {"UPCOMING GAMES"};
        GamesViewPagerAdapter vp_adapter = new GamesViewPagerAdapter(getActivity().getApplicationContext(), pages, tab_labels);

        // The adapter is set only if the pager has none yet; tabs.setViewPager then builds the tab
        // strip from that pager.
        if (pager.getAdapter() == null) {
            pager.setAdapter(vp_adapter);
        }

        tabs.setViewPager(pager);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once per view creation, so a rebuilt view fetches the leagues again and replaces
        // the loading dialog.
        getLeagues();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static selection on HomeActivity is cleared when this fragment is destroyed, and
        // the loading dialog is closed.
        HomeActivity.selected_conferences = null;
        pd.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void showLoadingMessage() {
        // A new dialog is built on each call, and pd always refers to the latest one. The one
        // before, hidden or still showing, is closed first.
        if (pd != null) pd.dismiss();
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
