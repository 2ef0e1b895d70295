/*
 * Paints the blurred bitmap held by the app object as the background, pre-checks the "all
 * conferences" box when the app holds no conference, then fetches the conferences of the app's
 * selected league. The fetched list fills the list view. Tapping a row or the box runs
 * selectConference, which stores the choice on the app object, puts it in the result and finishes.
 * The close icon and Back return RESULT_CANCELED. A 401 reply sends the user to the login screen
 * in a fresh task, and any other failure shows a toast.
 */
package com.zalvadex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvadex.adapter.ConferenceAdapter;
import com.zalvadex.database.entity.Conference;
import com.zalvadex.ui.CustomCheckBox;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.LeagueConferenceResponse;
import com.zalvadex.zalvadex.ZalvadexApp;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lets the user pick one conference of the selected league, or all of them, to filter its games.
 * Returns RESULT_OK with "conference_id" (-1 for all) and "conference_name".
 */
public class ConferencesActivity extends ActionBarActivity implements View.OnClickListener {

    private ZalvadexApp app;
    private Context context;

    private ImageView ivClose;
    private CustomCheckBox cbAllConferences;
    private ListView lvConferences;
    /**
     * Filled only by the success callback. The row click listener that reads it is also set only
     * there, so no row can be picked before the list exists.
     */
    private ArrayList<Conference> conferences;
    /**
     * Replaced by each showLoadingMessage call; both request callbacks dismiss whichever dialog it
     * then holds.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conferences);
        context = this;
        app = (ZalvadexApp) getApplication();

        RelativeLayout rlConferences = (RelativeLayout) findViewById(R.id.rlConferences);
        rlConferences.setBackgroundDrawable(new BitmapDrawable(getResources(), app.getBlurBitmapActivity()));

        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);

        cbAllConferences = (CustomCheckBox) findViewById(R.id.cbAllConferences);
        // Checked only when the app stores no conference, because a null selection means all
        // conferences.
        cbAllConferences.setChecked(app.getSelectedConference() == null);
        cbAllConferences.setOnClickListener(this);

        lvConferences = (ListView) findViewById(R.id.lvConferences);

        // Runs last so every view the callbacks touch is already bound.
        getConferences();
    }

    @Override
    public void onClick(View v) {
        if (v == ivClose) {
            onBackPressed();
        } else if (v == cbAllConferences) {
            // Null selects every conference; selectConference turns it into id -1.
            selectConference(null);
        }
    }

    private void getConferences() {
        showLoadingMessage();
        // The token saved in preferences goes with the request; a rejected token comes back as 401
        // and is handled in failure.
        String access_token = Utility.getPrefs(context, Constants.kAccessToken);

        // Needs app.getSelectedLeague() to be non-null. The request runs asynchronously, and the
        // callbacks run later on the main thread, where they may touch the views.
        new RestClient("").getApiService().getLeagueConferences(access_token, app.getSelectedLeague().getId(), new Callback<LeagueConferenceResponse>() {
            @Override
            public void success(LeagueConferenceResponse conferenceResponse, Response response) {
                // Dismissed first in both callbacks, so the spinner never outlives the reply.
                pd.dismiss();
                conferences = conferenceResponse.getConferences();
                lvConferences.setAdapter(new ConferenceAdapter(context, conferences));
                lvConferences.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A position maps straight into the list because the adapter was built
                        // from the same list.
                        selectConference(conferences.get(position));
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                pd.dismiss();
                // A network failure carries no response, so the response is checked for null
                // before its status is read.
                if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                    Intent i = new Intent(ConferencesActivity.this, LoginOrRegisterActivity.class);
                    // CLEAR_TASK with NEW_TASK removes every activity of the task, so Back from
                    // login cannot return here.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * A null conference stands for all conferences.
     */
    private void selectConference(Conference conference) {
        // Stored on the app before finishing, so other screens read the same choice that the
        // extras report.
        app.setSelectedConference(conference);
        Intent data = new Intent();
        if (conference == null) {
            data.putExtra("conference_id", -1);
            // Example: the box gives id -1 and "ALL CONFERENCES"; a row with id 7 and short name
            // "EAST" gives 7 and "EAST".
            data.putExtra("conference_name", "ALL CONFERENCES");
        } else {
            data.putExtra("conference_id", conference.getId());
            data.putExtra("conference_name", conference.getShortName());
        }
        setResult(RESULT_OK, data);
        finish();
        // Set after finish, so this screen slides down while the screen below holds still.
        overridePendingTransition(R.anim.hold, R.anim.push_down_out);
    }

    private void showLoadingMessage() {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        // Outside touches don't close the spinner; Back still can, because cancelable keeps its
        // default of true.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    @Override
    public void onBackPressed() {
        // Leaves the app's stored conference as it was, so the caller keeps its current filter.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.push_down_out);
    }
}
