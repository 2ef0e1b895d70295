/*
 * Registers a user by email form or Facebook login, with an optional profile picture from the
 * gallery or camera. Both routes end in authenticateUser. For the email route it validates the
 * form, then calls performZalvadexAuthentication, stores the returned token and user id, uploads
 * the picture if one was chosen, and opens HomeActivity in a cleared task. Facebook and image
 * chooser results both come in through onActivityResult: Facebook results go on to fbCallback,
 * which sets facebookToken, and picture results go to onImageChosen, which fills imageBody.
 * facebookToken decides which route authenticateUser takes, and imageBody decides whether an
 * upload follows a successful registration.
 */
package com.zalvadex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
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
import com.flurry.android.FlurryAgent;
import com.zalvadex.zalvadex.ZalvadexApp;
import com.zalvadex.ui.GothamHTFCondensedBoldButton;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.webservice.ApiService;
import com.zalvadex.webservice.RestClient;
import com.zalvadex.webservice.entity.PictureUploadResponse;
import com.zalvadex.webservice.entity.UserAuthResponse;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class CreateAccountActivity extends FragmentActivity implements View.OnClickListener, ImageChooserListener {
    private static String TAG = "CreateAccountActivity";
    private GothamHTFCondensedBoldButton cancelButtonCreateAccount;
    private GothamHTFCondensedBoldButton nextButtonCreateAccount;
    private CircleImageView profile_image;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmail;
    private EditText etPassword;
    private ZalvadexApp app;

    // Facebook
    private CallbackManager callbackManager;
    private LoginButton fbAuthButton;
    /**
     * Only the email permission is requested from Facebook.
     */
    private List<String> readPermissions = Arrays.asList("email");

    // REST API Client
    private RestClient restClient;
    private ApiService apiService;

    private Context context;
    private ProgressDialog pd;
    /**
     * An empty token means the email-form route; fbCallback fills it to switch authenticateUser to
     * the Facebook route.
     */
    private String facebookToken;
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    /**
     * Stays null until onImageChosen reads a thumbnail. After a successful registration, a
     * non-null value triggers uploadImage.
     */
    private TypedInput imageBody;
    private ImageChooserManager imageChooserManager;
    /**
     * chooserType and filePath are kept so reinitializeImageChooser can rebuild the chooser for
     * the same request.
     */
    private int chooserType;
    private String filePath;
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        }
    };

    /**
     * Order matters: index 0 (Gallery) calls chooseImage, and any other index calls takePicture,
     * in onClick.
     */
    private CharSequence[] imageCaptureOptions = { "Gallery", "Camera" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        // Flurry - track every time they reach the registration screen
        FlurryAgent.logEvent("Register Screen Loaded");

        app = (ZalvadexApp) getApplication();
        this.context = this;

        restClient = new RestClient();
        apiService = restClient.getApiService();

        // Empty strings rather than null, so the facebookToken.isEmpty() check in authenticateUser
        // does not throw before any Facebook login.
        facebookToken = "";
        firstName = "";
        lastName = "";
        email = "";
        password = "";

        profile_image = (CircleImageView) findViewById(R.id.profile_image);
        profile_image.setOnClickListener(this);

        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etLastName = (EditText) findViewById(R.id.etLastName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);

        fbAuthButton = (LoginButton) findViewById(R.id.authButton);
        fbAuthButton.setReadPermissions(readPermissions);

        cancelButtonCreateAccount = (GothamHTFCondensedBoldButton) findViewById(R.id.cancel_btn_create_account);
        cancelButtonCreateAccount.setOnClickListener(this);

        nextButtonCreateAccount = (GothamHTFCondensedBoldButton) findViewById(R.id.next_btn_create_account);
        nextButtonCreateAccount.setOnClickListener(this);

        // One shared spinner. authenticateUser shows it, and it is hidden again on a validation
        // error or a server failure, but not on success.
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        // Reset any previous Facebook session
        LoginManager.getInstance().logOut();
        // The manager must exist before registerCallback, and onActivityResult must forward
        // Facebook results to it, or fbCallback is never called.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, fbCallback);
    }

    FacebookCallback fbCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Reads the token from the SDK's current access token, which is set once login
            // succeeds.
            facebookToken = AccessToken.getCurrentAccessToken().getToken();
            // Auth with our server
            authenticateUser();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {
            Toast.makeText(context, "Failed to login with Facebook.", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs from the Next button and after a Facebook login; which route it takes depends only on
     * whether facebookToken is empty.
     */
    private void authenticateUser() {
        // Show spinner during this request
        pd.show();

        // Clears any stored token and user id first, so a failed attempt leaves neither behind.
        Utility.savePrefs(context, Constants.kAccessToken, null);
        Utility.savePrefs(context, Constants.kUserId, null);

        String grantType;
        String provider;

        // The Android device id is sent only on the email route; the Facebook route sets it to
        // null.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // The Facebook route sends only the token, and the name, email, password and device id
        // fields are set to null.
        if (!facebookToken.isEmpty()) {
            grantType = "ZalvadexGrant";
            provider = "facebook";
            // Make null for query
            firstName = null;
            lastName = null;
            email = null;
            password = null;
            deviceId = null;
        } else {
            grantType = "password";
            provider = "email";
            firstName = etFirstName.getText().toString().trim();
            lastName = etLastName.getText().toString().trim();
            email = etEmail.getText().toString().trim();
            // Unlike the other fields, the password is not trimmed, so leading and trailing spaces
            // are kept.
            password = etPassword.getText().toString();

            // Reset errors
            etFirstName.setError(null);
            etLastName.setError(null);
            etEmail.setError(null);
            etPassword.setError(null);

            // Validate form
            if (firstName.isEmpty()) {
                pd.hide();
                etFirstName.setError("Enter your firstname.");
                return;
            } else if (lastName.isEmpty()) {
                pd.hide();
                etLastName.setError("Enter your lastname.");
                return;
            } else if (email.isEmpty()) {
                pd.hide();
                etEmail.setError("Enter an email.");
                return;
            } else if (Utility.isEmailValid(email) == false) {
                pd.hide();
                etEmail.setError("Enter a valid email address.");
                return;
            } else if (password.isEmpty()) {
                pd.hide();
                etPassword.setError("Enter a password.");
                return;
            } else if(!firstName.isEmpty() && !lastName.isEmpty()) {
                grantType = "ZalvadexGrant";
            }
        }

        apiService.performZalvadexAuthentication(Constants.kClientId,
                Constants.kClientSecret,
                firstName,
                lastName,
                grantType,
                provider,
                email,
                password,
                facebookToken,
                deviceId,
                new Callback<UserAuthResponse>() {
            @Override
            public void success(UserAuthResponse userAuthResponse, Response response) {
                FlurryAgent.logEvent("Register success");
                // The token must be saved before uploadImage runs, because uploadImage reads it
                // back from prefs.
                Utility.savePrefs(context, Constants.kAccessToken, userAuthResponse.getAccessToken());

                if (imageBody != null)
                    uploadImage();

                Utility.savePrefs(context, Constants.kUserId, "" + userAuthResponse.getUser().getId());

                Intent i = new Intent(CreateAccountActivity.this, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK removes this screen from the back stack, so back does
                // not return to registration.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }

            @Override
            public void failure(RetrofitError error) {
                FlurryAgent.logEvent("Register failed");
                Utility.alert(context, "ERROR", "Failed to create account.");
                pd.hide();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
        // Results with request code 64206 go to the Facebook callback manager. Successful gallery
        // or camera results go to the image chooser, and all other results are ignored.
        if (requestCode == 64206) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK && (requestCode == ChooserType.REQUEST_PICK_PICTURE
                || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            // The manager is null when this instance did not start the chooser, so it is rebuilt
            // from chooserType and filePath before the result is submitted.
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, data);
        }
    }

    /**
     * Sends imageBody with the stored token through its own RestClient. Both callbacks are empty,
     * so the upload's outcome changes nothing, and registration goes on without waiting for it.
     */
    private void uploadImage() {
        String access_token = Utility.getPrefs(context, Constants.kAccessToken);

        RestClient restClient = new RestClient("");
        ApiService apiService = restClient.getApiService();

        apiService.uploadPicture(access_token, imageBody, new Callback<PictureUploadResponse>() {
            @Override
            public void success(PictureUploadResponse pictureUploadResponse, Response response) {

            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v == cancelButtonCreateAccount) {
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.hold);
        }

        if(v == nextButtonCreateAccount) {
            FlurryAgent.logEvent("Register Screen - Pressed Next");
            authenticateUser();
        }

        // Asks whether to use the gallery or the camera; the item index chooses the method.
        if(v == profile_image) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Take a picture");
            builder.setItems(imageCaptureOptions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == 0) {
                        chooseImage();
                    } else {
                        takePicture();
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Stores chooserType and the manager before launching, so onActivityResult can submit to the
     * same manager or rebuild an equal one. choose() returns the file path, which is kept for that
     * rebuild; any exception is only printed.
     */
    private void chooseImage() {
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(this,
                ChooserType.REQUEST_PICK_PICTURE, "myfolder", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
            Log.v(TAG, "File Path:" + filePath);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as chooseImage, but for a camera capture request.
     */
    private void takePicture() {
        chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
        imageChooserManager = new ImageChooserManager(this,
                ChooserType.REQUEST_CAPTURE_PICTURE, "myfolder", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            filePath = imageChooserManager.choose();
            Log.v(TAG, "File Path:" + filePath);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_up_in, R.anim.hold);
    }

    /**
     * Builds a manager with the saved type and path and reinitializes it with filePath, so submit
     * can find the picked or captured file.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this,
                chooserType, "myfolder", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Views are updated inside runOnUiThread, so the chooser may call this from another thread.
     * The second setImageURI, with the small thumbnail, is what stays on screen.
     */
    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (chosenImage != null) {
                    profile_image.setImageURI(Uri
                            .parse(new File(chosenImage
                                    .getFileThumbnail())
                                    .toString()));

                    profile_image.setImageURI(Uri
                            .parse(new File(chosenImage
                                    .getFileThumbnailSmall())
                                    .toString()));

                    try {
                        // The bytes come from the larger thumbnail, not the small one shown. If
                        // reading fails, imageBody keeps its previous value and the stack trace is
                        // printed.
                        Uri imgUri = Uri.parse(new File(chosenImage.getFileThumbnail()).toString());
                        byte[] imgbyte = Utility.readFile(imgUri.toString());
                        imageBody = new TypedByteArray("application/x-www-form-urlencoded", imgbyte);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onError(String reason) {

    }
}
