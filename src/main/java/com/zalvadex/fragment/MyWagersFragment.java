package com.zalvadex.fragment;

import android.app.Activity;
import android.app.Fragment;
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
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalvadex.activity.HomeActivity;
import com.zalvadex.activity.LoginOrRegisterActivity;
import com.zalvadex.activity.MyWagersDetailActivity;
import com.zalvadex.activity.R;
import com.zalvadex.adapter.EventsAdapter;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.Wager;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.BlurBuilder;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.EndlessScrollListener;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.ApiService;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.WagersResponse;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyWagersFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	private SegmentedGroup segmentWagers;
	private ListView lvWagers;
	private RelativeLayout rlNoWagers;
	LayoutInflater inflater;
	private ViewGroup myViewGroup;
	private GothamHTFCondensedBoldTextView tvNoWagersHeader;
	private TextView tvNoWagersMessage;
	private RestClient restClient;
	private ApiService apiService;
	private ArrayList<Wager> wagers, upcomingWagers, inProgressWagers, resultsWagers;
	private ArrayList<Event> gamesWithWagers, upcomingGamesWithWagers, inProgressGamesWithWagers, finalResultsGamesWithWagers;
	private ZalvadexApp app;
	private GothamHTFCondensedBoldButton btnFindAvailableGames, btnViewFullWagerHistory;
	private Context context;
	private ProgressDialog pd;
	private HomeActivity homeActivity;
	private final String TAG = "MyWagersFragment";
	private boolean isAPICallInProgress,isLoadingMore;
	/** Numbers the wager requests; an answer to any but the latest is dropped. */
	private int requestCount;
	private Timer wagerRefreshTimer;
	private ArrayList<Wager> wagersForNextScreen;
	String nextPageURL;
	/**
	 * selectedTab is 0 for upcoming, 1 for in progress and 2 for final results. currentPage is 0
	 * until a response with a next page arrives.
	 */
	int selectedTab, currentPage;
	ArrayList<Integer> wagersIds = new ArrayList<Integer>();
	EventsAdapter adapter;
	ArrayList<Event> games = new ArrayList<Event>();
	View footer;
	ProgressBar progressBarFooter;
	/**
	 * 0 while a tab's first page is loading, then raised by one for each further page requested.
	 */
	int loadMoreCount;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent("My Wagers Loaded");
		//fetching the activity
		context = getActivity();
		app = (ZalvadexApp)getActivity().getApplication();
		homeActivity = (HomeActivity) getActivity();
		//intializing REST Client
		restClient = new RestClient("");
		apiService = restClient.getApiService();
		upcomingGamesWithWagers = new ArrayList<Event>();
		inProgressGamesWithWagers = new ArrayList<Event>();
		finalResultsGamesWithWagers = new ArrayList<Event>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_wagers, container, false);
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		segmentWagers = (SegmentedGroup) view.findViewById(R.id.segmentWagers);
		//setting the theme color for radio group  
		segmentWagers.setTintColor(this.getResources().getColor(R.color.segment_text_color));
		//setting on checked change listener of radio buttons
		segmentWagers.setOnCheckedChangeListener(this);
		rlNoWagers = (RelativeLayout)view.findViewById(R.id.rlNoWagers);

		btnFindAvailableGames = (GothamHTFCondensedBoldButton)view.findViewById(R.id.btnFindAvailableGames);
		btnViewFullWagerHistory = (GothamHTFCondensedBoldButton)view.findViewById(R.id.btnViewFullWagerHistory);

		btnFindAvailableGames.setOnClickListener(this);
		btnViewFullWagerHistory.setOnClickListener(this);
		lvWagers = (ListView) view.findViewById(R.id.lvWagers);
		footer = LayoutInflater.from(getActivity()).inflate(R.layout.loadmore, null);
		progressBarFooter =  (ProgressBar) footer.findViewById(R.id.pbFooterLoading);
		lvWagers.addFooterView(footer);
		tvNoWagersHeader = (GothamHTFCondensedBoldTextView) view.findViewById(R.id.tvNoWagersHeader);
		tvNoWagersMessage = (TextView) view.findViewById(R.id.tvNoWagersMessage);
		//hiding the layout with no wagers message
		rlNoWagers.setVisibility(View.INVISIBLE);
		// The first timer tick calls loadWagers, which reuses this dialog while it is still
		// showing.
		showLoadingMessage();
		nextPageURL="";
		selectedTab = 0;
		currentPage = 0;
		loadMoreCount = 0;

		isAPICallInProgress = false;
		//initialising the arrays
		wagersForNextScreen = new ArrayList<Wager>();
		if (wagerRefreshTimer != null) wagerRefreshTimer.cancel();
		wagerRefreshTimer = new Timer();
		// The first tick runs at once and then every 30000 ms, but a reload only happens while
		// currentPage is 0. Once a response carries a next page, currentPage becomes 1 and the
		// periodic refresh stops until a tab change resets it to 0.
		wagerRefreshTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				//hit API
				Log.d(TAG,"LOAD WAGER");
				if(currentPage == 0)
				{
					currentPage = 0;
					// The tick runs on the Timer thread, so the load is posted to the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							loadWagers();
						}
					});
				}
			}
		},0,30000);

		resetArrayList();     

	}

	private void showLoadingMessage() {

		// The dialog before, hidden or still showing, is closed so that none is left behind.
		if (pd != null) pd.dismiss();
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(true);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.show();		
	}

	//this function invokes API to get the wagers
	private void loadWagers() {
		//checking if API call is not in progress
		if (!isAPICallInProgress) {
			System.out.println("Selected tab => 1 "+selectedTab);
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					progressBarFooter.setVisibility(View.GONE);
				}
			});
			//marking the API call as in progress
			isAPICallInProgress = true;
			String base_url="",status ="", updated_since="",sort="";
			// The timestamp is always computed, but only the Final Results tab sends it.
			updated_since = apiStringFromDate();

			if (!pd.isShowing()) {
				showLoadingMessage();
			}
			status = "upcoming";
			sort = "ASC";
			// Statuses are sent as one pipe-separated value. Only Final Results is sorted newest
			// first; any other tab value falls back to "upcoming" in ascending order.
			if(selectedTab == 0)
			{
				status = "upcoming|scheduled";
			}else if(selectedTab == 1)
			{
				status = "in-progress|suspended|delay-rain|delay-other";
			}else if(selectedTab == 2)
			{
				status = "complete|postponed";
				sort  = "DESC";
			}


			String access_token = Utility.getPrefs(context, Constants.kAccessToken);
			restClient = new RestClient("");
			apiService = restClient.getApiService();
			Map<String,String> params = new HashMap<String, String> ();
			//if user is loading it for the 1st time, then don't consider next_page, this is for pagination
			if(currentPage == 0)
			{
				nextPageURL = "";
			}
			//if this is the first call or next page exists return the corresponding page response
			if(nextPageURL.length()>0)
			{
				base_url = nextPageURL;
			}else
			{
				//we load it for the first time
				//reset the wager ids
				wagersIds = new ArrayList<Integer>();
				params.put("status",status);
				params.put("sort",sort);
				//only pass updated_since if fetching wagers for Final Results tab 
				if(selectedTab ==2)
				{
					params.put("updated_since",updated_since);
				}
			}


			final int request = ++requestCount;
			apiService.loadMyWagers(base_url, access_token, params, new Callback<WagersResponse>() {
				@Override
				public void success(WagersResponse wagersResponse, Response response) {
					if (request != requestCount) return;
					isAPICallInProgress = false;
					System.out.println("Selected tab => 1.1 "+selectedTab);

					//fetch the list of wagers from response
					wagers = wagersResponse.getWagers();
					processWagersForPopScreen(wagers);
					String next_page ="";
					try{
						// If the pagination data or the next page is missing, the exception is
						// swallowed and currentPage keeps its value. next_page then stays empty or
						// null, and the check below treats either as no further page. For example,
						// "v3/wagers?page=2" becomes "?page=2" and is passed as the base URL of
						// the next call.
						next_page = wagersResponse.getPagination_data().getNext_page();
						next_page = next_page.replace("v3/wagers", "");
						currentPage = 1;
					}catch(Exception ex)
					{

					}
					//reset the next_page to ""
					nextPageURL = "";
					isLoadingMore = false;
					//check if next_page is available in response, if yes, make nextPageURL same as next_page
					if (next_page != null  && next_page.length()>0) {
						getActivity().runOnUiThread(new Runnable(){
							public void run() {
								progressBarFooter.setVisibility(View.VISIBLE);			}
						});
						nextPageURL = next_page;
					}else{
						nextPageURL = "";
						progressBarFooter.setVisibility(View.GONE);
					}


					//checks if wagers is 0, if yes, displays no wager message
					if (wagers.size() == 0) {
						rlNoWagers.setVisibility(View.VISIBLE);
						lvWagers.setVisibility(View.GONE);
						//create an array with wagers and show accordingly
						loadGamesWithWagers();	
					} else {
						loadGamesWithWagers();
					}

					pd.hide();
				}

				@Override
				public void failure(RetrofitError error) {
					if (request != requestCount) return;
					pd.hide();
					isAPICallInProgress = false;
					if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
						// redirect to login screen
						if (getActivity() != null) {
							Intent i = new Intent(getActivity(), LoginOrRegisterActivity.class);
							// The task is cleared so that back from the login screen does not
							// return here.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);
						}
					} else {
						progressBarFooter.setVisibility(View.GONE);
						updateViewBasedOnTab();
						// Cleared only after the list's new scroll listener is set, so a failed page
						// is left to a later scroll rather than asked for again at once.
						isLoadingMore = false;
						Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} // end of condition isAPICallInProgress
	}

	/**
	 * Merges the page into the list handed to the detail screen, skipping wagers already present
	 * by equals. The list grows across pages and is cleared only when a tab is chosen.
	 */
	public void processWagersForPopScreen(ArrayList<Wager> wagersFromAPI)
	{
		if(wagersForNextScreen == null || wagersForNextScreen.size() == 0)
		{
			wagersForNextScreen = new ArrayList<Wager>();
		}
		for (Wager wager : wagersFromAPI) {
			if(!wagersForNextScreen.contains(wager))
			{
				wagersForNextScreen.add(wager);
			}
		}
	}


	//this function loads games with wagers
	public void loadGamesWithWagers() {

		System.out.println("Selected tab => 2 "+selectedTab);

		// loadMoreCount is 0 only for the first page of a tab, so the games and wagers lists are
		// rebuilt then, on a refresh too. For every later page they are appended to.
		if(loadMoreCount == 0)
		{
			games = new ArrayList<Event>();	
			wagersIds = new ArrayList<Integer>();
			upcomingWagers = new ArrayList<Wager>();
			inProgressWagers = new ArrayList<Wager>();
			resultsWagers = new ArrayList<Wager>();
		}

		for (Wager wager : wagers) {

			if (wager.getType().equalsIgnoreCase("custom")) {

				boolean isGameAlreadyInArray = false;
				for (Event game : games) {
					if (wager.getCustomEvent().getId() == game.getId()) {
						isGameAlreadyInArray = true;
					}
				}
				//add the game to the games array if it is not already added
				if (isGameAlreadyInArray == false && !wagersIds.contains(wager.getId())) {
					wagersIds.add(wager.getId());
					games.add(wager.getCustomEvent());
				}

			} else {

				boolean isGameAlreadyInArray = false;
				for (Event game : games) {
					if (wager.getEvent().getId() == game.getId()) {
						isGameAlreadyInArray = true;
					}
				}
				if (isGameAlreadyInArray == false && !wagersIds.contains(wager.getId())) {
					wagersIds.add(wager.getId());
					games.add(wager.getEvent());
				}
			}

		}
		// The tab's game list becomes the same object as games. Pages appended to games later
		// therefore show up in the adapter created on the first load without creating a new one.
		gamesWithWagers = games;

		if (selectedTab == 0) {
			upcomingGamesWithWagers = gamesWithWagers;
			// Every wager of the page is kept for the tab, including wagers whose game was already
			// listed.
			upcomingWagers.addAll(wagers);
		} else if (selectedTab == 1) {
			inProgressGamesWithWagers = gamesWithWagers;
			inProgressWagers.addAll(wagers);
		} else if (selectedTab == 2) {
			finalResultsGamesWithWagers = gamesWithWagers;
			resultsWagers.addAll(wagers);
		}
		System.out.println("Selected tab => 3 "+selectedTab);
		updateViewBasedOnTab();

	}

	public void updateViewBasedOnTab() {

		Activity activity = getActivity();

		if (activity == null) return;

		System.out.println("Selected tab => 4 "+selectedTab);

		if (selectedTab == 0) {

			if (upcomingGamesWithWagers.size() == 0) 
			{
				rlNoWagers.setVisibility(View.VISIBLE);
				tvNoWagersHeader.setText(getString(R.string.no_upcoming_wager));
				tvNoWagersMessage.setText(getString(R.string.no_upcoming_wager_message));
				lvWagers.setVisibility(View.GONE);
				btnViewFullWagerHistory.setVisibility(View.GONE);
				btnFindAvailableGames.setVisibility(View.VISIBLE);

			} else {
				rlNoWagers.setVisibility(View.INVISIBLE);
				lvWagers.setVisibility(View.VISIBLE);
				//load the listview

				if(loadMoreCount == 0)
				{
					adapter = new EventsAdapter(context, upcomingWagers, upcomingGamesWithWagers);
					lvWagers.setAdapter(adapter);
				}else
				{	adapter.notifyDataSetChanged();
				}
				lvWagers.setOnScrollListener(new EndlessScrollListener() {

					@Override
					public void onLoadMore() {
						// isLoadingMore keeps repeated scroll callbacks from starting a second
						// page while one is pending; its answer clears it. Raising
						// loadMoreCount makes loadGamesWithWagers append instead of rebuilding.
						if(isLoadingMore == false && nextPageURL!=null && nextPageURL.length()>0)
						{
							isLoadingMore = true;
							if(selectedTab != 0)
							{
								selectedTab = 0;
							}
							loadMoreCount++;
							loadWagers();	
						}

					}
				});
				lvWagers.setOnItemClickListener(this);


			}
		} else if (selectedTab == 1) {

			if (inProgressGamesWithWagers.size() == 0)
			{
				rlNoWagers.setVisibility(View.VISIBLE);
				tvNoWagersHeader.setText(getString(R.string.no_in_progress_wager));
				tvNoWagersMessage.setText(getString(R.string.no_in_progress_wager_message));
				lvWagers.setVisibility(View.GONE);
				btnViewFullWagerHistory.setVisibility(View.GONE);
				btnFindAvailableGames.setVisibility(View.VISIBLE);

			} else {
				rlNoWagers.setVisibility(View.INVISIBLE);
				lvWagers.setVisibility(View.VISIBLE);
				//load the listview

				if(loadMoreCount == 0)
				{
					adapter = new EventsAdapter(context, inProgressWagers, inProgressGamesWithWagers);
					lvWagers.setAdapter(adapter);
				}else
				{	adapter.notifyDataSetChanged();
				}

				lvWagers.setOnItemClickListener(this);
				lvWagers.setOnScrollListener(new EndlessScrollListener() {

					@Override
					public void onLoadMore() {
						if(isLoadingMore == false && nextPageURL!=null && nextPageURL.length()>0)
						{
							isLoadingMore = true;
							if(selectedTab != 1)
							{
								selectedTab = 1;
							}
							loadMoreCount++;
							loadWagers();	
						}

					}
				});

			}
		} else if (selectedTab == 2) {
			if (finalResultsGamesWithWagers.size() == 0) {
				rlNoWagers.setVisibility(View.VISIBLE);
				tvNoWagersHeader.setText(getString(R.string.no_final_results));
				tvNoWagersMessage.setText(getString(R.string.no_final_results_message));
				lvWagers.setVisibility(View.GONE);
				btnViewFullWagerHistory.setVisibility(View.VISIBLE);
				btnFindAvailableGames.setVisibility(View.GONE);

			} else {
				rlNoWagers.setVisibility(View.INVISIBLE);
				lvWagers.setVisibility(View.VISIBLE);
				//load the listview

				if(loadMoreCount == 0)
				{
					adapter = new EventsAdapter(context, resultsWagers, finalResultsGamesWithWagers);
					lvWagers.setAdapter(adapter);
				}else
				{	adapter.notifyDataSetChanged();
				}

				lvWagers.setOnItemClickListener(this);
				lvWagers.setOnScrollListener(new EndlessScrollListener() {

					@Override
					public void onLoadMore() {
						if(isLoadingMore == false && nextPageURL!=null && nextPageURL.length()>0)
						{
							isLoadingMore = true;
							if(selectedTab != 2)
							{
								selectedTab = 2;
							}
							loadMoreCount++;
							loadWagers();	
						}

					}
				});


			}
		}
	}


	//this function will get the position where the radio button is clicked and runs the corresponding action
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Every list is dropped before the case runs, so the new tab never shows data from the
		// previous one. A request still pending is dropped too: its answer no longer has the
		// latest number, and the new tab is asked for at once.
		resetArrayList();
		isAPICallInProgress = false;


		switch (checkedId) {

		case R.id.rbUpcoming:
			//set the selectedTab as 0
			selectedTab = 0;
			showLoadingMessage();
			nextPageURL="";
			games = new ArrayList<Event>();	
			loadMoreCount = 0;

			System.out.println("Selected tab => 5 "+selectedTab);
			// Paging is reset so that loadWagers requests the first page with the new tab's
			// filters.
			currentPage = 0;
			wagersForNextScreen = new ArrayList<Wager>();
			loadWagers();

			break;

		case R.id.rbInProgress:
			//set the selectedTab as 1
			selectedTab = 1;
			showLoadingMessage();
			nextPageURL="";
			games = new ArrayList<Event>();	
			loadMoreCount = 0;
			currentPage = 0;
			System.out.println("Selected tab => 6 "+selectedTab);
			wagersForNextScreen = new ArrayList<Wager>();	

			loadWagers();

			break;

		case R.id.rbFinalResults:
			//set the selectedTab as 2
			selectedTab = 2;
			showLoadingMessage();
			nextPageURL="";
			games = new ArrayList<Event>();	
			loadMoreCount = 0;
			currentPage = 0;
			System.out.println("Selected tab => 7 "+selectedTab);
			wagersForNextScreen = new ArrayList<Wager>();
			loadWagers();

			break;

		}
	}

	private void resetArrayList() {
		//initialising the arrays
		wagers = new ArrayList<Wager>();
		wagersForNextScreen = new ArrayList<Wager>();
		upcomingWagers = new ArrayList<Wager>();
		inProgressWagers = new ArrayList<Wager>();
		resultsWagers = new ArrayList<Wager>();
		gamesWithWagers = new ArrayList<Event>();
		upcomingGamesWithWagers = new ArrayList<Event>();
		inProgressGamesWithWagers = new ArrayList<Event>();
		finalResultsGamesWithWagers = new ArrayList<Event>();
		wagersIds = new ArrayList<Integer>();
		games = new ArrayList<Event>();	

	}

	@Override
	public void onClick(View v) {
		if (v == btnFindAvailableGames) {
			// The listener is removed before switching screens so that no check change on the way
			// out reaches onCheckedChanged and starts a load.
			segmentWagers.setOnCheckedChangeListener(null);
			homeActivity.setTopMenuItem(2,"");
		} else if (v == btnViewFullWagerHistory) {
			segmentWagers.setOnCheckedChangeListener(null);
			homeActivity.setTopMenuItem(3,"");
		}
	}


	/**
	 * Chooses the list by the checked radio button rather than by selectedTab. With no recognised
	 * button checked it returns an empty list.
	 */
	private ArrayList<Event> getListDataArray() {

		int checkedId= segmentWagers.getCheckedRadioButtonId();

		if (checkedId == R.id.rbUpcoming) {
			return upcomingGamesWithWagers;
		} else {
			if (checkedId == R.id.rbInProgress) {
				return inProgressGamesWithWagers;
			} else {
				if (checkedId == R.id.rbFinalResults) {
					return finalResultsGamesWithWagers;
				} else {
					return new ArrayList<Event>();
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private ArrayList<Wager> getWagerDataArray() {

		int checkedId = segmentWagers.getCheckedRadioButtonId();

		if (checkedId == R.id.rbUpcoming) {
			return upcomingWagers;
		} else {
			if (checkedId == R.id.rbInProgress) {
				return inProgressWagers;
			} else {
				if (checkedId == R.id.rbFinalResults) {
					return resultsWagers;
				} else {
					return new ArrayList<Wager>();
				}
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ArrayList<Event> events = getListDataArray();

		// Positions index the tab's game list; the loading footer follows the last game and opens
		// nothing.
		if (position >= events.size()) return;
		Event game = events.get(position);
		// The detail screen receives every wager loaded on this tab, not only those of the clicked
		// game.
		app.setWagers(wagersForNextScreen);
		app.setSelectedGame(game);

		// A blurred snapshot of the home screen is stored on the app for the detail screen to use.
		View blurViewActivity = getActivity().findViewById(R.id.home_activity_id);
		app.setBlurBitmapActivity(BlurBuilder.blur(blurViewActivity));	


		Intent i = new Intent(homeActivity,MyWagersDetailActivity.class);
		// The detail screen is opened without a contest pool; both extras are the literal "NA".
		i.putExtra("con_pool_type","NA");
		i.putExtra("con_pool_id", "NA");
		startActivity(i);
		homeActivity.overridePendingTransition(R.anim.push_up_in,R.anim.hold);


	}

	@Override
	public void onDestroy() {
		// Stops the periodic reloads once the fragment is destroyed, drops the answers still on
		// their way and closes the loading dialog.
		wagerRefreshTimer.cancel();
		requestCount++;
		pd.dismiss();

		super.onDestroy();
	}


	/**
	 * Orders events by start time, latest first.
	 */
	class EventLatestFirstComparator implements Comparator<Event> {

		@Override
		public int compare(Event e1, Event e2) {

			Date date1;
			Date date2;
			date1 = Utility.dateFromZalvadexDateString(e1.getStartTime());
			date2 = Utility.dateFromZalvadexDateString(e2.getStartTime());

			return date2.compareTo(date1);

		}

	}

	/**
	 * Orders events by start time, earliest first.
	 */
	class EventEarliestFirstComparator implements Comparator<Event> {

		@Override
		public int compare(Event e1, Event e2) {

			Date date1;
			Date date2;
			date1 = Utility.dateFromZalvadexDateString(e1.getStartTime());
			date2 = Utility.dateFromZalvadexDateString(e2.getStartTime());

			return date1.compareTo(date2);

		}

	}

	/**
	 * Formats the device's local time two days back as "yyyy-MM-dd HH:mm:ss". Calendar handles the
	 * roll back across month and year boundaries.
	 */
	public String apiStringFromDate()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -2);
		return dateFormat.format(cal.getTime());
	}
}
