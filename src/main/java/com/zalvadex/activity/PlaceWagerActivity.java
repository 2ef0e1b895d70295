/*
 * Lets the user choose a national contest or a pool for the game held on the application object,
 * then sends them to the bet input screen for the chosen line or answer. onCreate reads the game,
 * line and answer from the app and paints the background. The segmented control then decides which
 * list is fetched, filtered by the game's league id and bound to the one ListView. Tapping a
 * joined row stores the contest or pool on the app and opens the bet screen. Tapping an unjoined
 * row opens an info screen, and a "JOINED" reply of "YES" leads on to the bet screen.
 */
package com.zalvadex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvadex.adapter.ContestListAdapter;
import com.zalvadex.adapter.PoolsAdapter;
import com.zalvadex.database.entity.Answer;
import com.zalvadex.database.entity.Contest;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.League;
import com.zalvadex.database.entity.Line;
import com.zalvadex.database.entity.Pool;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.AllContestResponse;
import com.zalvadex.webservice.entity.PoolResponse;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlaceWagerActivity extends ActionBarActivity implements
		RadioGroup.OnCheckedChangeListener {
	private final String TAG = "IndividualGameActivity";
	private Context context;
	private ZalvadexApp app;
	private Event game;

	private ListView lvContest;

	private ProgressDialog pd;

	private ArrayList<Contest> contests;
	private ArrayList<Contest> filteredContests;
	private ArrayList<Contest> localContests;

	private ArrayList<Pool> pools;
	private ArrayList<Pool> filteredPools;

	private Line line;
	private Answer answer;

	/**
	 * Team colors get "#66" prepended as an alpha byte, so a team color of "FF0000" becomes
	 * "#66FF0000", a red at about 40% opacity. Color.parseColor throws unless the team supplies
	 * exactly six hex digits.
	 */
	private int homeColor, awayColor;

	private GothamHTFCondensedBoldTextView tvLineTitle;
	private ImageButton ibtnBack;
	private SegmentedGroup segmentWagers;
	private RelativeLayout rlContainer;
	private LinearLayout llContainer;
	private int sdk;
	/**
	 * Stays 0 after onCreate so onResume does not fetch a second time on first start. It is set to
	 * 2 before opening contest info and to 1 before opening pool info, and nothing shown resets
	 * it, so every later resume reloads the current tab.
	 */
	int checkIfFirstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_wager);
		context = this;
		app = (ZalvadexApp) getApplication();
		game = app.getSelectedIndividualGame();
		line = app.getSelectedLine();
		answer = app.getSelectedAnswer();

		rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
		llContainer = (LinearLayout) findViewById(R.id.llContainer);

		sdk = Build.VERSION.SDK_INT;

		if (game != null) {
			// Custom events have no home or away team, so they get only the blurred bitmap and no
			// color gradient.
			if (game.getContextType().equalsIgnoreCase("CustomEvent")) {

				// setBackground exists only from API 16 (Jelly Bean), so older devices use the
				// deprecated setBackgroundDrawable.
				if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
					rlContainer.setBackgroundDrawable(new BitmapDrawable(
							getResources(), app.getBlurBitmapActivity()));
				} else {
					rlContainer.setBackground(new BitmapDrawable(
							getResources(), app.getBlurBitmapActivity()));
				}
			} else {
				homeColor = Color.parseColor("#66" + game.getHomeTeam().getColor());
				awayColor = Color.parseColor("#66" + game.getAwayTeam().getColor());

				// Away color on the left fades into home color on the right across the inner
				// container.
				GradientDrawable colorHomeAway = new GradientDrawable(
						GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
								awayColor, homeColor });
				if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
					rlContainer.setBackgroundDrawable(new BitmapDrawable(
							getResources(), app.getBlurBitmapActivity()));
					llContainer.setBackgroundDrawable(colorHomeAway);
				} else {
					rlContainer.setBackground(new BitmapDrawable(
							getResources(), app.getBlurBitmapActivity()));
					llContainer.setBackground(colorHomeAway);
				}
			}
		}
		checkIfFirstLoad = 0;
		contests = new ArrayList<Contest>();
		filteredContests = new ArrayList<Contest>();
		localContests = new ArrayList<Contest>();
		pools = new ArrayList<Pool>();
		filteredPools = new ArrayList<Pool>();

		tvLineTitle = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvLineTitle);
		// When both are set, a line takes priority over an answer. When neither is set, the title
		// keeps its layout text.
		if (line != null)
			tvLineTitle.setText("" + Utility.titleForLine(line, game));
		else if (answer != null){
			tvLineTitle.setText(answer
					.getTitle()
					+ " " + Utility.getFormattedDigit(answer.getValue()));
		}

		lvContest = (ListView) findViewById(R.id.lvContest);

		segmentWagers = (SegmentedGroup) findViewById(R.id.segmentPlaceWagers);
		segmentWagers.setTintColor(getResources().getColor(R.color.white),
				Color.BLACK);

		segmentWagers.setOnCheckedChangeListener(this);

		ibtnBack = (ImageButton) findViewById(R.id.ibtnBack);
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_to_right_enter,
						R.anim.left_rto_right_exit);
			}
		});

		// The saved value is the checked radio button's view id, not an index. check() would call
		// the listener for each button it changes, so it runs without it, and calling
		// onCheckedChanged reloads the list for that tab once.
		if (savedInstanceState != null) {
			segmentWagers.setOnCheckedChangeListener(null);
			segmentWagers.check(savedInstanceState.getInt("selectedIndex"));
			segmentWagers.setOnCheckedChangeListener(this);
			onCheckedChanged(segmentWagers,
					savedInstanceState.getInt("selectedIndex"));
		} else {
			// A fresh start fetches contests directly rather than through the listener.
			getAllContest();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from an info screen reloads the visible tab, because joining there changes
		// each item's joined flag. onActivityResult runs before onResume, so after a "YES" the bet
		// screen has already been started when this reload begins.
		if(checkIfFirstLoad>0){
			app = (ZalvadexApp) getApplication();

			int checkedId = segmentWagers.getCheckedRadioButtonId();
			switch (checkedId) {
			case R.id.rbContest:
				// The adapter binds the list object currently held. getAllContest then swaps in
				// new empty lists, so the old rows stay on screen until the response binds the new
				// ones.
				setFilteredContestAdapter();
				getAllContest();
				break;
			case R.id.rbPools:
				setFilteredPoolsAdapter();
				getAllPools();
				break;
			}
		}
	}

	/**
	 * Types 1 and 2 behave the same. Any other type, or a missing line and answer, starts nothing.
	 * The bet screen gets its contest or pool from the app object, not from intent extras.
	 */
	public void showInputView(int type) {
		System.out.println("ShowInputView " + type);
		boolean checkForInputBetScreen = false;
		if (type == 1) {
			checkForInputBetScreen = true;
		}
		if (type == 2) {
			checkForInputBetScreen = true;
		}

		if (checkForInputBetScreen) {
			if (line != null) {
				System.out.println("ShowInputView Line ");

				Intent i = new Intent(PlaceWagerActivity.this,
						InputBetActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.hold);
			} else if (answer != null) {
				System.out.println("ShowInputView Answer ");

				Intent i = new Intent(PlaceWagerActivity.this,
						InputBetActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.hold);

			}
		}
	}

	/**
	 * Each call clears all three contest lists and opens a new progress dialog before the request
	 * starts. The result reaches the screen only through filterContestsForCurrentLeague in the
	 * callback.
	 */
	private void getAllContest() {
		showLoadingMessage();

		contests = new ArrayList<Contest>();
		filteredContests = new ArrayList<Contest>();
		localContests = new ArrayList<Contest>();

		String access_token = Utility.getPrefs(context,
				Constants.kAccessToken);
		RestClient client = new RestClient("");
		client.getApiService().getAllContest(access_token,
				new retrofit.Callback<AllContestResponse>() {
					@Override
					public void success(AllContestResponse allContestResponse,
							Response response) {
						// Both callbacks hide the dialog first, so it never outlives a finished
						// request.
						pd.hide();
						for (Contest contest : allContestResponse.getContests()) {

							// Only contests whose type equals the national constant, ignoring
							// case, are kept. Other types never reach the filter.
							if (contest.getType()
									.equalsIgnoreCase(
											Constants.kContestTypeNational)) {
								contests.add(contest);
							}
						}

						filterContestsForCurrentLeague();
					}

					@Override
					public void failure(RetrofitError error) {
						pd.hide();
						if (error.getResponse() != null
								&& error.getResponse().getStatus() == 401) {
							Intent i = new Intent(PlaceWagerActivity.this,
									LoginOrRegisterActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						} else
							Toast.makeText(context,
									Utility.getZalvadexError(error),
									Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Keeps a contest when any of its leagues has the game's league id. For example, with league
	 * 5, a contest on leagues [3, 5] is kept and one on [3] is dropped. Contests from both source
	 * lists are added in order, and duplicates are not removed.
	 */
	private void filterContestsForCurrentLeague() {
		filteredContests = new ArrayList<Contest>();
		for (Contest contest : contests) {
			boolean isLeagueInContest = false;
			for (League league : contest.getLeagues()) {
				if (league.getId() == game.getLeagueId()) {
					isLeagueInContest = true;
				}
			}
			if (isLeagueInContest) {
				filteredContests.add(contest);
			}
		}
		
		for (Contest contest : localContests) {
			boolean isLeagueInContest = false;
			for (League league : contest.getLeagues()) {
				if (league.getId() == game.getLeagueId()) {
					isLeagueInContest = true;
				}
			}
			if (isLeagueInContest) {
				filteredContests.add(contest);
			}
		}

		setFilteredContestAdapter();
	}

	public void setFilteredContestAdapter() {
		// A new adapter and click listener are built on every call, so the listener always reads
		// rows from the adapter it was installed with.
		final ContestListAdapter adapter = new ContestListAdapter(context,
				filteredContests);
		lvContest.setAdapter(adapter);
		lvContest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The row's contest comes from the list this adapter shows, which a pending
				// reload has already replaced in the field.
				Contest contest = adapter.getItem(position);
				// The pool is cleared whenever a contest is chosen, so the bet screen sees exactly
				// one of the two.
				if (contest.isJoined()) {
					app.setContest(contest);
					app.setPool(null);
					
					if (line != null) {
						Intent i = new Intent(PlaceWagerActivity.this,
								InputBetActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.fade_in, R.anim.hold);
					} else if (answer != null) {
						Intent i = new Intent(PlaceWagerActivity.this,
								InputBetActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.fade_in, R.anim.hold);
					}
				} else {
					app.setContest(contest);
					app.setPool(null);
					// The value 2 only marks that a reload is wanted on return. Request code 1
					// ties the result to the contest branch of onActivityResult.
					checkIfFirstLoad = 2;
					Intent i = new Intent(PlaceWagerActivity.this, ContestInfoViewActivity.class);
					i.putExtra("bet_flow", true);

					startActivityForResult(i, 1);
					overridePendingTransition(R.anim.fade_in, R.anim.hold);
				}
			}
		});
	}

	/**
	 * Clears contests instead of pools. The pools field is replaced wholesale by the response list
	 * in success.
	 */
	private void getAllPools() {
		showLoadingMessage();

		contests = new ArrayList<Contest>();
		filteredPools = new ArrayList<Pool>();

		String access_token = Utility.getPrefs(context,
				Constants.kAccessToken);
		RestClient client = new RestClient("");
		client.getApiService().getMyPools(access_token,
				new retrofit.Callback<PoolResponse>() {
					@Override
					public void success(PoolResponse poolResponse,
							Response response) {
						pd.hide();
						pools = poolResponse.getPools();
						filterPoolsForCurrentLeague();
					}

					@Override
					public void failure(RetrofitError error) {
						pd.hide();
						if (error.getResponse() != null
								&& error.getResponse().getStatus() == 401) {
							Intent i = new Intent(PlaceWagerActivity.this,
									LoginOrRegisterActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						} else
							Toast.makeText(context,
									Utility.getZalvadexError(error),
									Toast.LENGTH_LONG).show();
					}
				});
	}

	private void filterPoolsForCurrentLeague() {
		filteredPools = new ArrayList<Pool>();
		for (Pool pool : pools) {
			boolean isLeagueInPool = false;
			// A pool's leagues come from its pool type. Matching follows the same any-league rule
			// as for contests.
			for (League league : pool.getPoolType().getLeagues()) {
				if (league.getId() == game.getLeagueId()) {
					isLeagueInPool = true;
				}
			}
			if (isLeagueInPool) {
				filteredPools.add(pool);
			}
		}

		setFilteredPoolsAdapter();
	}

	private void setFilteredPoolsAdapter() {
		final PoolsAdapter adapter = new PoolsAdapter(context, filteredPools);
		lvContest.setAdapter(adapter);
		lvContest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Pool pool = adapter.getItem(position);

				if (pool.isJoined()) {
					app.setContest(null);
					app.setPool(pool);

					if (line != null) {
						Intent i = new Intent(PlaceWagerActivity.this,
								InputBetActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.fade_in, R.anim.hold);
					} else if (answer != null) {
						Intent i = new Intent(PlaceWagerActivity.this,
								InputBetActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.fade_in, R.anim.hold);
					}
				} else {
					// Request code 2 routes the pool info result to showInputView(2).
					checkIfFirstLoad = 1;
					app.setContest(null);
					app.setPool(pool);

					Intent i = new Intent(PlaceWagerActivity.this,
							PoolInfoActivity.class);
					// PoolInfoActivity receives the pool id and the tag "placewagers" naming the
					// screen that opened it.
					i.putExtra("pool_id", pool.getId());
					i.putExtra("from_screen", "placewagers");
					startActivityForResult(i, 2);
					overridePendingTransition(R.anim.push_up_in, R.anim.hold);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Mirrors the back button so both exits play the same slide animation.
		finish();
		overridePendingTransition(R.anim.left_to_right_enter,
				R.anim.left_rto_right_exit);
	}

	private void showLoadingMessage() {
		// A new dialog is created on each call, so the pd field always points at the latest
		// request's dialog. Touches outside it do not dismiss it.
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(true);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Switching tabs first binds whatever filtered list that tab last held, then fetches fresh
		// data. Ids other than the two buttons do nothing.
		switch (checkedId) {
		case R.id.rbContest:
			setFilteredContestAdapter();
			getAllContest();
			break;
		case R.id.rbPools:
			setFilteredPoolsAdapter();
			getAllPools();
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the checked button's view id rather than a position. onCreate reads it back to
		// restore the tab.
		outState.putInt("selectedIndex", segmentWagers.getCheckedRadioButtonId());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The two request codes are checked in separate try blocks. If the info screen returned no
		// intent or no "JOINED" extra, the resulting exception is printed and nothing opens.
		try {
			if (requestCode == 2) {
				// A result of "YES", matched ignoring case, from pool info (request 2) goes on to
				// the bet screen.
				if (data.getStringExtra("JOINED").equalsIgnoreCase("YES")) {
					showInputView(2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (requestCode == 1) {
				// A result of "YES" from contest info (request 1) likewise goes on to the bet
				// screen.
				if (data.getStringExtra("JOINED").equalsIgnoreCase("YES")) {
					showInputView(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
