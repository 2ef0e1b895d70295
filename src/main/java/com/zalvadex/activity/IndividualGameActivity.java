/*
 * Shows one selected event and its betting odds, opening the wager screen when the user picks an
 * outcome. onCreate reads the event from shared ZalvadexApp state and paints the backdrop. It then
 * fills the header and list through displayEventData and groups the event's lines into LineSet
 * rows through prepareLines. The code has two paths: a "CustomEvent" lists its answers, and any
 * other event lists team lines. A tap on an answer, or a call to gameLineClickedHomeButton or
 * gameLineClickedAwayButton, stores the choice in ZalvadexApp and starts PlaceWagerActivity.
 * Close, back, preview and share are handled in onClick.
 */
package com.zalvadex.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.zalvadex.adapter.CustomEventAdapter;
import com.zalvadex.adapter.IndividualGameAdapter;
import com.zalvadex.database.entity.Answer;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.Line;
import com.zalvadex.database.entity.LineSet;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.BlurBuilder;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.ui.KnockoutHTF30JuniorWelterwtTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class IndividualGameActivity extends ActionBarActivity implements View.OnClickListener {
	private final String TAG = IndividualGameActivity.class.getSimpleName();

	private RelativeLayout rlPreviewURL;
	private RelativeLayout rlIndividualGame;
	private ListView lvEventOdds;
	private ImageView ivClose;
	private GothamHTFCondensedBoldTextView tvTeamName;
	private GothamHTFCondensedBoldTextView tvTeamScore;
	private KnockoutHTF30JuniorWelterwtTextView tvEventTime;
	private GothamHTFCondensedBoldButton btnPreview;
	private ImageView iv_aig_share;

	private Context context;
	private ZalvadexApp app;
	private Event game;
	/**
	 * Rows for the team-event odds list. prepareLines adds at most three, in the fixed order
	 * spread, money line, over/under, and only for kinds that have at least one line.
	 */
	private ArrayList<LineSet> lineSets = new ArrayList<LineSet>();
	/**
	 * Team colours with the 0x66 alpha prefix added. onCreate and displayEventData both compute
	 * them, so they are recalculated on each call.
	 */
	private int homeColor;
	private int awayColor;
	private int sdk;
	private View vColorGradient;
	/**
	 * Buckets that prepareLines sorts the event's lines into by type. They are never cleared, so
	 * prepareLines assumes it runs once per activity instance.
	 */
	private ArrayList<Line> spreadArray = new ArrayList<Line>();
	private ArrayList<Line> moneyArray = new ArrayList<Line>();
	private ArrayList<Line> overUnderArray = new ArrayList<Line>();

	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_game);
		context = this;
		app = (ZalvadexApp) getApplication();
		// The selected event is null when nothing was stored in app state. Every step below that
		// reads it is guarded, and the preview section is hidden in that case.
		game = app.getSelectedIndividualGame();

		ivClose = (ImageView) findViewById(R.id.ivClose);
		ivClose.setOnClickListener(this);

		iv_aig_share = (ImageView) findViewById(R.id.iv_aig_share);
		iv_aig_share.setOnClickListener(this);

		tvTeamName = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvTeamName);
		btnPreview = (GothamHTFCondensedBoldButton) findViewById(R.id.btnPreview);
		btnPreview.setOnClickListener(this);
		tvTeamScore = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvTeamScore);
		tvEventTime = (KnockoutHTF30JuniorWelterwtTextView) findViewById(R.id.tvEventTime);
		rlIndividualGame = (RelativeLayout) findViewById(R.id.rlIndividualGame);
		vColorGradient = findViewById(R.id.vColorGradient);
		rlPreviewURL = (RelativeLayout) findViewById(R.id.rlPreviewURL);
		lvEventOdds = (ListView) findViewById(R.id.lvLiveOdds);

		if (game != null) {
			GradientDrawable colorHomeAway;
			// A custom event has no teams, so it gets only the blurred backdrop and no team-colour
			// gradient.
			if (game.getContextType().equalsIgnoreCase("CustomEvent")) {
				sdk = android.os.Build.VERSION.SDK_INT;
				// View.setBackground exists only from API 16 (Jelly Bean), so older devices use
				// the deprecated setBackgroundDrawable with the same bitmap.
				if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					rlIndividualGame.setBackgroundDrawable(new BitmapDrawable(getResources(), app
							.getBlurBitmapActivity()));
				}
				else {
					rlIndividualGame.setBackground(new BitmapDrawable(getResources(), app.getBlurBitmapActivity()));
				}
			}
			else {
				// The team colour is prefixed with alpha 66 hex. For a colour of FF0000 the string
				// is #66FF0000, which is red at 102/255 (about 40%) opacity.
				homeColor = Color.parseColor("#66" + game.getHomeTeam().getColor());
				awayColor = Color.parseColor("#66" + game.getAwayTeam().getColor());
				// Away comes first, so with LEFT_RIGHT the gradient runs from the away colour on
				// the left to the home colour on the right.
				int colors[] = new int[] { awayColor, homeColor };
				colorHomeAway = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
				sdk = android.os.Build.VERSION.SDK_INT;
				if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					rlIndividualGame.setBackgroundDrawable(new BitmapDrawable(getResources(), app
							.getBlurBitmapActivity()));
					vColorGradient.setBackgroundDrawable(colorHomeAway);
				}
				else {
					rlIndividualGame.setBackground(new BitmapDrawable(getResources(), app.getBlurBitmapActivity()));
					vColorGradient.setBackground(colorHomeAway);
				}
			}
		}
		// This runs before prepareLines. For a team event, the adapter is built with the lineSets
		// field while that list is still empty, and prepareLines fills the same field afterwards.
		if (game != null) displayEventData();
		if (game != null && game.getLines() != null) {
			prepareLines();
		}
		// The preview section is hidden when there is no event or it has no preview URL.
		if (game == null || game.getPreviewURL() == null) {
			rlPreviewURL.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * Fills the header and the odds list. For a custom event, the list shows its answers and
	 * handles taps here. For any other event, it shows the date, home team and team names, and
	 * IndividualGameAdapter receives this activity and the lineSets rows.
	 */
	public void displayEventData() {

		if (game.getContextType().equalsIgnoreCase("CustomEvent")) {
			tvTeamName.setText(game.getTitle());
			tvEventTime.setText(game.getSubtitle2().toUpperCase());
			final ArrayList<Answer> answers = game.getAnswers();
			lvEventOdds.setAdapter(new CustomEventAdapter(context, answers));
			lvEventOdds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position indexes the same answers list that was given to
					// CustomEventAdapter.
					Answer answer = answers.get(position);
					// The selected line is cleared so that the wager screen sees only the answer
					// as the current pick.
					app.setSelectedLine(null);
					app.setSelectedAnswer(answer);
					// A blurred capture of the current screen goes into the same app slot that
					// onCreate reads for its own backdrop.
					View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
					app.setBlurBitmapActivity(BlurBuilder.blur(contentView));
					Intent intent = new Intent(IndividualGameActivity.this, PlaceWagerActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_to_left_enter, R.anim.right_to_left_exit);
				}
			});
		}
		else {
			homeColor = Color.parseColor("#66" + game.getHomeTeam().getColor());
			awayColor = Color.parseColor("#66" + game.getAwayTeam().getColor());

			// The event's start time string is parsed to a Date and reformatted. The header reads
			// "<date> @ <home team name>".
			Date date = Utility.dateFromZalvadexDateString(game.getStartTime());
			String dateString = Utility.stringFromDate(date);
			tvEventTime.setText(dateString + " @ " + game.getHomeTeam().getDisplayName());
			tvTeamName.setText(Utility.gameSpannableStringWithHomeTeamAndAwayTeam(context, game.getHomeTeam(), game
					.getAwayTeam()));
			lvEventOdds.setAdapter(new IndividualGameAdapter(this, game, lineSets));
		}
	}

	@Override
	public void onBackPressed() {
		// The finish runs first, then the transition override, so the exit uses the hold/push-down
		// animation pair.
		finish();
		overridePendingTransition(R.anim.hold, R.anim.push_down_out);
	}

	@Override
	public void onClick(View v) {
		if (v == ivClose) {
			finish();
			overridePendingTransition(R.anim.hold, R.anim.push_down_out);
		}
		else if (v == btnPreview) {
			FlurryAgent.logEvent("Tapped LineMakers preview button");
			Intent intent = new Intent(IndividualGameActivity.this, PreviewGameActivity.class);
			String title;
			if (game.getContextType().equalsIgnoreCase("CustomEvent")) {
				title = game.getTitle().toUpperCase();
			}
			else {
				// For team events the header text is set again to the same team-name string before
				// the preview opens.
				tvTeamName.setText(Utility.gameSpannableStringWithHomeTeamAndAwayTeam(context, game.getHomeTeam(),
						game.getAwayTeam()));
				// The preview title puts away before home, for example "AWAY VS HOME" in each
				// team's display name. A custom event uses its upper-cased title instead.
				title = game.getAwayTeam().getDisplayName() + " VS " + game.getHomeTeam().getDisplayName();
			}
			intent.putExtra("TITLE", title);
			// The preview URL is passed as it is. It may be null, which is the same case that
			// hides the preview section in onCreate.
			intent.putExtra("URL", game.getPreviewURL());
			startActivity(intent);
		}
		else if (v == iv_aig_share) {
			try {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
				sharingIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"Here’s a look at the latest @ZalvadexApp  odds on #" + game.getAwayTeam().getDisplayName() + " at #" + game.getHomeTeam().getDisplayName());
				context.startActivity(Intent.createChooser(sharingIntent, "Share via"));

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sorts the event's lines into spread, money and over/under buckets, then builds one LineSet
	 * per non-empty bucket. Spread and money sets pair lines by team id into away/home slots, and
	 * the over/under set fills over/under slots by type. The matches are case-insensitive.
	 */
	private void prepareLines() {
		for (Iterator<Line> lineIterator = game.getLines().iterator(); lineIterator.hasNext();) {
			Line line = lineIterator.next();
			// The three checks are independent ifs, so a line goes into each bucket whose type it
			// matches. A type that matches none of the constants is dropped.
			if (line.getType().equalsIgnoreCase(Constants.kSpreadType)) {
				spreadArray.add(line);
			}
			if (line.getType().equalsIgnoreCase(Constants.kMoneyType)) {
				moneyArray.add(line);
			}
			if (line.getType().equalsIgnoreCase(Constants.kOverType)
					|| line.getType().equalsIgnoreCase(Constants.kUnderType)) {
				overUnderArray.add(line);
			}
		}
		if (spreadArray.size() > 0) {
			LineSet lineSet = new LineSet();
			lineSet.setLineTitle(Constants.kStraightSpreadTitle);
			for (Iterator<Line> lineIterator = spreadArray.iterator(); lineIterator.hasNext();) {
				Line line = lineIterator.next();
				// Each line is matched to a slot by team id. A line whose team id matches neither
				// team is ignored. If several lines match one team, the setter is called once for
				// each of them.
				if (line.getTeamId() == game.getAwayTeam().getId()) {
					lineSet.setAwayLine(line);
				}
				else if (line.getTeamId() == game.getHomeTeam().getId()) {
					lineSet.setHomeLine(line);
				}
			}
			lineSets.add(lineSet);
		}
		if (moneyArray.size() > 0) {
			LineSet lineSet = new LineSet();
			lineSet.setLineTitle(Constants.kMoneyLineTitle);
			for (Iterator<Line> lineIterator = moneyArray.iterator(); lineIterator.hasNext();) {
				Line line = lineIterator.next();
				if (line.getTeamId() == game.getAwayTeam().getId()) {
					lineSet.setAwayLine(line);
				}
				else if (line.getTeamId() == game.getHomeTeam().getId()) {
					lineSet.setHomeLine(line);
				}
			}
			lineSets.add(lineSet);
		}
		if (overUnderArray.size() > 0) {
			LineSet lineSet = new LineSet();
			lineSet.setLineTitle(Constants.kOverUnderTitle);
			for (Iterator<Line> lineIterator = overUnderArray.iterator(); lineIterator.hasNext();) {
				Line line = lineIterator.next();
				// Over and under lines share one row, with the over line in the over slot and the
				// under line in the under slot.
				if (line.getType().equalsIgnoreCase(Constants.kOverType)) {
					lineSet.setOverLine(line);
				}
				else if (line.getType().equalsIgnoreCase(Constants.kUnderType)) {
					lineSet.setUnderLine(line);
				}
			}
			lineSets.add(lineSet);
		}
	}

	/**
	 * The home-side pick takes the set's home line, or its over line when there is no home line.
	 * If neither exists, null is stored as the selected line. The selected answer is not changed
	 * here.
	 */
	public void gameLineClickedHomeButton(LineSet lineSet) {
		Line line = null;
		if (lineSet.getHomeLine() != null) {
			line = lineSet.getHomeLine();
		}
		else if (lineSet.getOverLine() != null) {
			line = lineSet.getOverLine();
		}
		app.setSelectedLine(line);
		Intent intent = new Intent(IndividualGameActivity.this, PlaceWagerActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_to_left_enter, R.anim.right_to_left_exit);
	}

	/**
	 * The away-side pick takes the away line, or the under line when there is no away line. It
	 * then clears the selected answer so that only the line is carried to the wager screen.
	 */
	public void gameLineClickedAwayButton(LineSet lineSet) {
		Line line = null;
		if (lineSet.getAwayLine() != null) {
			line = lineSet.getAwayLine();
		}
		else if (lineSet.getUnderLine() != null) {
			line = lineSet.getUnderLine();
		}
		app.setSelectedLine(line);
		app.setSelectedAnswer(null);
		Intent intent = new Intent(IndividualGameActivity.this, PlaceWagerActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_to_left_enter, R.anim.right_to_left_exit);
	}
}
