/*
 * Lets the user type a wager amount for the selection stored in ZalvadexApp and submits it. The
 * selection is a line or an answer, within a contest or a pool. onCreate reads that state once and
 * fills the title, limits and image. The TextWatcher callbacks keep the amount, at-risk and to-win
 * labels in step with the typed text. A tap on the place-bet view posts the wager through
 * ApiService with the access token from preferences. On success the screen finishes; a 401 opens
 * the login screen and any other failure shows a toast.
 */
package com.zalvadex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalvadex.database.entity.Answer;
import com.zalvadex.database.entity.Contest;
import com.zalvadex.database.entity.Event;
import com.zalvadex.database.entity.Line;
import com.zalvadex.database.entity.Pool;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.GothamHTFCondensedBoldEditText;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.ApiService;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.PlaceWagerResponse;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InputBetActivity extends ActionBarActivity implements View.OnClickListener, TextWatcher {
	private static final String TAG = "InputBetActivity";

	private Context context;
	private ZalvadexApp app;
	private RelativeLayout rlContainer;
	private ImageView ivContest;
	private GothamHTFCondensedBoldTextView tvTitle;
	private GothamHTFCondensedBoldTextView tvContestTitle;
	private GothamHTFCondensedBoldTextView tvPointsAvailable;
	private GothamHTFCondensedBoldTextView tvMaxBetValue;
	private GothamHTFCondensedBoldTextView btnPlaceBet;
	private GothamHTFCondensedBoldTextView tvAtRiskPoints;
	private GothamHTFCondensedBoldTextView tvToWinPoints;
	private GothamHTFCondensedBoldTextView tvUserBetValue;
	private GothamHTFCondensedBoldEditText etBetValue;

	/**
	 * The selection is a snapshot taken from app state in onCreate. Later taps and text changes
	 * use these fields, not fresh reads.
	 */
	private Line line;
	private Answer answer;
	private Contest contest;
	private Event game;
	private Pool pool;

	private ProgressDialog pd;
	private RestClient restClient;
	private ApiService apiService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_bet);
		context = this;
		app = (ZalvadexApp) getApplication();
		rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
		// The blurred bitmap saved in app state by the previous screen becomes this screen's
		// backdrop. The API 16 check chooses setBackground or the older setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			rlContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), app.getBlurBitmapActivity()));
		}
		else {
			rlContainer.setBackground(new BitmapDrawable(getResources(), app.getBlurBitmapActivity()));
		}
		contest = app.getContest();
		game = app.getSelectedIndividualGame();
		line = app.getSelectedLine();
		answer = app.getSelectedAnswer();
		pool = app.getPool();
		Log.d(TAG, "LINE " + line + " GAME " + game);
		restClient = new RestClient("");
		apiService = restClient.getApiService();
		ivContest = (ImageView) findViewById(R.id.ivContest);
		tvTitle = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvTitle);
		tvContestTitle = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvContestTitle);
		tvPointsAvailable = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvPointsAvailable);
		tvMaxBetValue = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvMaxBetValue);
		btnPlaceBet = (GothamHTFCondensedBoldTextView) findViewById(R.id.btnPlaceBet);
		btnPlaceBet.setOnClickListener(this);
		tvAtRiskPoints = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvAtRiskPoints);
		tvToWinPoints = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvToWinPoints);
		tvUserBetValue = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvUserBetValue);
		tvUserBetValue.setOnClickListener(this);
		etBetValue = (GothamHTFCondensedBoldEditText) findViewById(R.id.etBetValue);
		etBetValue.addTextChangedListener(this);

		// When both are present, the line takes priority over the answer for the title. The same
		// priority decides the request parameters in onClick.
		if (line != null) {
			tvTitle.setText(Utility.titleForLine(line, game) + "");
		}
		else if (answer != null) {
			tvTitle.setText(answer.getTitle().toUpperCase() + "");
		}
		// A contest takes priority over a pool, both for display here and for the id sent in
		// onClick.
		if (contest != null) {
			tvContestTitle.setText(contest.getTitle().toUpperCase() + "");
			// An exception while reading or formatting the numbers is only printed. Any label not
			// yet set keeps its layout text.
			try {
				tvMaxBetValue.setText(Utility.getFormattedNumber(contest.getMaxWager()) + "pts");
				tvPointsAvailable.setText(Utility.getFormattedNumber(contest.getMe().getPoints()
						.getAvailable())
						+ "pts");
			} catch (Exception e) {

				e.printStackTrace();
			}
			// Picasso loads the image scaled to the view's size and centre-cropped.
			Picasso.with(context).load(contest.getBigPictureUrl()).fit().centerCrop().into(ivContest);
		}
		else if (pool != null) {
			tvContestTitle.setText(pool.getPoolType().getTitle().toUpperCase() + "");
			try {
				tvMaxBetValue.setText(Utility.getFormattedNumber(pool.getPoolType().getMaxWager()) + "pts");
				tvPointsAvailable.setText(Utility.getFormattedNumber(pool.getMe().getPoints()
						.getAvailable())
						+ "pts");

			} catch (Exception e) {

				e.printStackTrace();
			}
			Picasso.with(context).load(pool.getPoolType().getPictureUrl()).fit().centerCrop().into(ivContest);
		}
		// The keyboard is opened as soon as the screen appears, so the user can type the amount at
		// once.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		ImageView contestCloseButton = (ImageView) findViewById(R.id.ivClose);
		contestCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The keyboard is hidden before finishing, as it is in onBackPressed, because the
				// keyboard was forced open in onCreate.
				hideKeyboard();
				finish();
				overridePendingTransition(R.anim.hold, R.anim.fade_out);
			}
		});
	}

	private void showLoadingMessage() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(true);
		pd.setMessage("Loading...");
		// Touches outside the dialog do not dismiss it. It stays until the request callback hides
		// it.
		pd.setCanceledOnTouchOutside(false);
		pd.show();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		finish();
		overridePendingTransition(R.anim.hold, R.anim.fade_out);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The edit field's window token identifies the window whose keyboard is closed.
		imm.hideSoftInputFromWindow(etBetValue.getWindowToken(), 0);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The amount label is made visible the first time the text changes.
		if (tvUserBetValue.getVisibility() != View.VISIBLE)
			tvUserBetValue.setVisibility(View.VISIBLE);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Recomputes all three point labels from the typed text. An empty field resets each label
		// to "0pts".
		String editText = etBetValue.getText().toString().trim();
		if (!editText.equalsIgnoreCase("")) {
			// All non-digits are removed before parsing, so "1,250" becomes "1250" and is shown
			// formatted with a "pts" suffix.
			String numbersOnlyText = editText.replaceAll("[^0-9]+", "");
			String formattedNumberString = Utility.getFormattedNumber(new Double(numbersOnlyText));
			tvUserBetValue.setText(formattedNumberString + "pts");
			tvAtRiskPoints.setText(formattedNumberString + "pts");
			Log.d(TAG, " numbersOnlyText " + numbersOnlyText);
			double pointsToWin;
			// The to-win value for a custom event uses type "custom" and the answer's value. Any
			// other event uses the line's type and line value. So this relies on answer being set
			// for custom events and line being set otherwise.
			if (game.getContextType().equalsIgnoreCase("CustomEvent")) {
				pointsToWin = Utility.pointsToWinForWager(new Double(numbersOnlyText), "custom", answer.getValue());
			}
			else {
				pointsToWin = Utility.pointsToWinForWager(new Double(numbersOnlyText), line.getType(), line.getLine());
			}
			tvToWinPoints.setText(Utility.getFormattedNumber(pointsToWin) + "pts");
		}
		else {
			tvUserBetValue.setText("0pts");
			tvAtRiskPoints.setText("0pts");
			tvToWinPoints.setText("0pts");
		}
	}

	@Override
	public void onClick(View v) {
		// The dialog is shown before the request is built, and both callbacks hide it.
		if (v == btnPlaceBet) {
			showLoadingMessage();
			restClient = new RestClient("");
			apiService = restClient.getApiService();
			String access_token = Utility.getPrefs(context, Constants.kAccessToken);
			HashMap<String, String> param = new HashMap<String, String>();
			String s = etBetValue.getText().toString();
			// An empty field becomes the string "0", so the amount sent is 0. Otherwise the raw
			// field text is parsed as it is.
			long betValue = Long.parseLong("" + (s.equalsIgnoreCase("") ? 0 : s));
			// The request carries contest_id or pool_id (contest first), plus line or answer_id
			// (line first), plus amount. If neither container nor neither selection is set, the
			// map goes out without those keys.
			if (line != null) {
				if (contest != null) {
					param.put("contest_id", "" + contest.getId());
					param.put("line", "" + line.getId());
					param.put("amount", "" + betValue);
				}
				else if (pool != null) {
					param.put("pool_id", "" + pool.getId());
					param.put("line", "" + line.getId());
					param.put("amount", "" + betValue);
				}
			}
			else if (answer != null) {
				if (contest != null) {
					param.put("contest_id", "" + contest.getId());
					param.put("answer_id", "" + answer.getId());
					param.put("amount", "" + betValue);
				}
				else if (pool != null) {
					param.put("pool_id", "" + pool.getId());
					param.put("answer_id", "" + answer.getId());
					param.put("amount", "" + betValue);
				}
			}
			apiService.placeWager(access_token, param, new Callback<PlaceWagerResponse>() {
				@Override
				public void success(PlaceWagerResponse placeWagerResponse, Response response) {
					pd.hide();
					hideKeyboard();
					finish();
				}

				@Override
				public void failure(RetrofitError error) {
					pd.hide();
					// A 401 response opens the login/register screen and leaves this screen open.
					// Every other failure, including one with no response, shows the error text
					// from Utility.getZalvadexError.
					if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
						Intent i = new Intent(InputBetActivity.this, LoginOrRegisterActivity.class);
						startActivity(i);

					}
					else {
						Toast.makeText(context, Utility.getZalvadexError(error), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		else if (v == tvUserBetValue) {
			// A tap on the amount label puts focus back on the edit field and asks for the
			// keyboard, so the user can resume typing after dismissing it.
			etBetValue.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(etBetValue, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
