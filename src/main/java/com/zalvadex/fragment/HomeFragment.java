/*
 * Shows the signed-in user's profile header and a feed of pool and contest events, and opens the
 * matching pool or contest screen when a feed row is tapped. onViewCreated binds the views, builds
 * the loading dialog and calls loadProfile. loadProfile uses the cached user or fetches it, then
 * calls displayProfile and loadDeepLink. A stored deep-link invite is posted to the server, and a
 * 200 reply clears it and reloads the feed. onResume loads the feed on its own path. The shared
 * ZalvadexApp object carries the user, feed, selected pool or contest and blur bitmap between
 * these steps and the screens launched from here.
 */
package com.zalvadex.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalvadex.activity.ContestDetailsViewActivity;
import com.zalvadex.activity.ContestInfoViewActivity;
import com.zalvadex.activity.HomeActivity;
import com.zalvadex.activity.LoginOrRegisterActivity;
import com.zalvadex.activity.PoolDetailsActivity;
import com.zalvadex.activity.PoolInfoActivity;
import com.zalvadex.activity.R;
import com.zalvadex.adapter.FeedAdapter;
import com.zalvadex.database.entity.Feed;
import com.zalvadex.database.entity.Pool;
import com.zalvadex.database.entity.User;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.BlurBuilder;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.SharedPreferencesManager;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.FeedResponse;
import com.zalvadex.webservice.entity.InviteFriendsResponse;
import com.zalvadex.webservice.entity.MeResponse;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private FragmentManager manager;
    /**
     * Replaced by a new adapter each time displayFeed shows a non-empty feed.
     */
    private FeedAdapter feedAdapter;
    private HomeActivity homeActivity;
    private Context context;
    /**
     * Created in onViewCreated, shown and hidden by loadUserFeed, and dismissed with the view.
     */
    private ProgressDialog pd;
    /**
     * Placeholder layout shown instead of the list when the feed is empty.
     */
    private RelativeLayout rlUserHome;
    private ListView lvFeed;
    private ZalvadexApp app;
    private CircleImageView ivProfileImageHome;
    private GothamHTFCondensedBoldButton btnStartBetting;
    private GothamHTFCondensedBoldTextView tvInitials, tvJoinedDate;
    private String TAG = "HomeFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so it exists before onViewCreated calls loadProfile, which reads the cached
        // user from it.
        app = (ZalvadexApp) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FlurryAgent.logEvent("Feed Screen Loaded");

        rlUserHome = (RelativeLayout) view.findViewById(R.id.rlUserHomeNoBet);
        lvFeed = (ListView) view.findViewById(R.id.lvFeed);
        ivProfileImageHome = (CircleImageView) view.findViewById(R.id.ivProfileImageHome);
        tvInitials = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvInitials);
        tvJoinedDate = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvJoinedDate);

        // The cast requires the host activity to be a HomeActivity, or it throws
        // ClassCastException; the click handlers launch screens through it.
        context = getActivity();
        homeActivity = (HomeActivity) getActivity();

        btnStartBetting = (GothamHTFCondensedBoldButton) view.findViewById(R.id.btnStartBetting);
        btnStartBetting.setOnClickListener(this);

        // The dialog is built before onResume, which follows onViewCreated in the fragment
        // lifecycle and calls loadUserFeed, which shows it; touches outside it do not close it.
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        loadProfile();
    }

    private void loadProfile() {
        // A user already cached in the app skips the network call.
        User currentUser = app.getCurrentUser();
        if (currentUser != null) {
            displayProfile();
            loadDeepLink();
        } else {
            String access_token = Utility.getPrefs(context, Constants.kAccessToken);
            new RestClient("").getApiService().loadMe(access_token, new Callback<MeResponse>() {
                @Override
                public void success(MeResponse meResponse, Response response) {
                    // The user is stored first because displayProfile and loadDeepLink read it
                    // from the app object, not from this response.
                    app.setCurrentUser(meResponse.getUsers());
                    displayProfile();
                    loadDeepLink();
                }

                @Override
                public void failure(RetrofitError error) {
                    // A 401 sends the user to the login screen in a cleared task, so Back cannot
                    // return here. The getActivity check covers a reply that arrives after the
                    // fragment is detached.
                    if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                        if (getActivity() != null) {
                            Intent i = new Intent(getActivity(), LoginOrRegisterActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    } else {
                        // On any other failure the header stays empty and no deep-link invite is
                        // sent.
                        Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void displayProfile() {
        User user = app.getCurrentUser();

        // The server date string is parsed to a date and formatted again in short form.
        tvJoinedDate.setText("JOINED " + Utility.shortStringFromDate(Utility.dateFromZalvadexDateString(user.getCreatedAt())));

        String picUrl = user.getPicture();
        // A URL of one character or less counts as no picture, and the initials are shown instead.
        if (picUrl != null && picUrl.length() > 1) {
            Picasso.with(context).load(picUrl).into(ivProfileImageHome);
        } else {
            // One letter from each name, upper-cased: first name "ana" and last name "ruiz" give
            // "AR".
            tvInitials.setText(user.getFirstName().substring(0, 1).toUpperCase() + user.getLastName().substring(0, 1).toUpperCase());
        }
    }

    /**
     * Called after every feed load, on success or failure, so it shows whatever list the app holds
     * at that moment.
     */
    public void displayFeed() {
        final ArrayList<Feed> feed = app.getFeed();
        if (feed.size() == 0) {
            rlUserHome.setVisibility(View.VISIBLE);
            lvFeed.setVisibility(View.GONE);
        } else {
            rlUserHome.setVisibility(View.GONE);
            lvFeed.setVisibility(View.VISIBLE);
            feedAdapter = new FeedAdapter(getActivity(), feed);
            lvFeed.setAdapter(feedAdapter);
            lvFeed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The captured list is the same one passed to the adapter, so the position
                    // indexes matching rows.
                    Feed feedItem = feed.get(position);

                    // A blurred snapshot of the home activity is stored in the app before each
                    // launch so the next screen can read it from there.
                    View blurViewActivity = getActivity().findViewById(R.id.home_activity_id);
                    app.setBlurBitmapActivity(BlurBuilder.blur(blurViewActivity));

                    // A "pool-winner" row opens pool details only for a joined pool; otherwise the
                    // tap does nothing beyond taking the blur.
                    if (feedItem.getAction().equalsIgnoreCase("pool-winner")) {
                        Pool pool = feedItem.getPool();

                        if(pool.isJoined()){
                            app.setPool(pool);
                            Intent i = new Intent(getActivity(), PoolDetailsActivity.class);
                            i.putExtra("pool_id", pool.getId());
                            // Each screen has its own request code (101, 103, 104, 105). Screens
                            // are started through the activity, so their results go to it, not to
                            // this fragment.
                            homeActivity.startActivityForResult(i, 103);
                            homeActivity.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                        }

                    } else if (feedItem.getAction().equalsIgnoreCase("pool-invite")) {
                        Pool pool = feedItem.getPool();

                        // An invite to a pool the user already joined opens its details; otherwise
                        // the info screen opens with request code 104.
                        if (pool.isJoined()) {
                            app.setPool(pool);
                            Intent i = new Intent(getActivity(), PoolDetailsActivity.class);
                            i.putExtra("pool_id", pool.getId());
                            homeActivity.startActivityForResult(i, 103);
                            homeActivity.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                        } else {
                            app.setPool(pool);
                            Intent i = new Intent(getActivity(), PoolInfoActivity.class);
                            i.putExtra("pool_id", pool.getId());
                            homeActivity.startActivityForResult(i, 104);
                            homeActivity.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                        }

                    } else {

                        // Any other action is treated as a contest row. The contest is stored
                        // first because these two screens get no extras and read it from the app.
                        app.setContest(feedItem.getContest());

                        if (feedItem.getContest().isJoined()) {
                            Intent i = new Intent(getActivity(), ContestDetailsViewActivity.class);
                            homeActivity.startActivityForResult(i, 101);
                            homeActivity.overridePendingTransition(R.anim.push_up_in, R.anim.hold);

                        } else {
                            Intent i = new Intent(getActivity(), ContestInfoViewActivity.class);
                            homeActivity.startActivityForResult(i, 105);
                            homeActivity.overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Switches the home activity's top menu to item 1.
        if (v == btnStartBetting) {
            homeActivity.setTopMenuItem(1, "");
        }

    }

    private void loadUserFeed() {
        // The dialog stays up until one of the two callbacks hides it.
        pd.show();
        String access_token = Utility.getPrefs(context, Constants.kAccessToken);
        new RestClient("").getApiService().loadFeed(access_token, new Callback<FeedResponse>() {
            @Override
            public void success(FeedResponse feedResponse, Response response) {
                // The feed is stored in the app before display, since displayFeed reads it from
                // there.
                app.setFeed(feedResponse.getFeed());
                pd.hide();
                displayFeed();
            }

            @Override
            public void failure(RetrofitError error) {
                pd.hide();
                // A failed load still redraws the list from the feed the app already holds.
                displayFeed();
                if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                    if (getActivity() != null) {
                        Intent i = new Intent(getActivity(), LoginOrRegisterActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                } else {
                    Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void loadDeepLink() {
        // The pending invite is a JSON string in preferences; null means there is nothing to
        // apply.
        String deepLinkData = SharedPreferencesManager.getString(context, Constants.kDeepLinkData, null);
        if (deepLinkData != null) {
            try {
                JSONObject obj = new JSONObject(deepLinkData);
                User currentUser = app.getCurrentUser();
                // A missing "pool" or "pool_creator" key throws here, so the catch below skips the
                // invite and the stored data stays.
                String poolID = obj.getString("pool");
                String poolCreator = obj.getString("pool_creator");
                int currentUserId = currentUser.getId();
                /* Invite Pool Array */
                ArrayList<HashMap<String, String>> invitees = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> invitee = new HashMap<String, String>();
                invitee.put("tracking_context", "user");
                invitee.put("tracking_id", "" + currentUserId);
                invitee.put("context", "Pool");
                invitee.put("context_id", "" + poolID);
                /* End Invite Pool Array */
                invitees.add(invitee);
                // A raw map because it holds both a list and a string value.
                HashMap inviteBody = new HashMap<String, String>();
                inviteBody.put("invitees", invitees);
                inviteBody.put("sender", "" + poolCreator);

                String accessToken = Utility.getPrefs(context, Constants.kAccessToken);
                new RestClient("").getApiService().inviteForPoolBranchIO(accessToken, inviteBody, new Callback<InviteFriendsResponse>() {
                    @Override
                    public void success(InviteFriendsResponse inviteFriendsResponse, Response response) {
                        // Only a 200 clears the stored link and reloads the feed. Any other
                        // success status leaves it stored, so the next loadProfile posts it again.
                        if (response.getStatus() == 200) {
                            Log.d("Invite Pool Response", response.getBody().toString());
                            SharedPreferencesManager.writeString(context, Constants.kDeepLinkData, null);
                            loadUserFeed();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A 401 here fails silently; any other error is shown as a toast.
                        if (!(error.getResponse() != null && error.getResponse().getStatus() == 401)) {
                            Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } catch (Throwable t) {
                // Any failure while building the request, not only bad JSON, ends here with the
                // stored data kept.
                Log.e("My App", "Could not parse malformed JSON: \"" + deepLinkData + "\"");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on Resume Result Home Fregment");
        // The feed reloads on every resume, so it refreshes after returning from a pool or contest
        // screen. A deep-link reply can start a second load at the same time.
        loadUserFeed();
    }

    @Override
    public void onDestroyView() {
        // The loading dialog is built with the view, so it is closed with it.
        pd.dismiss();
        super.onDestroyView();
    }
}
