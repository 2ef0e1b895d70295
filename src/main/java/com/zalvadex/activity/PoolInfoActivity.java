/*
 * Reads the pool that the previous screen stored on the app object and fills the title, creator,
 * date range and member count from it. The join/decline bar is shown only when the user has not
 * joined yet. Join and decline each show the shared spinner and send the pool id with the saved
 * access token, then act on the reply. Back, the close cross and a decline that succeeds all close
 * with result 105. A join started from the wager screen hands the joined pool back to it; any
 * other join opens the pool details screen in this one's place. Failures go through showError.
 */
package com.zalvadex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvadex.database.entity.Pool;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.JoinPoolResponse;
import com.zalvadex.webservice.entity.PoolDetailsResponse;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the pool held in the app object over a blurred background and lets the user join or
 * decline it when not joined yet.
 */
public class PoolInfoActivity extends ActionBarActivity implements View.OnClickListener {
    private ZalvadexApp app;
    private Context context;
    private Pool pool;
    private ProgressDialog pd;
    private GothamHTFCondensedBoldButton btnJoinPool, btnDeclinePool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pool_info);

        context = this;
        app = (ZalvadexApp) getApplication();
        // The pool must be on the app object before this screen starts, since every field below
        // reads from it.
        pool = app.getPool();

        findViewById(R.id.rlPoolInfoView).setBackgroundDrawable(new BitmapDrawable(getResources(), app.getBlurBitmapActivity()));

        String poolTypeImg = pool.getPoolType().getPictureUrl();
        // A length above 1 skips empty and one-character URLs, so Picasso is only asked to load a
        // longer URL into the image view.
        if (poolTypeImg != null && poolTypeImg.length() > 1) {
            Picasso.with(context).load(poolTypeImg).into((ImageView) findViewById(R.id.ivPoolTypeImage));
        }
        ((TextView) findViewById(R.id.tvPoolTitle)).setText("" + pool.getPoolType().getTitle());
        ((TextView) findViewById(R.id.tvPoolCreator)).setText(("Created by " + pool.getCreator().getFirstName()
                + " " + pool.getCreator().getLastName()).toUpperCase());
        ((TextView) findViewById(R.id.tvPoolDates)).setText(
                Utility.shortStringFromDate(Utility.dateFromZalvadexDateString("" + pool.getPoolType().getActive_at()))
                        + " - " + Utility.shortStringFromDate(Utility.dateFromZalvadexDateString("" + pool.getPoolType().getEnds_at())));
        ((TextView) findViewById(R.id.tvPoolMembers)).setText(pool.getTotalUsers() + " MEMBERS");

        // The invite bar is hidden once the user is in the pool, so join and decline can only be
        // tapped before that.
        findViewById(R.id.llPoolInvite).setVisibility(pool.isJoined() ? View.GONE : View.VISIBLE);
        btnJoinPool = (GothamHTFCondensedBoldButton) findViewById(R.id.btnJoinPool);
        btnJoinPool.setOnClickListener(this);
        btnDeclinePool = (GothamHTFCondensedBoldButton) findViewById(R.id.btnDeclinePool);
        btnDeclinePool.setOnClickListener(this);
        // The cross matches neither button, so onClick's last branch closes the screen.
        findViewById(R.id.ivPoolInfoCloseCross).setOnClickListener(this);

        // One dialog is built here and reused by both requests, so every callback has to dismiss
        // it.
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Result 105 is neither RESULT_OK nor RESULT_CANCELED, so HomeActivity stays on the screen the
     * user came from.
     */
    private void close() {
        setResult(105, new Intent());
        finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, although only the join and decline requests use it.
        String access_token = Utility.getPrefs(context, Constants.kAccessToken);
        if (v == btnJoinPool) {
            pd.show();
            new RestClient("").getApiService().joinPool(access_token, "" + pool.getId(), new Callback<JoinPoolResponse>() {
                @Override
                public void success(JoinPoolResponse joinPoolResponse, Response response) {
                    pd.dismiss();
                    // Coming from the wager screen, the joined pool from the reply replaces the
                    // app's pool and RESULT_OK carries JOINED "YES", so that screen can go on with
                    // it; no details screen opens.
                    if ("placewagers".equals(getIntent().getStringExtra("from_screen"))) {
                        app.setPool(joinPoolResponse.getPool());
                        Intent i = new Intent();
                        i.putExtra("JOINED", "YES");
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        Utility.savePrefs(context, "join_pool", "true");
                        Intent i = new Intent(PoolInfoActivity.this, PoolDetailsActivity.class);
                        // Only the id is passed, so the details screen works from the id rather
                        // than from this screen's Pool object.
                        i.putExtra("pool_id", pool.getId());
                        // Passes this screen's caller on, so the details screen's result reaches it.
                        i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(i);
                        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                        // Finished after starting the details screen, so this screen leaves the
                        // back stack and Back from the details skips it.
                        finish();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    pd.dismiss();
                    showError(error);
                }
            });
        } else if (v == btnDeclinePool) {
            pd.show();
            new RestClient("").getApiService().declinePool(access_token, "" + pool.getId(), new Callback<PoolDetailsResponse>() {
                @Override
                public void success(PoolDetailsResponse poolDetailsResponse, Response response) {
                    pd.dismiss();
                    // After a decline the screen closes with 105, just as the cross does, and the
                    // app's pool is left untouched.
                    close();
                }

                @Override
                public void failure(RetrofitError error) {
                    pd.dismiss();
                    showError(error);
                }
            });
        } else {
            close();
        }
    }

    private void showError(RetrofitError error) {
        // A network failure has no response, which is why the null check comes before the status.
        if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
            Intent i = new Intent(PoolInfoActivity.this, LoginOrRegisterActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else {
            Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
        }
    }
}
