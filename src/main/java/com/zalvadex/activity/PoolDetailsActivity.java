/*
 * Shows one pool to the signed-in user: their score, points in play, place and win-loss record, a
 * horizontal leaderboard sorted by balance with a footer showing the top three, and their wagers
 * in that pool. onCreate reads the pool cached in the application object to start a blurred
 * background from the pool type image. If the launching intent carries extras, it shows a spinner
 * and fetches the pool details by id. A successful fetch replaces both the field and the cached
 * pool, then builds the leaderboard, fills the header and requests the wagers; the shared spinner
 * closes only when remainingCallsToProcess counts down from 2 to 0. The info icon opens a creator
 * or member context menu for inviting, viewing info, deleting or leaving, and back navigation
 * depends on two stored flags.
 */
package com.zalvadex.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.Pool;
import com.zalvadex.database.entity.User;
import com.zalvadex.database.entity.Wager;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.PoolDetailsResponse;
import com.zalvadex.webservice.entity.WagersResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PoolDetailsActivity extends ActionBarActivity implements View.OnClickListener {
    private final String TAG = PoolDetailsActivity.class.getSimpleName();
    private Context context;
    private ZalvadexApp app;
    private CircleImageView ivUserProfilePicture;
    private GothamHTFCondensedBoldTextView tvPoolTitle, tvInitials;
    private GothamHTFCondensedBoldTextView tvScoreCount, tvInPlayCount, tvPlaceValue, tvWinLossValue;
    private HListView lvUserList;
    private ListView lvWagers;
    private RelativeLayout llNoWagersView;
    private GothamHTFCondensedBoldButton btnFindAvailableGames;
    private ImageView ivButtonCross, ivPoolInfo;
    private Pool pool;
    private ProgressDialog pd;
    /**
     * Backs the wager list and is handed to the application when a row is tapped. It is replaced
     * only when a non-empty filtered list arrives, so it stays empty until then and taps on the
     * list are ignored.
     */
    ArrayList<Wager> wagers_all = new ArrayList<>();
    /**
     * Counts the two requests behind the shared spinner: pool details and wagers. Each
     * hideLoadingMessage call subtracts one, so details success gives 1 and wagers success gives
     * 0, which hides the spinner.
     */
    private int remainingCallsToProcess = 2;
    /**
     * Set to "owner" or "member" each time the context menu is built, matching which menu was
     * inflated.
     */
    private String user_type = "";
    /**
     * Taken from the "pool_id" extra and stays 0 without extras. Delete falls back to the pool's
     * own id when this is not positive.
     */
    int poolId;
    private FragmentManager fragmentManager;
    private int sdk;
    private ImageView pooltypeBg;
    /**
     * Receives the blurred copy of the pool type image as its background.
     */
    private View vProfileBgBlur;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pool_details);

        context = this;

        app = (ZalvadexApp) getApplication();
        // The cached pool is read below before any request finishes, so the application must
        // already hold a pool with a pool type when this screen opens.
        pool = app.getPool();

        // Without extras nothing is requested and no spinner is shown, so the header and both
        // lists stay unfilled. The spinner is created before the request so that its callbacks
        // find pd set.
        if (getIntent().getExtras()!= null){
            poolId = getIntent().getExtras().getInt("pool_id");
            showLoadingMessage();
            getPoolDetails(poolId);
        }

        fragmentManager = getFragmentManager();
        //Flurry
        FlurryAgent.logEvent("Pool Detail Screen Loaded");

        ivUserProfilePicture = (CircleImageView) findViewById(R.id.ivUserProfilePicture);
        lvUserList = (HListView) findViewById(R.id.lvUserList);
        lvWagers = (ListView) findViewById(R.id.lvWagers);
        llNoWagersView = (RelativeLayout) findViewById(R.id.llNoWagersView);
        pooltypeBg = (ImageView) findViewById(R.id.pool_type_bg);
        vProfileBgBlur = findViewById(R.id.vBgBlur);

        final String poolTypeImg = pool.getPoolType().getPictureUrl();
        // A null, empty or one-character URL skips the background image and the blur entirely.
        if (poolTypeImg != null && poolTypeImg.length() > 1 ) {

                // The image is first loaded into pooltypeBg, and only after that succeeds is the
                // same URL loaded a second time into a Target that produces the blurred copy.
                Picasso.with(context).load(poolTypeImg).into(pooltypeBg, new com.squareup.picasso.Callback() {

                    @Override
                    public void onSuccess() {
                        Picasso.with(context).load(poolTypeImg).into(new Target() {

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                // Shrinks to a tenth per side, so a 1080x720 image becomes 108x72.
                                // Blurring about a hundredth of the pixels is cheaper, and once
                                // the small result is stretched over the view, the radius-10 blur
                                // looks roughly ten times wider.
                                int width = Math.round(bitmap.getWidth() * 0.1f);
                                int height = Math.round(bitmap.getHeight() * 0.1f);

                                Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                                // Gives a bitmap of the same size and config for the output
                                // allocation; copyTo below overwrites its pixels with the blurred
                                // result.
                                Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
                                RenderScript rs = RenderScript.create(context);

                                // U8_4 matches four-byte ARGB pixels. RenderScript accepts blur
                                // radii above 0 and up to 25, so 10 is within range.
                                ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                                Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
                                Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
                                theIntrinsic.setRadius(10.f);
                                theIntrinsic.setInput(tmpIn);
                                theIntrinsic.forEach(tmpOut);
                                tmpOut.copyTo(outputBitmap);


                                // setBackground exists only from Jelly Bean (API 16), so older
                                // devices use the deprecated setBackgroundDrawable.
                                sdk = Build.VERSION.SDK_INT;
                                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                                    vProfileBgBlur.setBackgroundDrawable(new BitmapDrawable(getResources(), outputBitmap));
                                } else {
                                    vProfileBgBlur.setBackground(new BitmapDrawable(getResources(), outputBitmap));
                                }
                            }

                            // On failure the blur view keeps whatever background it had.
                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });
                    }

                    // If the first load fails, the blur load is never attempted.
                    @Override
                    public void onError() {

                    }
                });


        }

        tvPoolTitle = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvPoolTitle);
        tvInitials = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvInitials);
        tvScoreCount = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvScoreCount);
        tvInPlayCount = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvInPlayCount);
        tvPlaceValue = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvPlaceValue);
        tvWinLossValue = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvWinLossValue);

        btnFindAvailableGames = (GothamHTFCondensedBoldButton) findViewById(R.id.btnFindAvailableGames);
        btnFindAvailableGames.setOnClickListener(this);

        ivButtonCross = (ImageView) findViewById(R.id.ivContestInfoCloseCross);
        ivButtonCross.setOnClickListener(this);

        ivPoolInfo = (ImageView) findViewById(R.id.ivPoolInfo);
        ivPoolInfo.setOnClickListener(this);

        // The container gets a fixed default blur drawable straight away, using the same API-level
        // split as the pool image blur.
        RelativeLayout window = (RelativeLayout) findViewById(R.id.rlContestDetailsView);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            window.setBackgroundDrawable(getResources().getDrawable((R.drawable.default_blur)));
        } else {
            window.setBackground(getResources().getDrawable((R.drawable.default_blur)));
        }

        lvWagers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before wagers arrive the list is empty, so this guard ignores taps.
                if (wagers_all.size() > 0) {
                    Event game;
                    // Custom wagers carry their event in getCustomEvent and others in getEvent.
                    // Both branches store the whole list and the chosen event in the application,
                    // where the next screen looks for them.
                    if (wagers_all.get(position).getType().equalsIgnoreCase("custom")) {
                        game = wagers_all.get(position).getCustomEvent();
                        app.setWagers(wagers_all);
                        app.setSelectedGame(game);
                    } else {
                        game = wagers_all.get(position).getEvent();
                        app.setWagers(wagers_all);
                        app.setSelectedGame(game);
                    }

                    Intent i = new Intent(PoolDetailsActivity.this, MyWagersDetailActivity.class);
                    i.putExtra("con_pool_type", "pool");
                    // Passes the pool id as a string along with the "pool" context, read from the
                    // field, which holds the server copy once details have loaded.
                    i.putExtra("con_pool_id", String.valueOf(pool.getId()));
                    startActivity(i);
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }
            }
        });

        // Registration is what lets openContextMenu in onClick show the menu; a long press on the
        // icon opens it too.
        registerForContextMenu(ivPoolInfo);
    }

    /**
     * Creates a new dialog on each call and replaces the pd reference. Touching outside the dialog
     * does not cancel it.
     */
    private void showLoadingMessage() {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    /**
     * Same spinner with a different message, used by the delete and leave confirmations.
     */
    private void showPleaseWait() {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    /**
     * The spinner hides only when the count reaches exactly 0. Calls after that push the count
     * negative and hide nothing. pd must already be set by showLoadingMessage.
     */
    private void hideLoadingMessage() {
        remainingCallsToProcess--;
        if (remainingCallsToProcess == 0) {
            pd.hide();
        }
    }

    /**
     * Called only after a successful details fetch that returned a pool; its response makes the
     * second countdown.
     */
    private void loadWagers() {
        String access_token = Utility.getPrefs(context, Constants.kAccessToken);
        Map<String, String> params = new HashMap<>();
        params.put("context", "pool");
        params.put("context_id", pool.getId() + "");
        // Requests wagers for this pool in every listed state, pipe-separated, newest first by the
        // DESC sort.
        params.put("status", "upcoming|in-progress|scheduled|suspended|delay-rain|delay-other|complete|postponed");
        params.put("sort", "DESC");

        RestClient myRestClient = new RestClient("");
        myRestClient.getApiService().loadWagers(access_token, params, new Callback<WagersResponse>() {
            @Override
            public void success(WagersResponse wagersResponse, Response response) {
                // The countdown comes before the response is read, so it still happens if anything
                // after it throws.
                hideLoadingMessage();
                ArrayList<Wager> wagers =  wagersResponse.getWagers();

                //Keep only the wagers that belong to this pool
                ArrayList<Wager> currentWagers = new ArrayList<>();
                Iterator<Wager> iterator= wagers.iterator();
                while(iterator.hasNext()){
                    Wager w = iterator.next();
                    // Wagers with no pool, or with another pool's id, are dropped. For example,
                    // pool ids 7, 7, none and 9 in pool 7 keep two wagers.
                    if (w.getPool() != null && w.getPool().getId() == pool.getId()) {
                        currentWagers.add(w);
                    }
                }

                // With nothing left, the list is hidden and the empty view is shown; wagers_all is
                // left unchanged.
                if (currentWagers.size() == 0) {
                    llNoWagersView.setVisibility(View.VISIBLE);
                    lvWagers.setVisibility(View.GONE);
                } else {
                    wagers_all = currentWagers;
                    llNoWagersView.setVisibility(View.GONE);
                    lvWagers.setVisibility(View.VISIBLE);
                    WagersAdapter adapter = new WagersAdapter(context, currentWagers, false);
                    lvWagers.setAdapter(adapter);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoadingMessage();
                // A 401 clears the task and starts login, while any other error shows the server's
                // message as a toast.
                if ((error.getResponse() != null) && (error.getResponse().getStatus() == 401)) { //401 is for unauthorized access
                    Intent i = new Intent(PoolDetailsActivity.this, LoginOrRegisterActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The id is sent as a string. This must run after showLoadingMessage, because its callbacks
     * call hideLoadingMessage, which uses pd.
     */
    void getPoolDetails(int poolId){
        String accessToken = Utility.getPrefs(context, Constants.kAccessToken);

        RestClient myRestClient = new RestClient("");
        myRestClient.getApiService().getPoolDetails(accessToken, "" + poolId, new Callback<PoolDetailsResponse>() {
            @Override
            public void success(PoolDetailsResponse poolDetailsResponse, Response response) {
                hideLoadingMessage();
                // From here on the field holds the server copy. If the response has no pool,
                // nothing is displayed and the wager list is not requested, so its count goes too.
                pool = poolDetailsResponse.getPool();
                app.setPool(pool);
                if (pool != null) {
                    // The leaderboard is built first, which sorts the list and attaches the footer
                    // before its adapter. The header comes next, and the wager request is started
                    // last.
                    calculateLeaderBoard();
                    displayPool();
                    loadWagers();
                } else {
                    hideLoadingMessage();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoadingMessage();
                // The wager request never starts, so its count goes too.
                hideLoadingMessage();
                if ((error.getResponse() != null) && (error.getResponse().getStatus() == 401)) { //401 is for unauthorized access
                    Intent i = new Intent(PoolDetailsActivity.this, LoginOrRegisterActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                else {
                    // Two toasts are queued: a fixed one, then the server's message.
                    Toast.makeText(context, "Error Here", Toast.LENGTH_LONG).show();
                    Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The title is set outside the try. Everything about the current user sits inside it, so a
     * missing member record, user, points or an empty name logs "Invalid User" and leaves the
     * remaining fields as they were; fields already set keep their new values.
     */
    private void displayPool() {
        tvPoolTitle.setText(pool.getPoolType().getTitle());

        //Get current user first
        try {
        User me = pool.getMe();
        User currentUser = me.getUser();

        tvScoreCount.setText(""+Utility.getFormattedNumber(me.getPoints().getBalance()));
        // In play is balance minus available: a balance of 1500 with 1200 available shows 300.
        tvInPlayCount.setText(""+Utility.getFormattedNumber(me.getPoints().getBalance()-me.getPoints().getAvailable()));
        // Shows place over leaderboard size, for example place 3 in a 12-user leaderboard.
        tvPlaceValue.setText(Utility.shortStringForInt(me.getPlace()) + "/" + Utility.shortStringForInt(pool.getLeaderboard().size()));
        tvWinLossValue.setText(pool.getMe().getWins() + " - " + pool.getMe().getLoss());

        // Initials are the first character of the first name and of the last name. An empty name
        // throws here, and the catch below handles it.
        tvInitials.setText(currentUser.getFirstName().substring(0, 1) + currentUser.getLastName().substring(0, 1));
        if (currentUser.getPicture() != null && currentUser.getPicture().length() > 0) {
            Picasso.with(context).load("" + currentUser.getPicture()).into(ivUserProfilePicture);
        } else {
            tvInitials.setText(currentUser.getFirstName().substring(0, 1) + currentUser.getLastName().substring(0, 1));
        }
        } catch (Exception e) {
            Log.d("Error", "Invalid User");
        }
    }

    /**
     * Publishes the sorted list through the static Constants.users_leader_board, then builds a
     * footer whose tap opens LeaderBoardActivity for this pool.
     */
    private void addLeaderBoardFooter(ArrayList<User> users) {
        Constants.users_leader_board = users;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.list_item_leaderboard_user_footer, null, false);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PoolDetailsActivity.this, LeaderBoardActivity.class);
                intent.putExtra("con_pool_type", "pool");
                intent.putExtra("con_pool_id", String.valueOf(pool.getId()));
                startActivity(intent);
            }
        });

        ImageView ivUserProfilePicture_center = (ImageView) footer.findViewById(R.id.ivUserProfilePicture_center);
        TextView tvInitials_center = (TextView) footer.findViewById(R.id.tvInitials_center);
        ImageView ivUserProfilePicture_left = (ImageView) footer.findViewById(R.id.ivUserProfilePicture_left);
        TextView tvInitials_left = (TextView) footer.findViewById(R.id.tvInitials_left);
        ImageView ivUserProfilePicture_right = (ImageView) footer.findViewById(R.id.ivUserProfilePicture_right);
        TextView tvInitials_right = (TextView) footer.findViewById(R.id.tvInitials_right);

        // Index 0, the highest balance after sorting, goes in the center, index 1 on the left and
        // index 2 on the right. A missing first place leaves the center slot untouched.
        if (users.size() > 0) {
            User user = users.get(0);
            String userPic = user.getPicture();
            tvInitials_center.setText(user.getFirstName().substring(0, 1) + user.getLastName().substring(0, 1));

            // Without a picture URL the image is cleared instead of loaded.
            if (userPic == null || userPic.isEmpty()) {
                ivUserProfilePicture_center.setImageDrawable(null);
            } else {
                Picasso.with(context).load("" + userPic).into(ivUserProfilePicture_center);
            }
        }

        if (users.size() > 1) {
            User user = users.get(1);
            String userPic = user.getPicture();
            tvInitials_left.setText(user.getFirstName().substring(0,1) + user.getLastName().substring(0,1));

            if (userPic == null || userPic.isEmpty()) {
                ivUserProfilePicture_left.setImageDrawable(null);
            } else {
                Picasso.with(context).load("" + userPic).into(ivUserProfilePicture_left);
            }
        } else {
            // A missing second place shows a superscript "2nd" label and no image; the third slot
            // below does the same with "3rd".
            tvInitials_left.setText(Html.fromHtml("2<sup>nd</sup>"));
            ivUserProfilePicture_left.setImageDrawable(null);
        }

        if (users.size() > 2) {
            User user = users.get(2);
            String userPic = user.getPicture();
            tvInitials_right.setText(user.getFirstName().substring(0, 1) + user.getLastName().substring(0, 1));

            if (userPic == null || userPic.isEmpty()) {
                ivUserProfilePicture_right.setImageDrawable(null);
            } else {
                Picasso.with(context).load("" + userPic).into(ivUserProfilePicture_right);
            }
        } else {
            tvInitials_right.setText(Html.fromHtml("3<sup>rd</sup>"));
            ivUserProfilePicture_right.setImageDrawable(null);
        }

        // Passing false makes the footer unselectable as a list item, so only its own click
        // listener reacts to taps, and list positions map straight onto users.
        lvUserList.addFooterView(footer, null, false);
    }

    private void calculateLeaderBoard() {
        final ArrayList<User> users = pool.getLeaderboard();
        // Sorts the server's list in place, highest balance first. Balances 200, 950 and 500
        // become 950, 500 and 200, which fill the footer's center, left and right slots.
        Collections.sort(users, new UserPointsComparator());

        addLeaderBoardFooter(users);  //It has to be added before adding any adapter

        lvUserList.setAdapter(new LeaderBoardAdapter(context, users));
        lvUserList.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
                // position indexes the sorted list, the same order the adapter shows. The chosen
                // user is stored in the application and passed by id as a string with the pool
                // context.
                User selectedUser = users.get(position);
                Intent intent = new Intent(PoolDetailsActivity.this, FriendProfileActivity.class);
                intent.putExtra("user_id", "" + selectedUser.getId());
                intent.putExtra("con_pool_type", "pool");
                intent.putExtra("con_pool_id", String.valueOf(pool.getId()));
                app.setSelectedUser(selectedUser);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Returns RESULT_OK with fragment_no 2 to whichever screen started this one for a result,
        // then closes.
        if (v == btnFindAvailableGames) {
            Bundle conData = new Bundle();
            conData.putInt("fragment_no", 2);

            Intent intent = new Intent();
            intent.putExtras(conData);
            setResult(RESULT_OK, intent);
            finish();
        } else if (v == ivButtonCross) {
            // Goes through onBackPressed, so the stored join and create flags decide where the
            // user ends up.
            onBackPressed();
        }  else if (v == ivPoolInfo) {
            openContextMenu(ivPoolInfo);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        // The creator id is turned into a string and compared, ignoring case, with the stored user
        // id. A match gets the creator menu, anything else the member menu. The menu is rebuilt
        // each time it opens.
        if (("" + pool.getCreator().getId()).equalsIgnoreCase(Utility.getPrefs(getApplicationContext(), Constants.kUserId))) {
            inflater.inflate(R.menu.menu_pool_creator, menu);
            user_type = "owner";
        } else {
            inflater.inflate(R.menu.menu_pool_member, menu);
            user_type = "member";
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.action_invite_friends:
                app.setPool(pool);
                // Storing "false" for create_pool means a later back press here no longer takes
                // the create_pool branch.
                Utility.savePrefs(context, "create_pool", "false");
                Intent i = new Intent(PoolDetailsActivity.this, AddFriendsActivity.class);
                // The pool id is passed as an int extra here, unlike the string extras used for
                // the other screens.
                i.putExtra("pool_id", pool.getId());
                i.putExtra("fromScreen", "PD");
                startActivity(i);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                return true;
            case R.id.action_view_pool_info:
                app.setPool(pool);
                Intent intent = new Intent(PoolDetailsActivity.this, PoolInfoActivity.class);
                intent.putExtra("pool_id", pool.getId());
                Log.d("Poolroom_id", String.valueOf(pool.getId()));
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                return true;
            case R.id.action_delete_pool_info:
                AlertDialog.Builder builder = new AlertDialog.Builder(PoolDetailsActivity.this);
                builder.setTitle("Confirm");
                builder.setMessage("Are you sure you want to delete this group?");

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The please-wait spinner replaces pd before the request is sent.
                        showPleaseWait();
                        String accessToken = Utility.getPrefs(getApplicationContext(), Constants.kAccessToken);
                        // Falls back to the shown pool's id when the field holds no positive id.
                        if (poolId<=0) {
                            poolId = pool.getId();
                        }
                        RestClient myRestClient = new RestClient("");
                        myRestClient.getApiService().deletePool(accessToken, "" + poolId, new Callback<PoolDetailsResponse>() {
                            @Override
                            public void success(PoolDetailsResponse poolDetailsResponse, Response response) {
                                // On success the spinner is swapped for a loading one and the
                                // screen goes back through onBackPressed, so the stored flags
                                // choose the destination.
                                pd.hide();
                                showLoadingMessage();
                                onBackPressed();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A 401 sends the user to login with a cleared task, and other
                                // errors show the server's message.
                                pd.hide();
                                if ((error.getResponse() != null) && (error.getResponse().getStatus() == 401)) { //401 is for unauthorized access
                                    Intent i = new Intent(PoolDetailsActivity.this, LoginOrRegisterActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        pd.hide();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            case R.id.action_leave_pool:
                builder = new AlertDialog.Builder(PoolDetailsActivity.this);
                builder.setTitle("Confirm");
                builder.setMessage("Are you sure you want to leave this group?");

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showPleaseWait();
                        String accessToken = Utility.getPrefs(getApplicationContext(), Constants.kAccessToken);
                        // This local shadows the field; leaving uses the shown pool's id.
                        int poolId = pool.getId();

                        RestClient myRestClient = new RestClient("");
                        // Leaving handles its response the same way as deleting: success goes back
                        // through onBackPressed, a 401 goes to login, and other errors show a
                        // toast.
                        myRestClient.getApiService().leavePool(accessToken, "" + poolId, new Callback<PoolDetailsResponse>() {
                            @Override
                            public void success(PoolDetailsResponse poolDetailsResponse, Response response) {
                                pd.hide();
                                showLoadingMessage();
                                onBackPressed();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                pd.hide();
                                if ((error.getResponse() != null) && (error.getResponse().getStatus() == 401)) { //401 is for unauthorized access
                                    Intent i = new Intent(PoolDetailsActivity.this, LoginOrRegisterActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        pd.hide();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert = builder.create();
                alert.show();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Both flags are stored as strings; getPrefs gives "" for one never stored. join_pool is
        // matched exactly, create_pool by containment.
        String joinpoolstatus = Utility.getPrefs(context, "join_pool");
        String create_pool_status = Utility.getPrefs(context, "create_pool");

        // A stored "true" for join_pool is reset to "false", and the home screen opens with the
        // create_pool extra.
        if(joinpoolstatus.equals("true")) {
            Utility.savePrefs(context, "join_pool", "false");
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("create_pool", "true");
            startActivity(intent);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        } else if(create_pool_status.contains("true")){
            Utility.savePrefs(context, "join_pool", "false");
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("create_pool", "true");
            startActivity(intent);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        } else {
            // Otherwise this screen closes with the slide-down animation.
            finish();
            overridePendingTransition(R.anim.hold, R.anim.push_down_out);
        }
    }

    /**
     * Used by calculateLeaderBoard. Swapping the arguments to Double.compare sorts descending.
     * Equal balances compare as 0, and Collections.sort is stable, so ties keep the server's
     * order.
     */
    class UserPointsComparator implements Comparator<User> {
        @Override
        public int compare(User u1, User u2) {
            // Highest balance first
            return Double.compare(u2.getPoints().getBalance(), u1.getPoints().getBalance());
        }
    }
}
