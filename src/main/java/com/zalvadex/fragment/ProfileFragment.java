/*
 * Shows a user's profile: a header with initials, photo and blurred backdrop, a stats row, and a
 * paged list of wagers. onViewCreated reads the arguments, then starts loadProfile, loadStats and
 * one wager loader: loadMyWagers for the own profile, loadUserWagers for anyone else. The stats
 * call and the first wager page share one loading dialog, which closes once both have answered.
 * Each wager page goes through sortWagers, which swaps between the empty state and the list. It
 * also installs a scroll listener that calls the same loader again while nextPageURL holds a
 * further page.
 */
package com.zalvadex.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;
import com.zalvadex.activity.FriendProfileActivity;
import com.zalvadex.activity.HomeActivity;
import com.zalvadex.activity.LoginOrRegisterActivity;
import com.zalvadex.activity.MyWagersDetailActivity;
import com.zalvadex.activity.R;
import com.zalvadex.adapter.ProfileWagersAdapter;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.User;
import com.zalvadex.database.entity.UserStats;
import com.zalvadex.database.entity.Wager;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.BlurBuilder;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.EndlessScrollListener;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.Friend;
import com.zalvadex.webservice.entity.MeResponse;
import com.zalvadex.webservice.entity.MeStatsResponse;
import com.zalvadex.webservice.entity.WagersResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ProfileFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = "ProfileFragment";

	private StickyListHeadersListView lvUserWagers;
	private ImageView ivUserProfilePicture;
	private ProgressDialog pd;
	private GothamHTFCondensedBoldTextView tvStreakCount, tvFriendsCount, tvWinPercentageCount, tvInitials;
	private GothamHTFCondensedBoldTextView tvWinLossTieValue;
	private View topMarginView;
	private FragmentManager manager;
	private ArrayList<Friend> friends;

	private Context context;

	private String userId;
	/**
	 * True for the signed-in user's own profile. It decides current versus selected user, the
	 * me-stats versus user-stats endpoint, and which wager list and loader are used.
	 */
	private boolean self;

	/**
	 * False on the first load, so sortWagers builds a fresh adapter. onLoadMore sets it true, so
	 * later pages only notify the existing adapter.
	 */
	private boolean isLoadingForFirstTime;
	private ZalvadexApp app;

	private RelativeLayout rlNoWagers;
	private TextView tvNoWagersMessage ;
	private View divider5;
	private GothamHTFCondensedBoldButton btnFindAvailableGames;

	/**
	 * Number of responses hideLoadingMessage waits for before hiding the dialog: the stats call
	 * plus the first wager page.
	 */
	private int remainingCallsToProcess = 2;

	private ViewGroup myViewGroup;
	/**
	 * Set to "NA" on the own profile, otherwise taken from the arguments. They are sent as context
	 * and context_id by loadUserWagers and forwarded to the wager detail screen.
	 */
	private String con_pool_type, con_pool_id;

	private View vProfileBgBlur;
	private int sdk;
	private Bitmap profileBackgroundBlur;

	private boolean isLoadingMore;

	ProgressBar progressBarFooter;

	/**
	 * Empty means no further page. When non-empty it is used as the base URL of the next request,
	 * and each successful response rewrites it.
	 */
	String nextPageURL = "";

	/**
	 * Finished wagers of the own profile, in the order the adapter shows them after sorting.
	 */
	ArrayList<Wager> wagers = new ArrayList<Wager>();
	/**
	 * Wagers of another user, filled only by loadUserWagers.
	 */
	ArrayList<Wager> wagers_user = new ArrayList<Wager>();
	/**
	 * Ids already added to wagers, so an own-profile page that repeats a wager does not add it
	 * twice.
	 */
	ArrayList<Integer> wagersIds = new ArrayList<Integer>();

	/**
	 * Created by sortWagers on the first non-empty result and kept for later pages.
	 */
	ProfileWagersAdapter adapter;
	LayoutInflater inflater;
	View footer;

	/* ========================== Fragment Overrides =============================*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		inflater = getActivity().getLayoutInflater();
		super.onCreate(savedInstanceState);
		// Without this flag the framework never calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myViewGroup = container;
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_profile, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);	
		FlurryAgent.logEvent("Profile Screen Loaded");

		// Arguments are required: without them extras is null and the next line throws.
		Bundle extras = getArguments();
		userId = extras.getString("user_id");
		self = extras.getBoolean("self");

		context = getActivity();
		app = (ZalvadexApp) getActivity().getApplication();

		topMarginView = view.findViewById(R.id.topMarginView);
		// The class is compared exactly, so only a host of exactly FriendProfileActivity gets the
		// extra top margin.
		if(getActivity().getClass() == FriendProfileActivity.class){
			topMarginView.setVisibility(View.VISIBLE);
		} else{
			topMarginView.setVisibility(View.GONE);
		}

		rlNoWagers = (RelativeLayout) view.findViewById(R.id.rlNoWagers);
		divider5 = view.findViewById(R.id.divider5);
		tvInitials = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvInitials);
		ivUserProfilePicture = (ImageView) view.findViewById(R.id.ivUserProfilePicture);
		tvStreakCount = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvStreakCount);
		tvWinLossTieValue = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvWinLossTieValue);
		tvFriendsCount = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvFriendsCount);
		tvWinPercentageCount = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvWinPercentageCount);
		tvNoWagersMessage =  (TextView) view.findViewById(R.id.tvNoWagersMessage);
		lvUserWagers = (StickyListHeadersListView) view.findViewById(R.id.lvUserWagers);
		lvUserWagers.setOnItemClickListener(this);
		
		// The footer carries the load-more spinner and is added here, before sortWagers sets any
		// adapter.
		footer = LayoutInflater.from(getActivity()).inflate(R.layout.loadmore, null);
		progressBarFooter = (ProgressBar) footer.findViewById(R.id.pbFooterLoading);
		lvUserWagers.addFooterView(footer);

		vProfileBgBlur = view.findViewById(R.id.vProfileBgBlur);
		btnFindAvailableGames = (GothamHTFCondensedBoldButton) view.findViewById(R.id.btnFindAvailableGames);
		btnFindAvailableGames.setOnClickListener(this);
				
		// The three requests run asynchronously and may answer in any order. Each callback updates
		// only its own views.
		loadProfile();
		loadStats();
		// Cleared before the first wager request, so its response creates the adapter rather than
		// notifying one that does not exist yet.
		isLoadingForFirstTime = false;
			if(self){
				// The own-profile loader does not send these values. They only travel to the
				// detail screen in onItemClick.
				con_pool_type = "NA";
				con_pool_id = "NA";
				loadMyWagers();
			}else{
				con_pool_type = extras.getString("con_pool_type");
				con_pool_id = extras.getString("con_pool_id");
				loadUserWagers(userId, con_pool_type, con_pool_id);
			}
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {

		// The own profile fills wagers and other profiles fill wagers_user. Whichever list holds
		// the position is the one it indexes. The footer sits after the items, so it does not
		// shift their positions, and its own position is in neither list.
		if(position < wagers.size()){
			Event g;
			if(wagers.get(position).getType().equalsIgnoreCase("custom")){
				g = wagers.get(position).getCustomEvent();
				// The detail screen gets the whole list and the chosen event through the
				// application object. The intent carries only the context pair.
				app.setWagers(wagers);
				app.setSelectedGame(g);

			}
			else{
				g = wagers.get(position).getEvent();
				app.setWagers(wagers);
				app.setSelectedGame(g);
			}
			// A blurred snapshot of the home screen is stored for the detail screen, only on this
			// own-profile branch.
			View blurViewActivity = getActivity().findViewById(R.id.home_activity_id);
			app.setBlurBitmapActivity(BlurBuilder.blur(blurViewActivity));

			Intent i = new Intent(getActivity(), MyWagersDetailActivity.class);

			i.putExtra("con_pool_type", con_pool_type);
			i.putExtra("con_pool_id", con_pool_id);

			startActivity(i);
			getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.hold);
		}
			else if(position < wagers_user.size()){

				Event g;
				if(wagers_user.get(position).getType().equalsIgnoreCase("custom")){
					g = wagers_user.get(position).getCustomEvent();
					app.setWagers(wagers_user);
					app.setSelectedGame(g);

				}
				else{
					g = wagers_user.get(position).getEvent();
					app.setWagers(wagers_user);
					app.setSelectedGame(g);
				}
				Intent i = new Intent(getActivity(), MyWagersDetailActivity.class);
				i.putExtra("con_pool_type", con_pool_type);
				i.putExtra("con_pool_id", con_pool_id);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.hold);
			}
	}

	/* ========================== Data =============================*/

	private void loadProfile() {
		User currentUser = self ? app.getCurrentUser() : app.getSelectedUser();
		// The user displayProfile reads, current for the own profile and selected otherwise, is
		// shown directly when held. Otherwise the own user is fetched and stored as the current
		// user first.
		if (currentUser != null) {
			displayProfile();
		} else {
			String access_token = Utility.getPrefs(context, Constants.kAccessToken);
			RestClient client = new RestClient("");
			client.getApiService().loadMe(access_token, new Callback<MeResponse>() {
				@Override
				public void success(MeResponse meResponse, Response response) {
					app.setCurrentUser(meResponse.getUsers());
					displayProfile();
				}
				@Override
				public void failure(RetrofitError error) {
					// A 401 sends the user to the login screen. The getActivity check covers a
					// response arriving after the fragment has detached. Any other error shows a
					// toast.
					if(error.getResponse()!=null && error.getResponse().getStatus()==401){
						if(getActivity()!=null){
							Intent i = new Intent(getActivity(), LoginOrRegisterActivity.class);
							// Both flags together clear the existing task, so Back cannot return
							// to signed-in screens.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);	
						}
					}else{
					Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void displayProfile() {
		User user;
		if (self) {
			user = app.getCurrentUser();

		} else {
			user = app.getSelectedUser();
		}


		// Takes the first letter of each name in upper case, e.g. first name "sam" and last name
		// "lee" give "SL". An empty name would throw StringIndexOutOfBoundsException.
		tvInitials.setText(user.getFirstName().substring(0, 1).toUpperCase() + user.getLastName().substring(0, 1).toUpperCase());

		final String picUrl = user.getPicture();


		// A null, empty or one-character URL loads nothing, leaving the initials and the plain
		// header in place.
		if (picUrl != null && picUrl.length() > 1) {
			Picasso.with(context).load(picUrl).into(ivUserProfilePicture, new com.squareup.picasso.Callback() {

				@Override
				public void onSuccess() {
					// Load the picture again to put a blurred, scaled-down copy behind the profile header
					Picasso.with(context)
					.load(picUrl)
					.into(new Target() {
						@Override
						public void onBitmapLoaded(final Bitmap bitmap,
								Picasso.LoadedFrom from) {
							// The bitmap is shrunk to a tenth before blurring, e.g. 400x300
							// becomes 40x30 after rounding. A side under 5 pixels rounds to 0.
							final float BITMAP_SCALE = 0.1f;
							// The blur radius applies to the small bitmap. When the result is
							// stretched over the header, the blur looks much wider.
							final float BLUR_RADIUS = 2f;
							int width = Math.round(bitmap.getWidth() * BITMAP_SCALE);
							int height = Math.round(bitmap.getHeight() * BITMAP_SCALE);

							Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
							// This copy has the same size and config as the input and serves as
							// the output buffer the blur writes into.
							final Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

							final RenderScript rs = RenderScript.create(context);
							// The blur runs on four 8-bit channels per pixel, one element per
							// bitmap pixel.
							final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
							final Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
							final Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
							theIntrinsic.setRadius(BLUR_RADIUS);
							theIntrinsic.setInput(tmpIn);
							theIntrinsic.forEach(tmpOut);
							// forEach writes only into the allocation, so the result must be
							// copied back into outputBitmap before it is used.
							tmpOut.copyTo(outputBitmap);

							sdk = Build.VERSION.SDK_INT;
							// getResources needs an attached fragment, and this image callback can
							// arrive after the user has left.
							if(isAdded()){
								// setBackground exists only from Jelly Bean on. Older versions
								// take the deprecated setBackgroundDrawable.
								if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
									vProfileBgBlur.setBackgroundDrawable(new BitmapDrawable(getResources(), outputBitmap));
								} else {
									vProfileBgBlur.setBackground(new BitmapDrawable(getResources(), outputBitmap));
								}                
							}
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {

						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {

						}
					});
				}

				@Override
				public void onError() {

				}
			});
		}
	}

	private void loadStats() {
		// The dialog is hidden through hideLoadingMessage, which waits for the first wager page as
		// well.
		showLoadingMessage();
		if (self) {
			String access_token = Utility.getPrefs(context, Constants.kAccessToken);
			RestClient client = new RestClient("");
			client.getApiService().getMeStats(access_token, new Callback<MeStatsResponse>() {
				@Override
				public void success(MeStatsResponse meStatsResponse,
						Response response) {
					hideLoadingMessage();
					UserStats stats = meStatsResponse.getStats();

					// Builds the streak label: a result containing "win" with count 3 gives "W-3",
					// one containing "loss" gives " L-3". Neither gives an empty string, shown as
					// "-".
					String winLoss ="";
					if(stats.getStreak().getResult().contains("win")){
						winLoss += "W-"+stats.getStreak().getCount();
					}
					if(stats.getStreak().getResult().contains("loss")){
						winLoss += " L-"+stats.getStreak().getCount();
					}
					tvStreakCount.setText(winLoss.equalsIgnoreCase("")?"-":winLoss);
					// Shown as wins, a dash and losses, e.g. "12 - 5".
					tvWinLossTieValue.setText(stats.getWins()+" - "+stats.getLoss());
					// The friend count arrives as a string. Anything non-numeric throws
					// NumberFormatException inside this callback.
					tvFriendsCount.setText(""+Utility.shortStringForInt(Integer.parseInt(stats.getFriends())));
					tvWinPercentageCount.setText(stats.getPercentage()+" %");
				}

				@Override
				public void failure(RetrofitError error) {
					hideLoadingMessage();
					if(error.getResponse()!=null && error.getResponse().getStatus()==401){
						if(getActivity()!=null){
							Intent i = new Intent(getActivity(), LoginOrRegisterActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);	
						}
					}else{
						Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			String access_token = Utility.getPrefs(context, Constants.kAccessToken);
			RestClient client = new RestClient("");
			// Same handling as the own branch, but the stats are requested for userId.
			client.getApiService().getUserStats(access_token, userId, new Callback<MeStatsResponse>() {
				@Override
				public void success(MeStatsResponse meStatsResponse,
						Response response) {
					hideLoadingMessage();
					UserStats stats = meStatsResponse.getStats();

					String winLoss ="";
					if(stats.getStreak().getResult().contains("win")){
						winLoss += "W-"+stats.getStreak().getCount();
					}
					if(stats.getStreak().getResult().contains("loss")){
						winLoss += " L-"+stats.getStreak().getCount();
					}

					tvStreakCount.setText(winLoss.equalsIgnoreCase("")?"-":winLoss);
					tvWinLossTieValue.setText(stats.getWins()+" - "+stats.getLoss());
					tvFriendsCount.setText(""+Utility.shortStringForInt(Integer.parseInt(stats.getFriends())));
					tvWinPercentageCount.setText(stats.getPercentage()+" %");
				}

				@Override
				public void failure(RetrofitError error) {
					hideLoadingMessage();
					if(error.getResponse()!=null && error.getResponse().getStatus()==401){
						if(getActivity()!=null){
							Intent i = new Intent(getActivity(), LoginOrRegisterActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);	
						}
					}else{
					Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

	}

	// ========================================================================
	private void loadUserWagers(String user_id, String con_pool_type, String con_pool_id){

		String access_token = Utility.getPrefs(context, Constants.kAccessToken);
		// The first page leaves base_url empty; later pages pass nextPageURL as the base.
		String base_url = "";
		if(nextPageURL.length() > 0)
			base_url = nextPageURL;

		// Unlike loadMyWagers, the same filter parameters are sent with every page, not only the
		// first.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("context", con_pool_type);
		params.put("context_id", "" + con_pool_id);
		// Statuses are joined with "|" into one parameter value.
		params.put("status", "in-progress|suspended|delay-rain|delay-other|complete|postponed");
		params.put("sort", "DESC");

		RestClient client = new RestClient("");

		client.getApiService().loadMyWagers(base_url, access_token, params, new Callback<WagersResponse>() {
			@Override
			public void success(WagersResponse wagersResponse,
					Response response) {
				String next_page = "";
				// Missing pagination data or a null next page throws here and is caught. next_page
				// then ends up "" or null, and isLoadingMore keeps its value.
				try {
					next_page = wagersResponse.getPagination_data().getNext_page();
					// Every "v3/wagers" is removed from the returned link, and the rest becomes
					// the base_url of the next request.
					next_page = next_page.replace("v3/wagers", "");
					isLoadingMore = false;
				} catch (Exception npe) {

				}

				// A missing next page hides the footer spinner and leaves nextPageURL empty, which
				// stops onLoadMore from requesting more.
				nextPageURL = "";
				if (next_page != null && next_page.length() > 0) {
					nextPageURL = next_page;

				} else {
					hideProgressBar();
					progressBarFooter.setVisibility(View.GONE);
					nextPageURL = "";
				}

				// Called on every page. Only the first call can bring the counter to zero.
				hideLoadingMessage();
				// Each page is added to wagers_user, the list the adapter holds. The field wagers
				// stays empty on another user's profile, so onItemClick falls through to wagers_user.
							for (Wager w : wagersResponse.getWagers()) {
								if (w.getType().equalsIgnoreCase("custom")) {
									// Keeps statuses containing "finished" or "progress", so
									// "in-progress" also matches.
									if (w.getCustomEvent().getStatus().contains("finished") 
											|| w.getCustomEvent().getStatus().contains("progress")) {
										wagers_user.add(w);
									}
								} else if(w.getEvent().getStatus().contains("finished") 
										|| w.getEvent().getStatus().contains("progress")) {
									wagers_user.add(w);
								}
							}

						// Any exception from sorting or the view updates is swallowed, so the page
						// may stay unsorted or unshown.
						try {
							sortWagers(wagers_user, false);
						} catch (Exception exc) {

						}
			}
			@Override
			public void failure(RetrofitError error) {
				hideLoadingMessage();
				// Cleared on failure so a later scroll can try the same page again.
				isLoadingMore = false;
				if(error.getResponse()!=null && error.getResponse().getStatus()==401){
					if(getActivity()!=null){
						Intent i = new Intent(getActivity(), LoginOrRegisterActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);	
					}
				}else{
					Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_SHORT).show();	
				}
			}
		});


	}

	// get my wagers
	private void loadMyWagers() {
		String access_token = Utility.getPrefs(context, Constants.kAccessToken);
		String base_url = "";

		Map<String, String> params = new HashMap<String, String>();
		// Only the first page sends the status filter and sort order. Later pages send the stored
		// link with an empty parameter map.
		if (nextPageURL.length() > 0) {
			base_url = nextPageURL;
		}else{
			params.put("status", "complete|postponed");
			params.put("sort", "DESC");
		}


		RestClient client = new RestClient("");

		client.getApiService().loadMyWagers(base_url, access_token, params, new Callback<WagersResponse>() {
			@Override
			public void success(WagersResponse wagersResponse,
					Response response) {
				String next_page = "";
				try {
					next_page = wagersResponse.getPagination_data().getNext_page();
					next_page = next_page.replace("v3/wagers", "");
					isLoadingMore = false;
				} catch (Exception npe) {

				}

				nextPageURL = "";
				if (next_page != null && next_page.length() > 0) {
					nextPageURL = next_page;

				} else {
					hideProgressBar();
					progressBarFooter.setVisibility(View.GONE);
					nextPageURL = "";
				}


				hideLoadingMessage();


				if (wagers.size() <= 0) {
					wagers = new ArrayList<Wager>();
				}

				for (Wager w : wagersResponse.getWagers()) {

					if (w.getType().equalsIgnoreCase("custom")) {
						// The own profile keeps only wagers whose event status contains
						// "finished", checked against wagersIds to skip repeats.
						if (w.getCustomEvent().getStatus().contains("finished")) {
							if (!wagersIds.contains(w.getId())) {
								wagersIds.add(w.getId());
								wagers.add(w);
							}
						}

					} else if (w.getEvent().getStatus().contains("finished")) {
						if (!wagersIds.contains(w.getId())) {

							wagersIds.add(w.getId());
							wagers.add(w);

						}
					}
				}

				try {
					// true tells sortWagers to attach a listener that pages through loadMyWagers.
					sortWagers(wagers, true);
				} catch (Exception exc) {

				}
			}

			@Override
			public void failure(RetrofitError error) {
				hideLoadingMessage();
				isLoadingMore = false;
				if(error.getResponse()!=null && error.getResponse().getStatus()==401){
					if(getActivity()!=null){
						Intent i = new Intent(getActivity(), LoginOrRegisterActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);	
					}
				}else{
					Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_SHORT).show();
					}
			}
		});


	}



	/**
	 * Sorts newest first, then shows either the empty-state layout or the list. ownProfile true
	 * means the own-profile loader and false the other-user loader; it decides which one
	 * onLoadMore calls. Nothing happens once the fragment is detached.
	 */
	private void sortWagers(ArrayList<Wager> wagers, final boolean ownProfile) {
		final Activity activity = getActivity();
		if (activity != null) {
			// Sorts in place, so the adapter already bound to this list sees the new order after
			// notifyDataSetChanged.
			Collections.sort(wagers, new WagerStartTimeComparator());

			if (wagers.size() == 0) {
				rlNoWagers.setVisibility(View.VISIBLE);
				lvUserWagers.setVisibility(View.GONE);
				// Only the own profile gets the find-games button and its divider. Each side has
				// its own empty message.
				if(self){
					divider5.setVisibility(View.VISIBLE);
					btnFindAvailableGames.setVisibility(View.VISIBLE);
					tvNoWagersMessage.setText(getString(R.string.no_result_yet));
				} else{
					divider5.setVisibility(View.GONE);
					btnFindAvailableGames.setVisibility(View.GONE);
					tvNoWagersMessage.setText(getString(R.string.no_result_yet_user));
				}

			} else {
				rlNoWagers.setVisibility(View.GONE);
				lvUserWagers.setVisibility(View.VISIBLE);

					// The adapter keeps a reference to the list passed here, so later pages added
					// to that same list show up on notify.
					if (!isLoadingForFirstTime) {
						adapter = new ProfileWagersAdapter(context,
								wagers);
						lvUserWagers.setAdapter(adapter);

					}else{
						adapter.notifyDataSetChanged();
					}

					// define the scrollListener
					lvUserWagers.setOnScrollListener(new EndlessScrollListener()
					{
						@Override
						public void onLoadMore()
						{

							// isLoadingMore is set before the request and cleared when a response
							// reads a next page or the request fails. Repeated scroll callbacks
							// therefore start at most one request at a time. ownProfile picks the
							// loader that built this listener.
							if (!isLoadingMore
									&& nextPageURL != null &&
									nextPageURL.length() > 0
									&& ownProfile) {
								isLoadingMore = true;
								isLoadingForFirstTime = true;

								/// load data
								loadMyWagers();
							}

							if (!isLoadingMore
									&& nextPageURL != null &&
									nextPageURL.length() > 0
									&& !ownProfile) {
								isLoadingMore = true;
								isLoadingForFirstTime = true;

								// load data
								loadUserWagers(userId, con_pool_type, con_pool_id);	
							}
						
						}
					});
			}
		}
	}
	


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// onOptionsItemSelected below returns true for every item and does nothing with it.
		inflater.inflate(R.menu.menu_games, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	/* ========================== Progress Dialogs =============================*/

	private void showLoadingMessage() {
		// A new dialog is created on each call and cannot be dismissed by touching outside it.
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(true);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
	}

	private void hideLoadingMessage() {
		// Example: the stats response takes the counter from 2 to 1, and the first wager page
		// takes it to 0 and hides the dialog. Later pages take it to -1, -2 and so on, without
		// effect.
		remainingCallsToProcess--;
		if(remainingCallsToProcess==0){
			// hide keeps the dialog object alive; onDestroyView dismisses it.
			pd.hide();
		}

	}

	@Override
	public void onDestroyView() {
		// The loading dialog belongs to this view, so it is closed with it.
		pd.dismiss();
		super.onDestroyView();
	}

	/* ========================== User Actions =============================*/

	@Override
	public void onClick(View v) {

		// Casts the host to HomeActivity and switches its top menu to item 2. The button is
		// visible only in the own profile's empty state.
		if(v==btnFindAvailableGames){
			((HomeActivity)getActivity()).setTopMenuItem(2,"");
		}

	}

	private void signOut(){
		LoginManager.getInstance().logOut();
		Utility.savePrefs(context, Constants.kAccessToken, null);
		Utility.savePrefs(context, Constants.kUserId, null);
		Intent i = new Intent(getActivity(), LoginOrRegisterActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);	
	}

	/**
	 * Shows the footer spinner under the wager list.
	 */
	public void showProgressBar(){
		progressBarFooter.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar(){
		progressBarFooter.setVisibility(View.GONE);
	}	

	/**
	 * Orders wagers by start time, newest first. Custom wagers use their custom event's time,
	 * others use their event's time.
	 */
	class WagerStartTimeComparator implements Comparator<Wager> {

		@Override
		public int compare(Wager w1, Wager w2) {

			Date date1,date2;
			if(w1.getType().equalsIgnoreCase("custom")){
				date1 = Utility.dateFromZalvadexDateString(w1.getCustomEvent().getStartTime());
			}else{
				date1 = Utility.dateFromZalvadexDateString(w1.getEvent().getStartTime());
			}

			if(w2.getType().equalsIgnoreCase("custom")){
				date2 = Utility.dateFromZalvadexDateString(w2.getCustomEvent().getStartTime()); 
			}else{
				date2 = Utility.dateFromZalvadexDateString(w2.getEvent().getStartTime()); 
			}
			
			// The arguments are swapped to sort in descending order, so a wager starting later
			// sorts before one starting earlier. An unparsed start time makes the callers' sort
			// throw, which they catch.
			return date2.compareTo(date1);
		}
	}

}
