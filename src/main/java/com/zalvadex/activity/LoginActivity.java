/*
 * Signs the user in with either Facebook or the email and password form, and both paths go through
 * one authentication request. The Facebook callback stores the token and calls authenticateUser,
 * and the Next button calls it directly. A non-empty facebookToken selects the Facebook grant;
 * otherwise the form is checked first. On success the access token and user id are saved to
 * preferences and HomeActivity starts in a new task. On failure an alert is shown and the token
 * cleared. onActivityResult must pass results to callbackManager, or the Facebook callback never
 * runs.
 */
package com.zalvadex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.ApiService;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.UserAuthResponse;

import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener
{
    private static final String TAG = "LoginActivity";

    public GothamHTFCondensedBoldTextView tvActionBarTitle;
    public GothamHTFCondensedBoldButton btnLeft, btnRight;

    private LoginButton fbAuthButton;
    private Context context;
    private ProgressDialog pd;
    private ZalvadexApp app;
    private RestClient restClient;
    private ApiService apiService;
    private CallbackManager callbackManager;
    /**
     * Only the email read permission is requested from Facebook.
     */
    private List<String> readPermissions = Arrays.asList("email");
    /**
     * All of these are set to "" in onCreate, so the isEmpty checks in authenticateUser never see
     * null.
     */
    private String facebookToken, firstName, lastName, email, password;
    private EditText etEmail, etPassword;
    private GothamHTFCondensedBoldButton btnForgotPassword;

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            authenticateUser();
        }
    };

    /**
     * Cancel and the system back key both finish with the same push_up_in animation.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        tvActionBarTitle = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvActionBarTitle);
        btnLeft = (GothamHTFCondensedBoldButton) findViewById(R.id.btnLeft);
        btnRight = (GothamHTFCondensedBoldButton) findViewById(R.id.btnRight);

        btnLeft.setOnClickListener(cancelClickListener);
        btnRight.setOnClickListener(nextClickListener);

        context = this;
        app = (ZalvadexApp) getApplication();
        restClient = new RestClient();
        apiService = restClient.getApiService();
        facebookToken = "";
        firstName = "";
        lastName = "";
        email = "";
        password = "";

        fbAuthButton = (LoginButton) findViewById(R.id.authButton);
        fbAuthButton.setReadPermissions(readPermissions);

        etEmail = (EditText) findViewById(R.id.etEmail);

        etPassword = (EditText) findViewById(R.id.etPassword);

        btnForgotPassword = (GothamHTFCondensedBoldButton) findViewById(R.id.btnForgotPassword);
        btnForgotPassword.setOnClickListener(this);

        // One dialog is built here and reused: shown at the start of each attempt, hidden when an
        // attempt stops, and dismissed in onDestroy.
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        // Logging out first clears any earlier Facebook session before the callback is registered.
        LoginManager.getInstance().logOut();
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, fbCallback);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Dismissing here also covers a successful login, which starts HomeActivity without hiding
        // the dialog.
        pd.dismiss();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

    }

    FacebookCallback<LoginResult> fbCallback = new FacebookCallback<LoginResult>()
    {
        @Override
        public void onSuccess(LoginResult loginResult)
        {
            // The token comes from AccessToken.getCurrentAccessToken and is sent straight to
            // authenticateUser, whose non-empty check then skips the form entirely.
            facebookToken = AccessToken.getCurrentAccessToken().getToken();
            authenticateUser();
        }

        @Override
        public void onCancel()
        {

        }

        @Override
        public void onError(FacebookException exception)
        {
            Toast.makeText(context, "Failed to login with Facebook.", Toast.LENGTH_SHORT).show();
        }
    };

    private void authenticateUser()
    {
        // Clears the saved token and user id before each attempt, so a failed attempt leaves no
        // earlier session in preferences.
        pd.show();

        Utility.savePrefs(context, Constants.kAccessToken, null);
        Utility.savePrefs(context, Constants.kUserId, null);

        String grantType, accountType;

        if(!facebookToken.isEmpty())
        {
            grantType = "ZalvadexGrant";
            accountType = "facebook";
        }
        else
        {
            grantType = "password";
            accountType = "email";

            email = etEmail.getText().toString().trim();

            password = etPassword.getText().toString();


            // The checks run in order: empty email, then invalid format, then empty password. Each
            // hides the dialog, marks the field and returns without sending a request.
            if(email.isEmpty() )
            {
                pd.hide();
                etEmail.setError("Enter an email.");
                return;
            }
            else if (!Utility.isEmailValid(email))
            {
                pd.hide();
                etEmail.setError("Enter a valid email address.");
                return;
            }
            else if(password.isEmpty())
            {
                pd.hide();
                etPassword.setError("Enter a password.");
                return;
            }
            else if(!firstName.isEmpty() && !lastName.isEmpty())
            {
                grantType = "ZalvadexGrant";
            }
        }

        // The device's ANDROID_ID is sent along with the credentials as the device identifier.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        apiService.performZalvadexAuthentication(Constants.kClientId, Constants.kClientSecret, firstName,
                lastName, grantType, accountType, email, password, facebookToken,
                deviceId, new retrofit.Callback<UserAuthResponse>() {
                    @Override
                    public void success(UserAuthResponse userAuthResponse, Response response)
                    {
                        Utility.savePrefs(context, Constants.kAccessToken, userAuthResponse.getAccessToken());
                        // The user id is stored as a string built with + "".
                        Utility.savePrefs(context, Constants.kUserId, userAuthResponse.getUser().getId() + "");

                        Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                        // CLEAR_TASK together with NEW_TASK empties the back stack, so going back
                        // from HomeActivity does not return to this login screen.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(i);
                    }

                    @Override
                    public void failure(RetrofitError error)
                    {
                        Utility.alert(context, "ERROR", "Failed to login.");
                        // The next attempt is made with the form unless Facebook signs in again.
                        facebookToken = "";
                        pd.hide();
                    }
                });
    }

    @Override
    public void onClick(View v)
    {
        // Only the forgot-password button uses this listener; it opens Constants.forgotPasswordURL
        // in a browser.
        if(v == btnForgotPassword)
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.forgotPasswordURL));
            startActivity(browserIntent);
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
    }
}
