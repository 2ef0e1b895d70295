/*
 * Checks the launcher's welcome screen, LoginOrRegisterActivity, with no server. The sign-in and
 * create-account buttons are each checked for the activity they start. The terms text is checked
 * for its one clickable link, the dialog that link opens, and the OK button that closes it.
 */
package com.zalvadex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The welcome screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own freshly
     * set-up activity.
     */
    private final LoginOrRegisterActivity welcome = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();

    @Test
    public void signInAndCreateAccountOpenTheirScreens() {
        welcome.findViewById(R.id.btnSignIn).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        welcome.findViewById(R.id.btnCreateAccount).performClick();
        // getNextStartedActivity removes the intent it returns, so this call sees only the one
        // started by the second click.
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void termsLinkOpensTheTermsAndOkClosesThem() {
        TextView terms = (TextView) welcome.findViewById(R.id.tvTermsAndConditions);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The terms text must hold exactly one link, spanning "Terms & Conditions.".
        assertEquals(1, links.length);
        assertEquals("Terms & Conditions.", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // The span's onClick is called directly, as a tap on the link text would do.
        links[0].onClick(terms);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String shown = ((TextView) dialog.findViewById(R.id.tvScrollableDialogTextView)).getText().toString();
        // The shown text is the failure message, so a wrong start is visible in the test report.
        assertTrue(shown, shown.startsWith("ZALVADEX TERMS & CONDITIONS"));

        dialog.findViewById(R.id.gtbDialogOkButton).performClick();
        assertFalse(dialog.isShowing());
    }
}
