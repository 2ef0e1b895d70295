/*
 * Drives the account-creation and login screens under Robolectric: the tests fill EditText fields,
 * press the screens' buttons and hand back activity results for the gallery, the camera and the
 * Facebook sign-in. They then check what reached the server by reading /me with the access token
 * the screen saved in preferences. registerAndUpload is the shared finishing path for
 * registration: it submits a valid form, waits for HomeActivity and downloads the profile picture
 * the new account uploaded. facebook replays the Facebook screen's own result into the calling
 * activity. The validation tests read each field's error text and the message of the latest
 * non-progress alert.
 */
package com.zalvadex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;
import com.zalvadex.ServerTest;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering and logging in against the server stand-in. */
public class AccountsTest extends ServerTest {

    /**
     * Picks the gallery entry of the picture chooser, returns a red PNG as the gallery's answer,
     * and expects the upload to be byte-for-byte the thumbnail the screen wrote.
     */
    @Test
    public void registerWithTheFormAndAGalleryPicture() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before they are clicked.
        CreateAccountActivity screen = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();

        screen.findViewById(R.id.profile_image).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the chooser is the gallery, as the ACTION_GET_CONTENT check below confirms;
        // item 1 is the camera, used in the taken-picture test.
        shadowOf(choice).clickOnItem(0);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Delivers the result through onActivityResult as a gallery app would, with a file Uri to
        // the temporary PNG as its data.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Color.RED))));

        // The downloaded bytes must equal the single *_thumb.jpg under the screen's external files
        // folder, so the thumbnail file itself is what was uploaded.
        assertArrayEquals(Utility.readFile(thumbnailOf(screen)), registerAndUpload(screen));
    }

    /** The platform hands a camera's file output to the media store; this answers with the file itself. */
    public static class MediaStoreScanner extends ContentProvider {
        /**
         * Answers every call by turning arg into a file Uri under EXTRA_STREAM, so arg must be a
         * filesystem path. The other overrides return null or 0, and only this call is expected to
         * be used.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Native graphics give Bitmap real pixel data, which the check on the decoded upload's centre
     * pixel needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerWithTheFormAndATakenPicture() throws Exception {
        // Registered under the media store's authority, so calls the app makes to MediaStore reach
        // MediaStoreScanner.
        Robolectric.setupContentProvider(MediaStoreScanner.class, MediaStore.AUTHORITY);
        CreateAccountActivity screen = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();

        screen.findViewById(R.id.profile_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its picture where it was asked to
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Puts a blue PNG at the EXTRA_OUTPUT path and replaces any file the screen already
        // created there.
        java.nio.file.Files.copy(picture(Color.BLUE).toPath(), new File(output.getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The camera result carries no data intent, so the screen has to find the picture at the
        // output path it asked for.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        byte[] uploaded = registerAndUpload(screen);
        Bitmap image = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        // A colour range at the centre rather than exact bytes: blue above 200 and red below 60
        // still passes if the uploaded image's colours shift slightly.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    /** Fills the form, presses NEXT, and returns the picture the new account uploaded. */
    private byte[] registerAndUpload(CreateAccountActivity screen) throws Exception {
        fill(screen, R.id.etFirstName, "Ada");
        fill(screen, R.id.etLastName, "Lovelace");
        fill(screen, R.id.etEmail, "ada@example.com");
        fill(screen, R.id.etPassword, "secret1");
        // Every field is filled with a valid value, so the press goes straight to the server
        // instead of stopping at a field error.
        screen.findViewById(R.id.next_btn_create_account).performClick();

        Intent home = awaitHome(screen);
        // assertEquals on the whole flag set means no flag other than NEW_TASK and CLEAR_TASK may
        // be on the home intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        String token = Utility.getPrefs(screen, Constants.kAccessToken);
        JsonObject me = call("GET", "/me", token, null, null).getAsJsonObject("users");
        assertEquals("Ada", me.get("first_name").getAsString());
        // The user id saved in preferences must be the same string the server reports for the
        // token's account.
        assertEquals(me.get("id").getAsString(), Utility.getPrefs(screen, Constants.kUserId));

        // The picture field reads as JSON null until the upload lands, which can be after
        // HomeActivity opens, so the test waits for it to be filled.
        await(() -> !call("GET", "/me", token, null, null).getAsJsonObject("users").get("picture").isJsonNull());
        // /me is read again because the value inside the wait's condition is not kept.
        String pictureUrl = call("GET", "/me", token, null, null).getAsJsonObject("users").get("picture").getAsString();
        try (InputStream in = new URL(pictureUrl).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Validation runs field by field: an empty form reports only the first name, and once the name
     * is filled the malformed email is reported. Neither case opens an alert; only the server's
     * refusal of the taken email does.
     */
    @Test
    public void registerChecksTheFormInOrderAndRefusesATakenEmail() {
        // Creates the account first so the same email is already taken when the form is submitted.
        register("Ada", "Lovelace", "ada@example.com");
        CreateAccountActivity screen = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();

        screen.findViewById(R.id.next_btn_create_account).performClick();
        assertEquals("Enter your firstname.", error(screen, R.id.etFirstName));
        fill(screen, R.id.etFirstName, "Ada");
        fill(screen, R.id.etLastName, "Byron");
        // An address with no dot after the domain fails the screen's email check.
        fill(screen, R.id.etEmail, "ada@example");
        screen.findViewById(R.id.next_btn_create_account).performClick();
        assertNull(error(screen, R.id.etFirstName));
        assertEquals("Enter a valid email address.", error(screen, R.id.etEmail));
        assertNull(alert());

        fill(screen, R.id.etEmail, "ada@example.com");
        fill(screen, R.id.etPassword, "other22");
        screen.findViewById(R.id.next_btn_create_account).performClick();
        await(() -> alert() != null);
        assertEquals("Failed to create account.", alert());
        // A refused registration starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void logInWithTheFormAndTheForgotPasswordLink() {
        register("Ada", "Lovelace", "ada@example.com");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The email is padded with spaces, yet login succeeds below.
        fill(screen, R.id.etEmail, " ada@example.com ");
        fill(screen, R.id.etPassword, "secret1");
        screen.findViewById(R.id.btnRight).performClick();
        awaitHome(screen);
        String token = Utility.getPrefs(screen, Constants.kAccessToken);
        assertEquals(call("GET", "/me", token, null, null).getAsJsonObject("users").get("id").getAsString(),
                Utility.getPrefs(screen, Constants.kUserId));

        screen.findViewById(R.id.btnForgotPassword).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link opens a browser view intent, and only the path of its Uri is checked.
        assertEquals("/password/forgot", browser.getData().getPath());
    }

    @Test
    public void logInChecksTheFormAndRefusesAWrongPassword() {
        register("Ada", "Lovelace", "ada@example.com");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // With both fields empty only the email error appears; the password error shows on the
        // next press, once the email is filled.
        screen.findViewById(R.id.btnRight).performClick();
        assertEquals("Enter an email.", error(screen, R.id.etEmail));
        fill(screen, R.id.etEmail, "ada@example.com");
        screen.findViewById(R.id.btnRight).performClick();
        assertEquals("Enter a password.", error(screen, R.id.etPassword));
        assertNull(alert());

        fill(screen, R.id.etPassword, "wrong-one");
        screen.findViewById(R.id.btnRight).performClick();
        await(() -> alert() != null);
        assertEquals("Failed to login.", alert());
        // A failed login leaves the saved access token as an empty string, not null.
        assertEquals("", Utility.getPrefs(screen, Constants.kAccessToken));
    }

    @Test
    public void facebookRegistersThenLogsInTheSameAccount() {
        // The Facebook identity with id 1001 is used twice: registering creates the account and
        // logging in afterwards must resolve to the same kUserId.
        System.setProperty("zalvadex.facebook", "{\"id\":\"1001\",\"first_name\":\"Jane\",\"last_name\":\"Doe\"}");
        CreateAccountActivity register = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        facebook(register);
        awaitHome(register);
        String id = Utility.getPrefs(register, Constants.kUserId);
        JsonObject me = call("GET", "/me", Utility.getPrefs(register, Constants.kAccessToken), null, null).getAsJsonObject("users");
        assertEquals("Jane", me.get("first_name").getAsString());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        facebook(login);
        awaitHome(login);
        assertEquals(id, Utility.getPrefs(login, Constants.kUserId));
    }

    @Test
    public void facebookWithoutAnIdentityFails() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        facebook(login);
        // The toast is already there when facebook() returns, before the main looper is idled.
        assertEquals("Failed to login with Facebook.", ShadowToast.getTextOfLatestToast());
        // Runs anything still queued on the main thread, so the token check sees its final state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Utility.getPrefs(login, Constants.kAccessToken));
    }

    @Test
    public void afterAFailedFacebookSignInTheFormLogsIn() {
        System.setProperty("zalvadex.facebook", "{\"id\":\"1001\",\"first_name\":\"Jane\",\"last_name\":\"Doe\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the server is out of reach for the Facebook sign-in, and back for the form's
        int port = java.net.URI.create(server.url()).getPort();
        server.stop();
        facebook(login);
        await(() -> alert() != null);
        assertEquals("Failed to login.", alert());
        // Restarted after the failed Facebook attempt; the account is registered against this new
        // instance.
        server = com.zalvadex.server.ZalvadexServer.start(port);
        String ada = register("Ada", "Lovelace", "ada@example.com");

        fill(login, R.id.etEmail, "ada@example.com");
        fill(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.btnRight).performClick();
        awaitHome(login);
        assertEquals(call("GET", "/me", ada, null, null).getAsJsonObject("users").get("id").getAsString(),
                Utility.getPrefs(login, Constants.kUserId));
    }

    /** Taps the Facebook button and hands the sign-in screen's answer back as Android would. */
    private static void facebook(Activity screen) {
        // The button starts the sign-in for a result; the request intent is then built into a
        // FacebookActivity.
        screen.findViewById(R.id.authButton).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The same intent is also recorded as a plain started activity; taking it here keeps it
        // out of later getNextStartedActivity checks, such as the one in the forgot-password test.
        assertEquals(request, shadowOf(screen).getNextStartedActivity());
        // Only create() runs, so the sign-in screen has to set its result code and intent during
        // onCreate for the next line to read them.
        ActivityController<FacebookActivity> signIn = Robolectric.buildActivity(FacebookActivity.class, request).create();
        shadowOf(screen).receiveResult(request, shadowOf(signIn.get()).getResultCode(), shadowOf(signIn.get()).getResultIntent());
    }

    private static Intent awaitHome(Activity screen) {
        Intent home = awaitStarted(HomeActivity.class);
        // A non-empty token proves the screen saved credentials before it opened HomeActivity.
        assertTrue(Utility.getPrefs(screen, Constants.kAccessToken).length() > 0);
        return home;
    }

    /** The message of the alert on screen; the sign-in screens' progress dialog is no alert. */
    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is excluded explicitly; a null result means no
        // alert, or only a progress dialog.
        return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // null when the field has no error set, which the tests use to see that an earlier error
        // was cleared.
        return error == null ? null : error.toString();
    }

    private static File picture(int color) throws Exception {
        // A 640×480 bitmap in one solid colour, so any pixel sampled from the decoded upload
        // should be that colour.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect on the written file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String thumbnailOf(Activity screen) {
        // listFiles returns null when the folder is missing, which the next assertion catches
        // before the length check.
        File[] files = new File(screen.getExternalFilesDir(null), "myfolder").listFiles((dir, name) -> name.endsWith("_thumb.jpg"));
        assertNotNull(files);
        assertEquals(1, files.length);
        return files[0].getPath();
    }
}
