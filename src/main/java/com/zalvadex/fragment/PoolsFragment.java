/*
 * Shows the signed-in user's pools in a list and lets them create a new one. Each resume reloads
 * the list from the server with the stored access token. Tapping a pool stores it in the app
 * object with a blurred snapshot of the home screen, then opens its details if joined and its info
 * screen otherwise. The create button fetches the pool types and shows them in a dialog; posting
 * the chosen type stores the new pool and opens the invite screen. One progress dialog is shown
 * before each request and hidden in both callbacks, and every failure goes through showError.
 */
package com.zalvadex.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvadex.activity.AddFriendsActivity;
import com.zalvadex.activity.HomeActivity;
import com.zalvadex.activity.LoginOrRegisterActivity;
import com.zalvadex.activity.PoolDetailsActivity;
import com.zalvadex.activity.PoolInfoActivity;
import com.zalvadex.activity.R;
import com.zalvadex.adapter.PoolsAdapter;
import com.zalvadex.adapter.SelectPoolTypeAdapter;
import com.zalvadex.database.entity.Pool;
import com.zalvadex.database.entity.PoolType;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.BlurBuilder;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.CreatePoolResponse;
import com.zalvadex.webservice.entity.PoolResponse;
import com.zalvadex.webservice.entity.PoolTypeResponse;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Pools tab: the user's pools (joined and invited) and the creation of a new pool from a pool type.
 */
public class PoolsFragment extends Fragment implements View.OnClickListener {
    /**
     * Application object shared by the screens; the chosen or created pool is handed on through
     * it.
     */
    private ZalvadexApp app;
    private Context context;
    /**
     * Same object as context, cast so results reach HomeActivity and the transitions apply to it.
     */
    private HomeActivity homeActivity;
    /**
     * Built in onViewCreated and reused by every request; onResume's loadPools shows it, so the
     * view must exist first.
     */
    private ProgressDialog pd;
    private ListView lvPools;
    private GothamHTFCondensedBoldButton btnCreatePool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before any click or network callback can read it.
        app = (ZalvadexApp) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pools, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both fields stay null until the view exists; the click handlers and callbacks below rely
        // on them.
        context = getActivity();
        homeActivity = (HomeActivity) getActivity();

        btnCreatePool = (GothamHTFCondensedBoldButton) view.findViewById(R.id.btnCreatePool);
        btnCreatePool.setOnClickListener(this);

        lvPools = (ListView) view.findViewById(R.id.lvPools);
        // While the adapter is unset or empty, rlNoPools is shown in place of the list.
        lvPools.setEmptyView(view.findViewById(R.id.rlNoPools));
        lvPools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the adapter is built from the server's pool list.
                Pool pool = (Pool) parent.getItemAtPosition(position);
                app.setPool(pool);
                // Snapshot of the whole home layout, taken before the new screen covers it.
                app.setBlurBitmapActivity(BlurBuilder.blur(getActivity().findViewById(R.id.home_activity_id)));

                // Started through the activity, so HomeActivity's onActivityResult gets 103 and 104.
                Intent i = new Intent(context, pool.isJoined() ? PoolDetailsActivity.class : PoolInfoActivity.class);
                // The opened screen gets the pool's id as "pool_id"; the full Pool is also in the
                // app object.
                i.putExtra("pool_id", pool.getId());
                homeActivity.startActivityForResult(i, pool.isJoined() ? 103 : 104);
                // Called right after the start, so the new screen slides up over a home screen
                // that stays put.
                homeActivity.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
            }
        });

        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        // Touches outside can't cancel the spinner, but Back still can, since it stays cancelable.
        pd.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from a pool screen or the
        // invite screen, so a newly created pool shows up.
        loadPools();
    }

    private void loadPools() {
        pd.show();
        // Token saved at sign-in under kAccessToken, sent with the request.
        String access_token = Utility.getPrefs(context, Constants.kAccessToken);
        // A new client per request; the empty path keeps the server root as the endpoint.
        new RestClient("").getApiService().getMyPools(access_token, new Callback<PoolResponse>() {
            @Override
            public void success(PoolResponse poolResponse, Response response) {
                // hide, not dismiss, keeps the dialog for the next request.
                pd.hide();
                // A fresh adapter replaces the previous rows entirely on each load.
                lvPools.setAdapter(new PoolsAdapter(context, poolResponse.getPools()));
            }

            @Override
            public void failure(RetrofitError error) {
                pd.hide();
                showError(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the create button registers this listener; the check keeps any other view from
        // starting a request.
        if (v == btnCreatePool) {
            pd.show();
            String access_token = Utility.getPrefs(context, Constants.kAccessToken);
            new RestClient("").getApiService().getPoolTypes(access_token, new Callback<PoolTypeResponse>() {
                @Override
                public void success(PoolTypeResponse poolTypeResponse, Response response) {
                    pd.hide();
                    // final so the dialog's click listener can read the tapped type from it.
                    final SelectPoolTypeAdapter adapter = new SelectPoolTypeAdapter(context, poolTypeResponse.getPoolTypes());
                    new AlertDialog.Builder(context)
                            .setTitle("SELECT A POOL TYPE")
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the tapped row's position, so getItem returns that
                                    // PoolType.
                                    createPool(adapter.getItem(which));
                                }
                            })
                            .show();
                }

                @Override
                public void failure(RetrofitError error) {
                    pd.hide();
                    showError(error);
                }
            });
        }
    }

    /**
     * The new pool goes to the invite screen without "fromScreen", so its Done opens the pool
     * details; the "create_pool" pref sends Back from there to this tab.
     */
    private void createPool(PoolType poolType) {
        pd.show();
        HashMap<String, String> params = new HashMap<String, String>();
        // Sent as a string form value, e.g. type id 3 becomes "3".
        params.put("pool_type_id", "" + poolType.getId());

        String access_token = Utility.getPrefs(context, Constants.kAccessToken);
        new RestClient("").getApiService().createPool(access_token, params, new Callback<CreatePoolResponse>() {
            @Override
            public void success(CreatePoolResponse createPoolResponse, Response response) {
                pd.hide();
                // Stored before AddFriendsActivity starts, so that screen finds the pool to invite
                // to.
                app.setPool(createPoolResponse.getPool());
                Utility.savePrefs(context, "create_pool", "true");
                // Started from the fragment and not for a result, unlike the pool rows.
                startActivity(new Intent(context, AddFriendsActivity.class));
                homeActivity.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
            }

            @Override
            public void failure(RetrofitError error) {
                pd.hide();
                showError(error);
            }
        });
    }

    private void showError(RetrofitError error) {
        // getResponse is null when no HTTP answer arrived, such as on a network error, so only a
        // real 401 leads to sign-in.
        if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
            // The fragment may be detached by the time the callback runs; then no redirect
            // happens.
            if (getActivity() != null) {
                Intent i = new Intent(getActivity(), LoginOrRegisterActivity.class);
                // The flags clear the back stack so Back can't return to signed-in screens; adding
                // them works because they are distinct bits.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        } else {
            // Any other failure, network errors included, shows the message Utility derives from
            // the error.
            Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
        }
    }
}
