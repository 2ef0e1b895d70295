/*
 * Shows another user's profile inside a ProfileFragment, under a bar with a back button and an
 * add-friend button. onCreate reads the user id and the con_pool_type and con_pool_id extras from
 * the launching intent. It takes the title from the app-wide selected user and passes the extras
 * on to the fragment with self set to false. The add-friend button sends the stored access token
 * and that user id to the web service. A 401 failure sends the user to the login screen in a fresh
 * task, and any other failure shows a toast. displayAddFriend switches the button between visible
 * and invisible.
 */
package com.zalvadex.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalvadex.database.entity.User;
import com.zalvadex.fragment.ProfileFragment;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.AddFriendResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendProfileActivity extends ActionBarActivity implements View.OnClickListener {

    private final String TAG = "FriendProfileActivity";
    private ZalvadexApp app;
    private FragmentManager fragmentManager;
    private Context context;

    public ImageButton ibtnBack;
    private GothamHTFCondensedBoldTextView tvActionBarTitle;
    private Button btnAddFriend;

    private String userId, userFirstName, userLastName;
    private String con_pool_type, con_pool_id;

    /**
     * The extras bundle is dereferenced directly, so the launching intent must carry extras. The
     * title comes from app.getSelectedUser(), not from the extras, so a selected user with both
     * names must already be set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_profile);
        this.context = this;
        app = (ZalvadexApp) getApplication();

        ibtnBack = (ImageButton) findViewById(R.id.ibtnBack);
        ibtnBack.setOnClickListener(this);

        tvActionBarTitle = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvActionBarTitle);
        btnAddFriend = (Button) findViewById(R.id.btnAddFriend);
        btnAddFriend.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        this.userId = extras.getString("user_id");

        this.con_pool_type = extras.getString("con_pool_type");
        this.con_pool_id = extras.getString("con_pool_id");

        User selectedUser = app.getSelectedUser();
        tvActionBarTitle.setText(selectedUser.getFirstName().toUpperCase() + " " + selectedUser.getLastName().toUpperCase());

        fragmentManager = getFragmentManager();

        // The fragment is added only on a fresh start. After recreation the FragmentManager
        // restores the earlier fragment, and adding another would stack a second profile in the
        // container.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putString("user_id", this.userId);
            bundle.putBoolean("self", false);
            bundle.putString("con_pool_type", this.con_pool_type);
            bundle.putString("con_pool_id", this.con_pool_id);

            ProfileFragment fragment = new ProfileFragment();
            fragment.setArguments(bundle);

            fragmentManager.beginTransaction()
                    .add(R.id.container, fragment).commit();
        }
    }

    public void onClick(View v) {
        if (v == ibtnBack) {
            finish();
            // hold with push_down_out leaves the screen below still while this one slides down and
            // out.
            overridePendingTransition(R.anim.hold, R.anim.push_down_out);
        } else if (v == btnAddFriend) {
            addFriend(userId);
        }
    }

    private void addFriend(String friend_id) {
        // The token is read from preferences on each tap, so a sign-out elsewhere takes effect
        // here too.
        String access_token  = Utility.getPrefs(context, Constants.kAccessToken);

        Map<String, String> map = new HashMap<>();
        map.put("friend_id", friend_id);

        new RestClient("").getApiService().addFriend(access_token, map, new retrofit.Callback<AddFriendResponse>() {
            @Override
            public void success(AddFriendResponse addFriendResponse, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                // getResponse() is null when no HTTP response arrived, such as on a network error,
                // so it is checked before reading the status.
                if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                    Intent i = new Intent(FriendProfileActivity.this, LoginOrRegisterActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the task, so back from the login screen
                    // cannot return to this profile.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void displayAddFriend(boolean show) {
        if (show) {
            btnAddFriend.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE, so the views around
            // it do not shift.
            btnAddFriend.setVisibility(View.INVISIBLE);
        }
    }
}
