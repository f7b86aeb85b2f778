/*
 * Drives the login and registration screens against the test server and checks the alerts they
 * show and the account data they store. The sign-in test steps from a blank field to a wrong
 * password to the right one. The registration test goes from mismatched passwords to success, then
 * tries a second sign-up under the same name in different case.
 */
package com.elneno.elneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.elneno.elneno.Server.Authentication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTest {

    /**
     * Sets a text field on the given screen by view id.
     */
    private static void fill(android.app.Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    @Test
    public void signInAlertsOnEmptyFieldShowsServerMessageAndStoresUser() {
        LoginActivity login = start(LoginActivity.class);
        fill(login, R.id.username, "elneno");
        login.findViewById(R.id.login).performClick();
        assertEquals("You cannot leave a field blank!", alertMessage());
        // No progress dialog means the blank field was caught before any request was sent.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof ProgressDialog);

        fill(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> alertMessage().contains("incorrect"));
        // A user id of 0 means nothing was stored after the failed sign-in.
        assertEquals(0, Authentication.getUserId(login));

        fill(login, R.id.password, "secret");
        login.findViewById(R.id.login).performClick();
        // The login screen finishes itself once the server accepts the sign-in.
        waitFor(login::isFinishing);
        assertEquals(1, Authentication.getUserId(login));
        assertEquals("elneno", Authentication.getUserName(login));
        assertFalse(Authentication.getUserToken(login).isEmpty());
    }

    @Test
    public void registerChecksPasswordsAndRefusesATakenName() {
        RegisterActivity register = start(RegisterActivity.class);
        fill(register, R.id.username, "newcomer");
        fill(register, R.id.email, "new@mail.example");
        fill(register, R.id.password, "abc");
        fill(register, R.id.password_check, "abd");
        register.findViewById(R.id.register).performClick();
        assertEquals("The passwords you entered do not match!", alertMessage());

        fill(register, R.id.password_check, "abc");
        register.findViewById(R.id.register).performClick();
        waitFor(() -> "Registration successful".equals(shadowOf(latestAlert()).getTitle().toString()));
        // The success dialog has to be confirmed before the register screen closes.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(register.isFinishing());

        RegisterActivity again = start(RegisterActivity.class);
        // This name differs from the earlier one only in case, so the expected refusal requires
        // names to be compared regardless of case.
        fill(again, R.id.username, "Newcomer");
        fill(again, R.id.email, "x@mail.example");
        fill(again, R.id.password, "abc");
        fill(again, R.id.password_check, "abc");
        again.findViewById(R.id.register).performClick();
        waitFor(() -> alertMessage().contains("already taken"));
    }

    /**
     * Wraps Robolectric's shadowOf for alert dialogs, since this class does not import it
     * statically.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
