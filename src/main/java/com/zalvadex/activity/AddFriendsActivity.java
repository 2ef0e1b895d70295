/*
 * Lets the user pick people to invite to the current pool and then sends all the invitations in
 * one request. The people come from three tabs: friends and search results from the app's server,
 * email addresses in the device contacts, and Facebook friends from the Graph API. Each loader
 * fills its own cached list and builds an InviteFriendsAdapter over it in lvFriends, which all
 * tabs share. Tapping a row adds or removes a Person in unifiedSelectedContacts, which feeds both
 * the horizontal strip of chosen people and the Done button's payload. The pool link can also be
 * shared by SMS, clipboard, Facebook or Twitter through intents.
 */
package com.zalvadex.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.zalvadex.adapter.InviteFriendsAdapter;
import com.zalvadex.adapter.InviteFriendsHListAdapter;
import com.zalvadex.database.entity.Person;
import com.zalvadex.database.entity.Pool;
import com.zalvadex.database.entity.User;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.EndlessScrollListener;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.ZalvadexFriendsResponse;
import com.zalvadex.webservice.entity.InviteFriendsResponse;
import com.zalvadex.webservice.entity.SearchZalvadexUserResponse;
import com.squareup.picasso.Picasso;

import info.hoang8f.android.segmented.SegmentedGroup;

import it.sephiroth.android.library.widget.HListView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * The activity is its own listener in three roles: row taps in lvFriends reach onItemClick, tab
 * changes in the segmented control reach onCheckedChanged, and the share, Done and search buttons
 * reach onClick.
 */
public class AddFriendsActivity extends ActionBarActivity implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener,
        View.OnClickListener {
    private static final String TAG = "AddFriendsActivity";
    /**
     * Each row of the email data table is one address, so a contact with two addresses gives two
     * rows and later two Person entries.
     */
    private static final String[] PROJECTION = new String[] {ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA};
    /*********** On Finger slide/fling *******************/
    private int REL_SWIPE_MIN_DISTANCE;
    private int REL_SWIPE_MAX_OFF_PATH;
    private int REL_SWIPE_THRESHOLD_VELOCITY;
    public SegmentedGroup segmentAddFriends;
    public ImageButton ibtnPoolsBack;
    /**
     * Holds the chosen people from every tab, in tap order. Membership is tested with the list's
     * contains and remove, so it rests on Person's equals.
     */
    public ArrayList<Person> unifiedSelectedContacts;
    /**
     * During a server search this same list object backs the adapter, so clearing or appending to
     * it changes what lvFriends shows after the next notify.
     */
    public ArrayList<Person> zalvadexFriends;
    /**
     * Cached device contacts. It is filled once and reused until it is found empty again.
     */
    public ArrayList<Person> phoneBookContacts;
    /**
     * Cached Facebook friends. A non-empty list skips the Graph request on later loads.
     */
    public ArrayList<Person> fbFriendsList;
    public ListView lvFriends;
    /**
     * Holds the newest progress dialog. Each show* method replaces it, and the network callbacks
     * hide whatever it holds when they run.
     */
    public ProgressDialog pd;
    ProgressBar progressBarFooter;
    /**
     * Empty when no "fromScreen" extra came in. In that case Back and Done open
     * PoolDetailsActivity instead of finishing this screen.
     */
    String fromScreen;
    View footer;
    /**
     * imagePath and shareTo are read by DownloadFilesTask.onPostExecute. A shareTo of "fb" picks
     * Facebook, and any other value takes the Twitter branch.
     */
    protected String imagePath;
    protected String shareTo;
    private HListView lvSelectedContacts;
    private Context context;
    private Pool pool;
    private ZalvadexApp app;
    private User currentUser;

    private RelativeLayout llInviteFriends;

    private RelativeLayout rlActionBarAddFriends;

    private GothamHTFCondensedBoldTextView tvMessage;
    private GothamHTFCondensedBoldButton ibAddFriendsDone, gtbAddPoolInvite;
    private RelativeLayout rlContainer;
    private ImageView ivShareOnMsg, ivShareOnMedia, PoolImageForSharing;
    private GothamHTFCondensedBoldTextView tvMessageHeader;
    private LinearLayout bottomLinkLayout;
    private TypedFile typedImage;
    private EditText etSearchContact;
    private ImageButton btnSearchContacts;
    private int poolTypeId;
    private boolean isZalvadexContact;
    private boolean isPhoneContact;
    private boolean isFacebookContact;
    private InviteFriendsAdapter adapter;
    private String shareLinkString;
    private TextView tvShareLink;
    private int firstItem=0;
    /*----added for zalvadex contact pagination------*/
    private String cNextPageOffset = "";
    /**
     * The query that the loaded pages belong to, so later pages repeat it even after the field
     * text changes.
     */
    private String cSearchText = "";
    /**
     * True while a further-page request is in flight. It is cleared by both success and failure.
     */
    private boolean cIsLoadingMore = false;
    /**
     * True once the adapter for the current search has been built, so later pages only notify it.
     */
    private boolean cFirstLoad = false;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        context = this;
        // The pool and user come from the application object. The pool is used without a null
        // check below (landing page, pool type, image), so it must be set before this screen
        // opens.
        app = ((ZalvadexApp) getApplication());
        pool = app.getPool();
        currentUser = app.getCurrentUser();
        unifiedSelectedContacts = new ArrayList<>();
        zalvadexFriends = new ArrayList<>();
        phoneBookContacts = new ArrayList<>();
        fbFriendsList = new ArrayList<>();
        isZalvadexContact = false;
        isPhoneContact = false;
        isFacebookContact = false;
        segmentAddFriends = (SegmentedGroup) findViewById(R.id.segmentAddFriends);
        segmentAddFriends.setTintColor(getResources().getColor(R.color.segment_text_color));
        segmentAddFriends.setOnCheckedChangeListener(this);
        llInviteFriends = (RelativeLayout) findViewById(R.id.llInviteFriends);
        rlActionBarAddFriends = (RelativeLayout) findViewById(R.id.rlActionBarAddFriends);
        tvMessage = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvMessage);
        tvMessageHeader = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvMessageHeader);
        String helvetica = "fonts/HelveticaNeue-Regular.ttf";
        // The Helvetica face from assets is applied only to the header text. The other text views
        // use their own custom classes.
        Typeface tf = Typeface.createFromAsset(getAssets(), helvetica);
        tvMessageHeader.setTypeface(tf);
        rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
        lvFriends = (ListView) findViewById(R.id.lvFriends);
        /* Getting previous activity name with intent */
        fromScreen = "";
        Intent intent = getIntent();
        // A null or missing extra ends up as "", so the later fromScreen.length() checks never see
        // null.
        try {
            fromScreen = intent.getStringExtra("fromScreen");
        } catch (Exception ign) {
            fromScreen = "";
            ign.printStackTrace();
        }
        if (fromScreen == null || fromScreen.isEmpty()) fromScreen = "";
        lvFriends.setOnItemClickListener(this);
        lvSelectedContacts = (HListView) findViewById(R.id.lvSelectedContacts);
        gtbAddPoolInvite = (GothamHTFCondensedBoldButton) findViewById(R.id.gtbAddPoolInvite);
        gtbAddPoolInvite.setOnClickListener(this);
        ibAddFriendsDone = (GothamHTFCondensedBoldButton) findViewById(R.id.ibAddFriendsDone);
        ibAddFriendsDone.setOnClickListener(this);
        // Done is visible from the start. With nothing selected, pressing it only leaves the
        // screen.
        ibAddFriendsDone.setVisibility(View.VISIBLE);
        tvShareLink = (TextView) findViewById(R.id.tvShareLink);
        ivShareOnMsg = (ImageView) findViewById(R.id.ivShareOnMsg);
        ivShareOnMedia = (ImageView) findViewById(R.id.ivShareOnMedia);
        PoolImageForSharing = (ImageView) findViewById(R.id.PoolImageForSharing);
        tvShareLink.setOnClickListener(this);
        ivShareOnMsg.setOnClickListener(this);
        ivShareOnMedia.setOnClickListener(this);
        // The landing page URL shown here is what the copy, SMS and social share actions read back
        // through tvShareLink.getText().
        tvShareLink.setText(pool.getLanding_page());
        // Builds the text sent by SMS. With a pool type titled "Title", it reads "Join my  Title
        // pool on Zalvadex :  " followed by the link. The double spaces come from the literals
        // plus the format's separators.
        shareLinkString = String.format("%s %s %s %s", "Join my ", pool.getPoolType().getTitle(), "pool on Zalvadex"+
                " : ", tvShareLink.getText().toString());
        bottomLinkLayout = (LinearLayout) findViewById(R.id.bottom_link_layout);
        ibtnPoolsBack = (ImageButton) findViewById(R.id.ibtnPoolsBack);
        // The back arrow uses the same rule as Done. Without fromScreen it starts
        // PoolDetailsActivity for this pool and this activity stays on the stack. Otherwise it
        // finishes with the push-up animation.
        ibtnPoolsBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromScreen.length() == 0) {
                    Intent i = new Intent(AddFriendsActivity.this, PoolDetailsActivity.class);
                    i.putExtra("pool_id", pool.getId());
                    startActivity(i);
                } else {
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }
            }
        });
        fragmentManager = getFragmentManager();
        etSearchContact = (EditText) findViewById(R.id.etSearchContact);
        // Only afterTextChanged does any work. The other two callbacks are required by
        // TextWatcher.
        etSearchContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the search field drops the search state and shows the user's own
                // Zalvadex friends again.
                if (s.toString().length() == 0) {
                    resetPagination();
                    loadZalvadexContacts();
                }
            }
        });
        // The keyboard's search action runs a server search only on the rbZalvadex tab. On the
        // other tabs it just hides the keyboard, and their lists pick up the field text as a
        // filter the next time they are loaded.
        etSearchContact.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    switch (segmentAddFriends.getCheckedRadioButtonId()) {
                        case R.id.rbZalvadex:
                            // A new search starts clean only when an earlier query exists and
                            // differs from the trimmed field text. Otherwise the list is emptied
                            // and the same search starts again from its first page.
                            if(cSearchText.length()>0 && !cSearchText.equals(etSearchContact.getText().toString().trim())){
                                resetPagination();
                            }else{
                                zalvadexFriends.clear();
                                cNextPageOffset = "";
                            }
                            searchZalvadexUser();
                            break;
                    }
                    // The search action is reported as handled on every tab. Other editor actions
                    // return false and keep their default handling.
                    handled = true;
                }
                return handled;
            }
        });

        btnSearchContacts = (ImageButton) findViewById(R.id.btnSearchContacts);
        btnSearchContacts.setOnClickListener(this);
        // The first load shows the "Please wait..." dialog and fills the list with the user's
        // friends from the server.
        loadZalvadexContacts();
        // The loaded image is read back by getLocalBitmapUri for Twitter sharing. Until it is
        // present as a BitmapDrawable, that share goes without an image.
        Picasso.with(context).load(pool.getImage()).into(PoolImageForSharing);

        // The footer holds a spinner that is visible only while a further search page is loading.
        // It starts hidden.
        footer = (LayoutInflater.from(this)).inflate(R.layout.loadmore, null);
        progressBarFooter = (ProgressBar) footer.findViewById(R.id.pbFooterLoading);
        lvFriends.addFooterView(footer);
        hideFooterProgressBar();
    }

    /**
     * Puts the Zalvadex search back to its start: no query, no next page, and no adapter built
     * yet. The scroll listener is removed so loading more cannot fire for a query that is gone.
     */
    private void resetPagination(){
        zalvadexFriends.clear();
        cSearchText = "";
        cNextPageOffset = "";
        cFirstLoad = false;
        cIsLoadingMore = false;
        lvFriends.setOnScrollListener(null);
    }

    /**
     * Uses the search field's window token, so the keyboard is dismissed for this window whichever
     * view holds focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearchContact.getWindowToken(), 0);
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The Zalvadex tab reloads from the server whenever it already has friends. The phone and
        // Facebook tabs rebuild their list only from a non-empty cache. Otherwise they show the
        // invite panel until the search button loads them.
        switch (checkedId) {
            case R.id.rbZalvadex:
                tvMessage.setText(getString(R.string.invite_zalvadex_contacts_message));
                btnSearchContacts.setBackgroundResource(R.drawable.search_zalvadex);
                etSearchContact.setHint("Search Zalvadex");
                // Both branches make the invite panel visible. In the non-empty branch
                // loadZalvadexContacts hides it again once friends arrive.
                if (zalvadexFriends.size() == 0) {
                    llInviteFriends.setVisibility(View.VISIBLE);
                } else {
                    llInviteFriends.setVisibility(View.VISIBLE);
                    loadZalvadexContacts();
                }
                break;
            case R.id.rbContacts:
                tvMessage.setText(getString(R.string.invite_contacts_message));
                btnSearchContacts.setBackgroundResource(R.drawable.find_contacts_button);
                etSearchContact.setHint("Search Contacts");
                if (phoneBookContacts.size() == 0) {
                    llInviteFriends.setVisibility(View.VISIBLE);
                } else {
                    // Switching to a tab with a cached list rebuilds the adapter from the cache
                    // without a new query.
                    etSearchContact.setVisibility(View.VISIBLE);
                    llInviteFriends.setVisibility(View.GONE);
                    loadPhoneBookContacts();
                }
                break;
            case R.id.rbFacebook:
                tvMessage.setText(getString(R.string.invite_facebook_contacts_message));
                btnSearchContacts.setBackgroundResource(R.drawable.find_facebook_friends);
                etSearchContact.setHint("Search Facebook");
                if (fbFriendsList.size() == 0) {
                    llInviteFriends.setVisibility(View.VISIBLE);
                } else
                {
                    etSearchContact.setVisibility(View.VISIBLE);
                    llInviteFriends.setVisibility(View.GONE);
                    loadFacebookFriends();
                }
                break;
        }
    }

    /**
     * Runs one page of a server user search and appends the results to zalvadexFriends. The first
     * page builds the adapter and each page re-arms endless scrolling until no next offset is
     * returned.
     */
    private void searchZalvadexUser(){
        String accessToken = Utility.getPrefs(getApplicationContext(), Constants.kAccessToken);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Before the adapter for a search exists, entries left from another load are dropped so
        // the first page is not appended to them.
        if(!cFirstLoad){
            zalvadexFriends.clear();
        }
        // A non-empty cNextPageOffset means this call fetches a further page of the same search. It
        // reuses the query stored in cSearchText, not the current field text, so every page
        // matches the first one. Otherwise this is a new search: it shows the dialog and takes the
        // query from the field.
        if (cNextPageOffset != null && cNextPageOffset.length() > 0) {
            params.put("query",cSearchText);
            params.put("offset",cNextPageOffset);
        } else {
            showSearchingMessage();
            cSearchText = etSearchContact.getText().toString().trim();
            params.put("query",cSearchText);
        }
        // No request is sent for a blank query, and its dialog is hidden again.
        if(!cSearchText.isEmpty()) {
            new RestClient("").getApiService().searchZalvadexUser(accessToken, params, new Callback<SearchZalvadexUserResponse>() {
                @Override
                public void success(SearchZalvadexUserResponse searchZalvadexUserResponse, Response response) {
                    if(pd != null){
                        pd.hide();
                    }
                    hideFooterProgressBar();
                    // Results are appended to the same list object the adapter holds, which is why
                    // a notify is enough on later pages.
                    zalvadexFriends.addAll(searchZalvadexUserResponse.getUsers());
                    String next_page = "";
                    // The offset is the text after the last '=' of the next_page URL. For example,
                    // "...search?query=ann&offset=40" gives "40". If pagination or next_page is
                    // missing, the exception is swallowed and the offset stays "", which stops
                    // paging. A value with no '=' is kept whole, since lastIndexOf returns -1.
                    try {
                        next_page = searchZalvadexUserResponse.getPagination().getNext_page();
                        next_page = next_page.substring(next_page.lastIndexOf('=')+1);
                    } catch (Exception e) {
                    }
                    cNextPageOffset = next_page;
                    cIsLoadingMore = false;
                    // Drops the signed-in user from the results, so the user cannot select
                    // themselves.
                    for (int i = 0; i < zalvadexFriends.size(); i++) {
                        if (zalvadexFriends.get(i).getId() == currentUser.getId()) {
                            zalvadexFriends.remove(i);
                        }
                    }
                    if (zalvadexFriends.size() != 0) {
                        lvFriends.setVisibility(View.VISIBLE);
                        // The first page builds the adapter over zalvadexFriends. Later pages add
                        // to the same list, so only a notify is needed and the scroll position is
                        // kept.
                        if (!cFirstLoad) {
                            adapter = new InviteFriendsAdapter(AddFriendsActivity.this, zalvadexFriends);
                            lvFriends.setAdapter(adapter);
                            cFirstLoad = true;
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // The listener is replaced after every page. The guard below lets only one
                        // page request run at a time. cIsLoadingMore is set before the call and
                        // cleared in success, and paging stops once cNextPageOffset is empty.
                        lvFriends.setOnScrollListener(new EndlessScrollListener() {
                            @Override
                            public void onLoadMore() {
                                // Both checks are needed: the flag stops a second request while
                                // one is pending, and an empty offset means the last page has
                                // already arrived.
                                if (!cIsLoadingMore && cNextPageOffset!=null &&cNextPageOffset.length()>0) {
                                    cIsLoadingMore = true;
                                    searchZalvadexUser();
                                    // searchZalvadexUser only queues the request, so the footer
                                    // shown here is hidden later by that request's callback.
                                    showFooterProgressBar();
                                }
                            }
                        });
                        llInviteFriends.setVisibility(View.GONE);
                        etSearchContact.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context, "No Result Found", Toast.LENGTH_LONG).show();
                        llInviteFriends.setVisibility(View.VISIBLE);
                        lvFriends.setVisibility(View.GONE);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if(pd != null){
                        pd.hide();
                    }
                    hideFooterProgressBar();
                    cIsLoadingMore = false;
                    // A 401 means the stored access token is no longer accepted. NEW_TASK with
                    // CLEAR_TASK starts login in a fresh task, so Back cannot return to this
                    // screen.
                    if (error.getResponse()!=null && error.getResponse().getStatus() == 401) {
                        Intent i = new Intent(AddFriendsActivity.this, LoginOrRegisterActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else {
                        // Any other failure shows the message that Utility.getZalvadexError builds
                        // from the error.
                        Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            pd.hide();
        }

    }

    /**
     * Fetches the user's own friend list in a single unpaged request. The response's list replaces
     * zalvadexFriends, so any later search appends to that new list.
     */
    private void loadZalvadexContacts() {
        showPleaseWait();
        llInviteFriends.setVisibility(View.VISIBLE);
        String accessToken = Utility.getPrefs(getApplicationContext(), Constants.kAccessToken);
        new RestClient("").getApiService().getFriends(accessToken, new Callback<ZalvadexFriendsResponse>() {
            @Override
            public void success(ZalvadexFriendsResponse zalvadexFriendsResponse, Response response) {
                pd.hide();
                // Only the reference is replaced. An adapter built earlier still holds the
                // previous list until setAdapter below.
                zalvadexFriends = zalvadexFriendsResponse.getUsers();
                for (int i = 0; i < zalvadexFriends.size(); i++) {
                    if (zalvadexFriends.get(i).getId() == currentUser.getId()) {
                        zalvadexFriends.remove(i);
                    }
                }
                if (zalvadexFriends.size() != 0) {
                    adapter = new InviteFriendsAdapter(AddFriendsActivity.this, zalvadexFriends);
                    adapter.notifyDataSetChanged();
                    lvFriends.setAdapter(adapter);
                    lvFriends.setVisibility(View.VISIBLE);
                    // Whatever is in the search field is applied as a local filter through the
                    // adapter's Filter, not sent to the server.
                    adapter.getFilter().filter(etSearchContact.getText().toString());
                    llInviteFriends.setVisibility(View.GONE);
                    etSearchContact.setVisibility(View.VISIBLE);
                } else {
                    // With no friends left after the self-removal, the invite panel stays up and
                    // the list is hidden.
                    llInviteFriends.setVisibility(View.VISIBLE);
                    lvFriends.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                pd.hide();
                if (error.getResponse()!=null && error.getResponse().getStatus() == 401) {
                    Intent i = new Intent(AddFriendsActivity.this, LoginOrRegisterActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reads email addresses from the device contacts once and caches them. Each address becomes a
     * Person with the display name as first name and an empty last name. The provider query needs
     * the contacts read permission.
     */
    private void loadPhoneBookContacts() {

        if (phoneBookContacts.size() == 0) {
            llInviteFriends.setVisibility(View.VISIBLE);
            ArrayList<Person> contacts = new ArrayList<>();
            final ContentResolver cr = this.getContentResolver();
            // No selection, arguments or sort order are given, so every email row is returned in
            // the provider's order.
            Cursor cursor = cr.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    PROJECTION,
                    null,
                    null,
                    null
            );
            if (cursor != null) {
                 try {
                    final int _IDIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID);
                    final int contactIdIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
                    final int nameIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    final int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                    while (cursor.moveToNext()) {
                        final long id = cursor.getLong(contactIdIdx);
                        final String name = cursor.getString(nameIdx);
                        final String email = cursor.getString(emailIdx);
                        // Rows with an empty address are skipped.
                        if (!email.isEmpty()){
                            Person p = new Person();
                            p.setFirstName(""+name);
                            p.setLastName("");
                            p.setEmail(email);
                            // Rows whose display name itself passes Utility.isEmailValid are left
                            // out.
                            if (!Utility.isEmailValid(name)) {
                                contacts.add(p);
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            // The cache is assigned only after reading finishes. An empty result leaves it empty,
            // so the next call queries again.
            phoneBookContacts = contacts;
        }
        // Cached or fresh, a new adapter is built each time, filtered by the current field text,
        // and the invite panel is hidden.
        adapter = new InviteFriendsAdapter(AddFriendsActivity.this, phoneBookContacts);
        adapter.notifyDataSetChanged();
        lvFriends.setAdapter(adapter);
        adapter.getFilter().filter(etSearchContact.getText().toString());
        llInviteFriends.setVisibility(View.GONE);
        etSearchContact.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the user's friends through a Graph API request with the current access token, maps
     * each one to a Person carrying its Facebook ID and picture URL, and caches the list. The
     * callback fills the list later, so this method returns before the list is shown.
     */
    private void loadFacebookFriends() {
        if (fbFriendsList.size() == 0) {
            llInviteFriends.setVisibility(View.VISIBLE);
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
            GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray jsonArray, GraphResponse response) {

                    ArrayList<Person> contacts = new ArrayList<Person>();
                    if (jsonArray != null) {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            try {
                                // A friend missing any of the keys read here throws JSONException.
                                // Only that friend is skipped, and the loop goes on with the rest.
                                JSONObject friend = (JSONObject) jsonArray.get(index);
                                Person p = new Person();
                                p.setFirstName(""+friend.get("first_name").toString());
                                p.setLastName(""+friend.get("last_name").toString());
                                p.setFacebookID(friend.get("id").toString());
                                if (!friend.getJSONObject("picture").toString().isEmpty()) {
                                    JSONObject data = friend.getJSONObject("picture").getJSONObject("data");
                                    p.setThumbnailURL("" + data.getString("url"));
                                }
                                contacts.add(p);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // An empty Person is appended after the friends whenever the array is
                        // non-null. The size check below is therefore passed even when the array
                        // holds no friends.
                        contacts.add(new Person());
                    }
                    // A null array gives an empty list. The invite panel then stays visible, and
                    // the next call sends the request again.
                    fbFriendsList = contacts;
                    if (fbFriendsList.size() != 0) {
                        adapter = new InviteFriendsAdapter(AddFriendsActivity.this, contacts);
                        adapter.notifyDataSetChanged();
                        lvFriends.setAdapter(adapter);
                        adapter.getFilter().filter(etSearchContact.getText().toString());
                        llInviteFriends.setVisibility(View.GONE);
                        etSearchContact.setVisibility(View.VISIBLE);
                    } else
                        llInviteFriends.setVisibility(View.VISIBLE);
                }
            });
            Bundle parameters = new Bundle();
            // Asks the Graph API for these fields. The parser reads first_name, last_name and
            // picture together with id.
            parameters.putString("fields", "first_name,last_name,picture,hometown");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            adapter = new InviteFriendsAdapter(AddFriendsActivity.this, fbFriendsList);
            adapter.notifyDataSetChanged();
            lvFriends.setAdapter(adapter);
            adapter.getFilter().filter(etSearchContact.getText().toString());
            llInviteFriends.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the horizontal strip of chosen people and slides rlContainer down so the strip sits
     * between the action bar and the list. The heights come from the last layout pass. For
     * example, with a 120 px strip and a 96 px action bar, the container animates to y = 216 and
     * the list's bottom padding becomes 120 + 165 = 285.
     */
    public void updateSelectedContactList() {
        int height = lvSelectedContacts.getMeasuredHeight();
        int actionBarHeight = rlActionBarAddFriends.getMeasuredHeight();
        ObjectAnimator anim;
        // With nothing selected, the header text returns and the container slides back to just
        // under the action bar.
        if (unifiedSelectedContacts.size() == 0) {
            ibAddFriendsDone.setVisibility(View.VISIBLE);
            tvMessageHeader.setVisibility(View.VISIBLE);
            anim = ObjectAnimator.ofFloat(rlContainer, "y", actionBarHeight);
            anim.start();
            lvFriends.setPadding(0, 0, 0, 165);
        } else {
            tvMessageHeader.setVisibility(View.GONE);
            ibAddFriendsDone.setVisibility(View.VISIBLE);
            anim = ObjectAnimator.ofFloat(rlContainer, "y", (height + actionBarHeight));
            anim.start();
            lvFriends.setPadding(0, 0, 0, height + 165);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // These convert dp to pixels against the 160 dpi baseline, adding 0.5 before truncating to
        // round. At densityDpi 480 this gives a minimum distance of 360 px, a maximum off-path of
        // 750 px and a threshold velocity of 600 px/s.
        REL_SWIPE_MIN_DISTANCE = (int) (120.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int) (250 * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int) (200 * dm.densityDpi / 160.0f + 0.5);

        // A new adapter is built on every change, so the strip always matches
        // unifiedSelectedContacts.
        InviteFriendsHListAdapter selectedContactsAdapter = new InviteFriendsHListAdapter(context, unifiedSelectedContacts);
        selectedContactsAdapter.notifyDataSetChanged();
        lvSelectedContacts.setAdapter(selectedContactsAdapter);
        // Scrolls to the last entry, which is the most recently added person.
        lvSelectedContacts.smoothScrollToPosition(unifiedSelectedContacts.size() - 1);

        final GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
        // Any exception thrown while reading a gesture is printed and treated as not handled, so
        // the touch goes on to the strip's own scrolling.
        final View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                try {
                    result = gestureDetector.onTouchEvent(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        };

        lvSelectedContacts.setOnScrollListener(new it.sephiroth.android.library.widget.AbsHListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(it.sephiroth.android.library.widget.AbsHListView absHListView, int scrollState) {
                // The gesture listener is attached only while the strip is idle. A fling made
                // to scroll the strip is then not read as a remove gesture.
                if (scrollState == SCROLL_STATE_IDLE)
                    lvSelectedContacts.setOnTouchListener(gestureListener);
                else
                    lvSelectedContacts.setOnTouchListener(null);
            }

            @Override
            public void onScroll(it.sephiroth.android.library.widget.AbsHListView absHListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void onLTRFling() {
    }

    private void onRTLFling() {
    }

    private void onUPDOWNFling() {
    }
    /**
     * Uses form encoding, so spaces become '+'. UTF-8 must be supported by every Java platform, so
     * the catch exists only because encode declares a checked exception.
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    /**
     * Shares the pool link on Facebook ("fb") or Twitter ("twitter"). An installed app that takes
     * a text ACTION_SEND is used when found. Otherwise the browser opens the service's web share
     * URL. Any other site value finds no match and skips both fallbacks, so the plain ACTION_SEND
     * intent is started.
     */
    private void shareTextUrl(String site) {
        Intent intent = null;
        String subject=String.format("%s %s %s","Join my", pool.getPoolType().getTitle(), "pool on #Zalvadex:");
        String shareUrl=tvShareLink.getText().toString();
        String url;
        if ( site.equals("fb") ) {
            // Both parts are URL-encoded, so for example '#' in the subject becomes %23 and ':'
            // becomes %3A.
            url = String.format("https://facebook.com/sharer/sharer.php?t=%s&u=%s",urlEncode(subject),urlEncode(shareUrl));
        } else {
            url = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",urlEncode(subject),urlEncode(shareUrl));
        }
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, subject);
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        boolean facebookAppFound = false;
        boolean twitterFound = false;
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
        // The first matching handler wins and the loop breaks. Facebook matches on either package
        // substring, and Twitter on a lowercase package prefix.
        for (ResolveInfo info : matches) {
            if ( site.equals("fb") && ( info.activityInfo.packageName.contains("com.facebook.katana") || info.activityInfo.packageName.contains("com.facebook.android") ) ) {
                intent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            } else if (site.equals("twitter") && info.activityInfo.packageName.toLowerCase().startsWith("com.twitter.android")) {
                intent.setPackage(info.activityInfo.packageName);
                twitterFound = true;
                String finalShareContent=String.format("%s %s",subject,shareUrl);
                intent.putExtra(Intent.EXTRA_TEXT, finalShareContent);
                final Uri bmpUri = getLocalBitmapUri(PoolImageForSharing);
                if (bmpUri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    intent.setType("image/*");

                }
                break;
            }
        }
        // Without a matching app, the intent is replaced, so the extras set above are dropped and
        // only the web URL is opened.
        if ( !facebookAppFound && site.equals("fb") ) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if ( !twitterFound && site.equals("twitter") ) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        startActivity(intent);
    }

    /**
     * Asks the package manager for the package. NameNotFoundException means it is not installed.
     */
    public boolean isPackageExisted(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Shares a fixed file, myImage.png at the external storage root, through a chooser. The file
     * is not checked for existence before its URI is handed over.
     */
    private void shareImage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        String imagePath = Environment.getExternalStorageDirectory() + "/myImage.png";
        File imageFileToShare = new File(imagePath);
        Uri uri = Uri.fromFile(imageFileToShare);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Share Image!"));
    }

    /**
     * Writes the ImageView's bitmap as a PNG named with the current time into the public Downloads
     * folder and returns its file URI. It returns null when the drawable is not a BitmapDrawable
     * or when writing throws. The 90 quality value has no effect, since PNG is lossless. Each call
     * creates a new file.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        Uri bmpUri = null;
        try {
            File file =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Dispatches on which view was clicked. The first three checks are separate if statements, and
     * the last two form an if/else-if chain.
     */
    @Override
    public void onClick(View v) {
        if (v == ivShareOnMsg) {
            /**
             * Code to Share text on message.
             */
            Intent intentShareMsg = new Intent(Intent.ACTION_VIEW);
            intentShareMsg.putExtra("sms_body", shareLinkString);
            intentShareMsg.setType("vnd.android-dir/mms-sms");
            startActivity(intentShareMsg);
        }

        if (v == ivShareOnMedia) {
            // Shows a small dialog with Facebook and Twitter buttons. Each button closes the
            // dialog before starting its share.
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.custom_share_media);
            dialog.setTitle("Share Link");
            Button fb = (Button) dialog.findViewById(R.id.btnFB);
            Button twitter = (Button) dialog.findViewById(R.id.btn_twitter);
            fb.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    shareTextUrl("fb");
                }
            });

            twitter.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    shareTextUrl("twitter");
                }
            });
            dialog.show();
        }
        if(v==tvShareLink) { //copyLink Button Clicked
            try {
                String shareLinkStr = tvShareLink.getText().toString();
                // Below Honeycomb only the older text ClipboardManager exists. Newer versions
                // store a ClipData labelled with the app name. Any failure is ignored, and the
                // toast still reports the copy.
                int sdk = Build.VERSION.SDK_INT;
                if (sdk < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                    clipboard.setText(shareLinkStr);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText(context.getResources().getString(R.string.zalvadex), shareLinkStr);
                    clipboard.setPrimaryClip(clip);

                }
            } catch (Exception ign) {

            }
            Toast.makeText(getApplicationContext(), "Link Copied to Clipboard", 3000).show();

        }

        if (v == ibAddFriendsDone) {
            // Sends one invite request for every selected person, then leaves the screen on
            // success.
            if (unifiedSelectedContacts.size() > 0) {
                showLoadingMessage();
                ArrayList<HashMap<String, String>> invitees = new ArrayList<>();
                // The order of these checks decides how a contact is invited. Any Facebook ID
                // makes it a Facebook invite, even if the Person also has a user id. Otherwise a
                // non-zero user id makes it a Zalvadex user invite. Anything else is invited by
                // email. For example, a Person with id 57 and no Facebook ID gives
                // tracking_context "user", tracking_id "57", context "Pool" and context_id set to
                // the pool's id.
                for (Person p : unifiedSelectedContacts) {
                    if(p.getFacebookID()!=null) {
                        // Each selected Person is also appended to the cached list of its kind:
                        // Facebook, server user or phone contact.
                        fbFriendsList.add(p);
                        HashMap<String, String> invite = new HashMap<>();
                        invite.put("first_name", "" + p.getFirstName());
                        invite.put("last_name", "" + p.getLastName());
                        invite.put("tracking_context", "facebook");
                        invite.put("tracking_id", "" + p.getFacebookID());
                        invite.put("context", "Pool");
                        invite.put("context_id", "" + pool.getId());
                        invitees.add(invite);

                    } else if(p.getId()!=0) {
                        zalvadexFriends.add(p);
                        HashMap<String, String> invite = new HashMap<>();
                        invite.put("tracking_context", "user");
                        invite.put("tracking_id", "" + p.getId());
                        invite.put("context", "Pool");
                        invite.put("context_id", "" + pool.getId());
                        invitees.add(invite);
                    } else {
                        phoneBookContacts.add(p);
                        HashMap<String, String> invite = new HashMap<>();
                        invite.put("first_name", ""+p.getFirstName());
                        invite.put("last_name", ""+p.getLastName());
                        invite.put("tracking_context", "email");
                        invite.put("tracking_id", "" + p.getEmail());
                        invite.put("context", "Pool");
                        invite.put("context_id", "" + pool.getId());
                        invitees.add(invite);
                    }
                }
                if (fbFriendsList.size() > 0)
                {
                }

                // Every selected person adds exactly one invitee above, so this count equals the
                // selection size.
                if (invitees.size() > 0) {
                    String accessToken = Utility.getPrefs(getApplicationContext(), Constants.kAccessToken);
                    // The body is a single map under "invitees" holding the list of per-person
                    // maps.
                    HashMap<String, ArrayList<HashMap<String, String>>> param = new HashMap<>();
                    param.put("invitees", invitees);
                    new RestClient("").getApiService().inviteFriends(accessToken, param, new Callback<InviteFriendsResponse>() {
                        @Override
                        public void success(InviteFriendsResponse inviteFriendsResponse, Response response) {
                            // On success the screen is left the same way as with the back arrow.
                            pd.hide();
                            if (fromScreen.length() == 0) {
                                Intent i = new Intent(AddFriendsActivity.this, PoolDetailsActivity.class);
                                i.putExtra("pool_id", pool.getId());
                                startActivity(i);
                            } else {
                                finish();
                                overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            pd.hide();
                            if (error.getResponse()!=null && error.getResponse().getStatus() == 401) {
                                Intent i = new Intent(AddFriendsActivity.this, LoginOrRegisterActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            } else {
                                Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }


            } else {
                //If not adding contacts from Add Friend Screen and just done.
                if (fromScreen.length() == 0) {
                    Intent i = new Intent(AddFriendsActivity.this, PoolDetailsActivity.class);
                    i.putExtra("pool_id", pool.getId());
                    startActivity(i);
                } else {
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.hold);
                }
            }
        }
        else if (v == btnSearchContacts) {
            //Event when search button is clicked.
            switch (segmentAddFriends.getCheckedRadioButtonId()) {
                case R.id.rbContacts:
                    loadPhoneBookContacts();
                    break;
                case R.id.rbFacebook:
                    loadFacebookFriends();
                    break;
            }
        }
    }

    /**
     * Toggles the tapped person in the selection and sets the row's checkbox to match. lvFriends
     * has a footer but no header, so row positions line up with adapter positions.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();
        view.setBackgroundColor(Color.TRANSPARENT);
        if (unifiedSelectedContacts.contains(adapter.getItem(position))) {
            unifiedSelectedContacts.remove(adapter.getItem(position));
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbSelectContact);
            checkBox.setChecked(false);
        } else {
            // Before adding, the row position is stored on the Person.
            adapter.getItem(position).setPosition(position);
            unifiedSelectedContacts.add(adapter.getItem(position));
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbSelectContact);
            checkBox.setChecked(true);
        }
        // Every toggle rebuilds the strip and repositions the list container.
        updateSelectedContactList();
    }

    @Override
    public void onBackPressed() {
        // If the "create_pool" preference contains "true", the flag is reset and HomeActivity is
        // started with a create_pool extra. Otherwise the screen simply finishes with the
        // push-down animation.
        String status = Utility.getPrefs(context, "create_pool");
        if (status.contains("true")) {
            Utility.savePrefs(context, "create_pool", "false");
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("create_pool", "true");
            startActivity(intent);
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        } else {
            finish();
            overridePendingTransition(R.anim.hold, R.anim.push_down_out);
        }
    }

    /**
     * Each show* method builds a new spinner dialog, stores it in pd and shows it. Touches outside
     * the dialog do not close it.
     */
    private void showPleaseWait() {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    private void showLoadingMessage() {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Inviting...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }
    private void showSearchingMessage() {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Searching...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    private void showWaitMessage() {
        pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }



    /**
     * The footer spinner marks a further search page in flight. Both search callbacks hide it.
     */
    public void showFooterProgressBar() {
        progressBarFooter.setVisibility(View.VISIBLE);
    }
    public void hideFooterProgressBar() {
        progressBarFooter.setVisibility(View.GONE);
    }


    public enum AddPoolMembersSegment {
        SegmentZalvadex, SegmentContacts, SegmentFacebook
    }

    /**
     * Turns flings on the strip of chosen people into actions. A fast, long horizontal fling goes
     * to the LTR/RTL hooks. Any other fling within the vertical limit removes the person under the
     * fling's start point after a slide-out animation.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        public boolean onSingleTapUp(MotionEvent e) {
            int position = lvSelectedContacts.pointToPosition((int) e.getX(), (int) e.getY());
            return false;
        }

        //Gesture for Swipe Left or Right;
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            /*
             * Following code applies specific actions on left or right swipe
			 */
            if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
                return false;
            // right to left swipe
            if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                onRTLFling();
            }
            // left to right swipe
            else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                onLTRFling();
            }
            // up-to-down or down-to-up
            else {
                try {
                    // The position comes from where the fling started. If that point hits no item,
                    // pointToPosition gives -1, the child lookup returns null and startAnimation
                    // throws. The catch below then ends the gesture without removing anything.
                    final int position = lvSelectedContacts.pointToPosition((int) e1.getX(), (int) e1.getY());
                    Context context = getApplicationContext();
                    Animation anim = AnimationUtils.loadAnimation(context, R.animator.slide_out_bottom);
                    anim.setDuration(200);
                    if (unifiedSelectedContacts.size() > position) {
                        lvSelectedContacts.getChildAt(position - lvSelectedContacts.getFirstVisiblePosition()).startAnimation(anim);
                        // Removal waits for the animation's 200 ms so the slide-out plays before
                        // the strip is rebuilt. invalidateViews then redraws the main list's rows
                        // from their adapter.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                unifiedSelectedContacts.remove(position);
                                updateSelectedContactList();
                                lvFriends.invalidateViews();
                            }
                        }, anim.getDuration());
                        onUPDOWNFling();
                    }
                } catch (NullPointerException e)

                {
                    System.out.print("Caught the NullPointerException");
                }
            }
            // The fling is never reported as consumed.
            return false;
        }
    }

    /**
     * Downloads urls[0] into the "zalvadex" folder on external storage under the name urls[1]. It
     * then shares that folder's file named by imagePath through the app picked by shareTo.
     */
    private class DownloadFilesTask extends AsyncTask<String, Integer, Long> {
        @Override
        protected Long doInBackground(String... urls) {
            long totalSize = 0;
            try {
                File appDir = new File(Environment.getExternalStorageDirectory() + "/zalvadex");
                appDir.mkdirs();
                File outputFile = new File(appDir,urls[1]);
                // An existing file with that name is reused without downloading it again.
                if (!outputFile.exists()) {

                    URL url = new URL(urls[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // this will be useful so that you can show a typical 0-100% progress bar
                    int fileLength = connection.getContentLength();

                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(outputFile);

                    // Copies the stream in 1024-byte chunks until read returns -1 at the end.
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
            }
            // totalSize is never added to, so the result passed to onPostExecute is 0.
            return totalSize;
        }


        @Override
        protected void onPostExecute(Long result) {
            // Runs on the main thread after the download. It builds an image share intent for
            // Facebook when shareTo is "fb" and for Twitter otherwise. When that service's app is
            // not installed, it opens the web share URL instead. It then hides pd.
            Intent intent = null;
            String subject=String.format("%s %s %s","Join my", pool.getPoolType().getTitle(), "pool here:");
            String shareUrl=tvShareLink.getText().toString();
            String url;
            if ( shareTo.equals("fb") ) {
                url = String.format("https://facebook.com/sharer/sharer.php?t=%s&u=%s",urlEncode(subject),urlEncode(shareUrl));
            } else {
                url = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",urlEncode(subject),urlEncode(shareUrl));
            }
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, subject);
            intent.putExtra(Intent.EXTRA_TITLE, shareUrl);
            intent.setType("image/*");
            File imageFileToShare = new File(Environment.getExternalStorageDirectory() + "/zalvadex/"+imagePath);
            Uri uri = Uri.fromFile(imageFileToShare);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if ( shareTo.equals("fb") ) {
                if (isPackageExisted("com.facebook.katana")) {
                    intent.setPackage("com.facebook.katana");
                }
                else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
            } else {
                if (isPackageExisted("com.twitter.android")) {
                    intent.setPackage("com.twitter.android");
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
            } // end if
            pd.hide();
            startActivity(intent);
        } // end on Post execute
    } // end private class
}
