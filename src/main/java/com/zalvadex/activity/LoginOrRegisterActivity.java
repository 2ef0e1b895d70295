package com.zalvadex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.SharedPreferencesManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;

// This Activity let the user select whether they would like to log into an
// existing Zalvadex account or create a new one.

public class LoginOrRegisterActivity extends ActionBarActivity implements View.OnClickListener
{
	// Main Activity UI objects
	private GothamHTFCondensedBoldButton btnCreateAccount;	// Create new account
	private GothamHTFCondensedBoldButton btnSignIn;			// Sign in to existing account
	private TextView tvTermsAndConditions;					// Terms and Conditions
	
	// Dialog box UI objects
	private Spannable termsAndConditionsSpan;
	private TextView tvScrollableDialog;
	private GothamHTFCondensedBoldButton gtbDialogOk;
	private ClickableSpan clickableTermsAndConditionsSpan;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_or_register);
		FlurryAgent.logEvent("Welcome to Zalvadex screen");

		context = this;

		// Opened from a pool invite link: the invite is sent once the user is signed in.
		Uri inviteLink = getIntent().getData();
		if (inviteLink != null) {
			HashMap<String, String> invite = new HashMap<String, String>();
			invite.put("pool", inviteLink.getQueryParameter("pool"));
			invite.put("pool_creator", inviteLink.getQueryParameter("pool_creator"));
			SharedPreferencesManager.writeString(context, Constants.kDeepLinkData, new JSONObject(invite).toString());
		}

		// Initialize buttons
		btnCreateAccount = (GothamHTFCondensedBoldButton)findViewById(R.id.btnCreateAccount);
		btnSignIn = (GothamHTFCondensedBoldButton)findViewById(R.id.btnSignIn);

		btnCreateAccount.setOnClickListener(this);
		btnSignIn.setOnClickListener(this);

		tvTermsAndConditions = (TextView)findViewById(R.id.tvTermsAndConditions);
		// The link runs from the first capital T to the first period, so it covers "Terms &
		// Conditions." with the period, given the end index + 1 below. The sentence is repeated in
		// four places, and all copies must match or the spans land on the wrong characters.
		final int desiredStartIndex = "By joining Zalvadex, you signify that you have read, understand, and agree to the Terms & Conditions."
				.indexOf("T");
		final int desiredEndIndex = "By joining Zalvadex, you signify that you have read, understand, and agree to the Terms & Conditions."
				.indexOf(".");

		// Without LinkMovementMethod the ClickableSpan never receives taps.
		tvTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
		// SPANNABLE makes getText() return a Spannable, which the cast below relies on.
		tvTermsAndConditions.setText("By joining Zalvadex, you signify that you have read, understand, and agree to the Terms & Conditions.",
				TextView.BufferType.SPANNABLE);
		tvTermsAndConditions.setTextColor(Color.WHITE);
		termsAndConditionsSpan = (Spannable)tvTermsAndConditions.getText();

		// Set up Terms & Conditions clickable link
		clickableTermsAndConditionsSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				// These variables need to be final in order to access them from inside an inner class
				final Dialog termsAndConditionsDialog = new Dialog(context);

				// The title feature must be requested before setContentView, or Android throws.
				termsAndConditionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				termsAndConditionsDialog.setContentView(R.layout.dialog_box_contest_rules);

				// assign xml resources
				tvScrollableDialog = (TextView)termsAndConditionsDialog.findViewById(R.id.tvScrollableDialogTextView);

				InputStream inputStream = null;
				try
				{
					inputStream = getResources().openRawResource(R.raw.terms_and_conditions);

					byte[] buffer = new byte[inputStream.available()];
					inputStream.read(buffer);
					String stringOfText = new String(buffer);

					tvScrollableDialog.setText(stringOfText);
				}

				catch (Exception e)
				{
					// Any failure while reading the raw file shows this message, and the dialog
					// still opens.
					tvScrollableDialog.setText("Error: can't show Terms & Conditions.");
				}
				finally
				{
					try
					{
						if (inputStream != null) inputStream.close();
					}
					catch (Exception e)
					{
					}
				}

				// Close Terms and Conditions dialog on "OK" button click
				gtbDialogOk = (GothamHTFCondensedBoldButton)termsAndConditionsDialog.findViewById(R.id.gtbDialogOkButton);

				gtbDialogOk.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						termsAndConditionsDialog.dismiss();
					}
				});

				// Show Terms & Conditions scroll dialog
				termsAndConditionsDialog.show();
			}
		};

		// Set clickable Terms & Conditions link
		termsAndConditionsSpan.setSpan(clickableTermsAndConditionsSpan, desiredStartIndex, desiredEndIndex
				+ 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// White covers the whole sentence, from 0 to its length.
		termsAndConditionsSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
				"By joining Zalvadex, you signify that you have read, understand, and agree to the Terms & Conditions.".length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvTermsAndConditions.setBackgroundColor(Color.TRANSPARENT);
	}

	// Button click handling
	public void onClick(View v)
	{
		// Views are matched by reference against the two button fields, and any other view is
		// ignored.
		if (v == btnCreateAccount)
		{
			// User would like to create a new Zalvadex account
			Intent i = new Intent(LoginOrRegisterActivity.this, CreateAccountActivity.class);
			startActivity(i);
			// 0 means no enter animation, so only the push-down exit plays.
			overridePendingTransition(0, R.anim.push_down_out);
		}

		else if (v == btnSignIn)
		{
			// User would like to log in to an existing account
			Intent i = new Intent(LoginOrRegisterActivity.this, LoginActivity.class);
			startActivity(i);
			overridePendingTransition(0, R.anim.push_down_out);
		}
	}
}
