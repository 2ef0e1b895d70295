/*
 * Shows the contest held by the application object and lets the user join it or leave the screen.
 * onCreate fills the heading, description and image from app.getContest(), lays the blurred
 * activity bitmap behind them, and makes the words "Contest Rules." open a dialog with the
 * contest's rules. The join button calls joinContest with the stored access token. On success it
 * either reports the join back to the caller (when started with the "bet_flow" extra) or moves on
 * to ContestDetailsViewActivity; a 401 failure sends the user to LoginOrRegisterActivity in a
 * fresh task. The close cross and the back key both finish with result code 105.
 */
package com.zalvadex.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvadex.database.entity.Contest;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.ApiService;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.ContestJoinResponse;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContestInfoViewActivity extends ActionBarActivity implements View.OnClickListener {
    private final String TAG = "ContestDetailsViewActivity";
    private ZalvadexApp app;
    private ImageView ivContestImage;
    private GothamHTFCondensedBoldTextView tvContestHeading;
    private TextView tvContestDescription;
    private GothamHTFCondensedBoldButton btnJoinContest;
    private GothamHTFCondensedBoldButton btnCloseContest;
    private TextView  tvScrollableDialog;

    // REST API Client
    private RestClient restClient;
    private ApiService apiService;
    private Context context;
    private Contest contest;
    private Spannable contestRulesSpan;
    private TextView tvContestRules;
    private ClickableSpan clickableContestRulesSpan;

    private GothamHTFCondensedBoldButton gtbDialogOk;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_info_view);

        // Kept as a field so the anonymous listeners and callbacks below can pass the activity as
        // a Context; inside them, this would be the inner object.
        context = this;

        app = (ZalvadexApp) getApplication();
        // May be null, so every use in onCreate and onClick below checks it first.
        contest = app.getContest();

        restClient = new RestClient("");
        apiService = restClient.getApiService();

        ivContestImage = (ImageView) findViewById(R.id.ivContestImage);
        tvContestHeading = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvContestHeading);
        tvContestDescription = (TextView) findViewById(R.id.tvContestDescription);
        btnJoinContest = (GothamHTFCondensedBoldButton) findViewById(R.id.btnJoinContest);
        btnJoinContest.setOnClickListener(this);
        btnCloseContest = (GothamHTFCondensedBoldButton) findViewById(R.id.btnCloseContest);
        btnCloseContest.setOnClickListener(this);

        if (contest != null) {
            tvContestHeading.setText("" + contest.getTitle());
            tvContestDescription.setText("" + contest.getDescription());

            // National contests show the contest's large picture; any other type shows the
            // sponsor's picture. getType() must not be null here, or equalsIgnoreCase throws.
            if (contest.getType().equalsIgnoreCase(Constants.kContestTypeNational)) {
                Picasso.with(context)
                        .load(contest.getBigPictureUrl())
                        .into(ivContestImage);
            } else {
                Picasso.with(context)
                        .load(contest.getSponsor().getPictureUrl())
                        .into(ivContestImage);
            }
        }

        RelativeLayout rlContestInfoView = (RelativeLayout) findViewById(R.id.rlContestInfoView);
        // setBackground exists only from API 16 (Jelly Bean), so older devices use the older
        // setBackgroundDrawable; the @TargetApi annotation on onCreate covers the newer call for
        // lint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rlContestInfoView.setBackgroundDrawable(new BitmapDrawable(this.getResources(), app.getBlurBitmapActivity()));
        } else {
            rlContestInfoView.setBackground(new BitmapDrawable(this.getResources(), app.getBlurBitmapActivity()));
        }

        tvContestRules = (TextView) findViewById(R.id.tvContestRules);
        // init strings for click
        String stringfull = "By joining this contest, you signify that you have read, understand, and agree to the Contest Rules.";

        // The only capital C in the sentence starts "Contest Rules", and the first period is the
        // final one. The span set below runs from start_pos to end_pos + 1, so it covers exactly
        // "Contest Rules." including the period.
        int start_pos = stringfull.indexOf("C");
        int end_pos = stringfull.indexOf(".");

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and the
        // link would do nothing.
        tvContestRules.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE makes getText() return a Spannable, which the cast on the next line
        // depends on.
        tvContestRules.setText(stringfull, TextView.BufferType.SPANNABLE);
        contestRulesSpan = (Spannable) tvContestRules.getText();

        clickableContestRulesSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Each tap builds a new dialog, so tvScrollableDialog and gtbDialogOk always point
                // at the most recent one.
                final Dialog contestRulesDialog = new Dialog(context);
                contestRulesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                contestRulesDialog.setContentView(R.layout.dialog_box_contest_rules);
                tvScrollableDialog = (TextView) contestRulesDialog.findViewById(R.id.tvScrollableDialogTextView);
                tvScrollableDialog.setText(contest.getRules());
                gtbDialogOk = (GothamHTFCondensedBoldButton) contestRulesDialog.findViewById(R.id.gtbDialogOkButton);
                gtbDialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contestRulesDialog.dismiss();
                    }
                });
                contestRulesDialog.show();
            }
        };

        // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the range is not added to
        // the link.
        contestRulesSpan.setSpan(clickableContestRulesSpan, start_pos, end_pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ImageView contestCloseButton = (ImageView) findViewById(R.id.ivContestCloseCross);
        contestCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    // Uses the same result code 105 as onBackPressed, so the caller sees one
                    // outcome whichever way the user leaves. The hold and fade_out animations are
                    // applied after finish().
                    setResult(105, returnIntent);
                    finish();
                    overridePendingTransition(R.anim.hold, R.anim.fade_out);
            }
        });

        // Without a contest the screen offers the join button, as for a contest not joined.
        if(contest != null && contest.isJoined()) {
            // A joined contest offers only the close button; the join button and the rules notice
            // are hidden because they only matter before joining.
            btnCloseContest.setVisibility(View.VISIBLE);
            btnJoinContest.setVisibility(View.GONE);
            tvContestRules.setVisibility(View.GONE);
        } else {
            btnCloseContest.setVisibility(View.GONE);
            btnJoinContest.setVisibility(View.VISIBLE);
            tvContestRules.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
            Intent returnIntent = new Intent();
            // Mirrors the close cross: result code 105, then the fade-out animation.
            setResult(105, returnIntent);
            finish();
            overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity, since this one listener serves both of them.
        if(v == btnJoinContest) {
            // Blocks repeat taps while the request is pending. Only the failure path re-enables
            // the button, because success finishes the activity.
            btnJoinContest.setClickable(false);

            String access_token = Utility.getPrefs(context, Constants.kAccessToken);
            // Stays 0 when there is no contest, and that value is still sent to the server.
            int contestId = 0;
            if (contest != null) {
                contestId = contest.getId();
            }

            apiService.joinContest(access_token, contestId, new Callback<ContestJoinResponse>() {
                @Override
                public void success(ContestJoinResponse contestJoinResponse, Response response) {
                    // In the bet flow, hand on the joined contest and report the join back to the
                    // caller instead of opening the details screen.
                    if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("bet_flow")) {
                        // The contest returned by the server replaces the one in the application
                        // object, so the next screen reads the joined state.
                        app.setContest(contestJoinResponse.getContest());
                        Intent i = new Intent();
                        i.putExtra("JOINED", "YES");
                        // RESULT_FIRST_USER and the JOINED=YES extra are how the caller learns the
                        // join succeeded.
                        setResult(RESULT_FIRST_USER, i);
                        finish();
                    } else {
                        Intent i = new Intent(ContestInfoViewActivity.this, ContestDetailsViewActivity.class);
                        // FLAG_ACTIVITY_FORWARD_RESULT passes the details screen's result to
                        // whoever started this activity, since this one finishes right after.
                        i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(i);
                        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                        finish();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    btnJoinContest.setClickable(true);
                    // A 401 status sends the user to login and clears the task; any other failure,
                    // including one with no HTTP response, only shows the error text from
                    // Utility.getZalvadexError.
                    if(retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 401) {
                        Intent i = new Intent(ContestInfoViewActivity.this, LoginOrRegisterActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else {
                        Toast.makeText(context,
                                Utility.getZalvadexError(retrofitError),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        if(v == btnCloseContest) {
            // No result is set here, so the caller receives RESULT_CANCELED, unlike the 105 sent
            // by the cross and the back key.
            finish();
            overridePendingTransition(R.anim.hold, R.anim.fade_out);
        }
    }
}
