/*
 * Drives the login and registration screen under Robolectric against the Server rule, checking
 * form validation, server errors, the stored session and the remember-me preference. Each test
 * builds a fresh activity with open(), fills the visible fields through submit(), then waits on a
 * toast, a field error or the activity finishing. session() reads the stored user back from
 * preferences, so null means nobody is logged in. Tests that need an existing account call
 * server.logIn and then UserManager.logoutUser, so the account exists on the server while the app
 * starts logged out.
 */
package com.callafen.halas;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.callafen.halas.model.Authorize;
import com.callafen.halas.model.JsonRpcResponse;
import com.callafen.halas.util.AppPreferences_;
import com.callafen.halas.util.UserManager;
import com.google.gson.Gson;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A new Server rule for each test; the failure cases stop its server field or make it refuse a
     * named call.
     */
    @Rule
    public Server server = new Server();

    AppPreferences_ preferences = new AppPreferences_(Server.context());
    /**
     * Set by open(); every helper below reads it, so open() must run before them.
     */
    LoginActivity_ login;

    @After
    public void noToken() {
        // The Facebook token is static, so it is cleared after each test; otherwise a token set in
        // one test would let a later test's Facebook button log in.
        SimpleFacebook.setAccessToken(null);
    }

    LoginActivity_ open(boolean register) {
        // setup() takes the activity through create, start and resume, so its views are bound and
        // clickable on return.
        login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        if (register) {
            // The mode link switches to registration, which shows the email and repeat-password
            // fields and changes the button text.
            login.textViewChangeAction.performClick();
        }
        return login;
    }

    /** Fills the visible fields in form order and taps the submit button. */
    void submit(String... values) {
        EditText[] fields = {login.editTextLogin, login.editTextEmail, login.editTextPassword,
                login.editTextPasswordAgain};
        // i walks all four fields and v only the values used, so hidden fields are skipped: in
        // login mode submit("ala", "secret1") fills login and password, and submit() sets every
        // visible field to "".
        for (int i = 0, v = 0; i < fields.length; i++) {
            if (fields[i].getVisibility() == View.VISIBLE) {
                // Fields past the given values get "", which clears text left by an earlier submit
                // in the same test.
                fields[i].setText(v < values.length ? values[v++] : "");
            }
        }
        login.buttonSumbit.performClick();
    }

    void waitToast(String text) throws Exception {
        // showedToast matches any toast shown so far, not only the latest one.
        Wait.until(() -> ShadowToast.showedToast(text));
    }

    String session() {
        Authorize user = UserManager.getUser(preferences, new Gson());
        return user == null ? null : user.getSession();
    }

    void assertMainOpened() throws Exception {
        Wait.until(login::isFinishing);
        // The started intent is read from the finished activity's shadow, so this holds only after
        // the wait above.
        assertEquals(MainActivity_.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(session() != null);
    }

    static String error(EditText field) {
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void logInStoresTheUserAndTheRememberMeChoice() throws Exception {
        // The session from the first login is kept to prove that the form login gets a new one;
        // remember-me is set to false so the checkbox is what turns it on.
        String old = server.logIn("ala").getSession();
        UserManager.logoutUser(preferences);
        preferences.edit().rememberMe().put(false).apply();
        open(false);
        login.checkboxRememberMe.setChecked(true);
        submit("ala", "secret1");
        assertMainOpened();
        assertNotEquals(old, session());
        assertTrue(preferences.rememberMe().get());
    }

    @Test
    public void logInChecksAndFailures() throws Exception {
        server.logIn("ala");
        UserManager.logoutUser(preferences);
        open(false);
        // Empty fields fail locally, one error at a time: login first, then password once a login
        // is given.
        submit();
        assertEquals(login.getString(R.string.error_enter_login_email), error(login.editTextLogin));
        submit("ala");
        assertEquals(login.getString(R.string.error_enter_password), error(login.editTextPassword));

        submit("ala", "wrong1");
        // A wrong password reaches the server, and its message comes back as a toast.
        waitToast("Nieprawidłowy login lub hasło");
        // The field takes an email as well as a login.
        submit("ala@example.org", "secret1");
        assertMainOpened();

        // With the server stopped, the request fails and the generic error toast shows while the
        // screen stays open.
        open(false);
        server.server.stop();
        submit("ala", "secret1");
        waitToast(login.getString(R.string.error_unexpected));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aReplyWithAnEmptyErrorListIsASuccess() {
        // An empty msgerror list at either level must not count as an error.
        JsonRpcResponse reply = new Gson().fromJson(
                "{\"msgerror\":[],\"result\":{\"status\":200,\"msgerror\":[]}}", JsonRpcResponse.class);
        assertFalse(reply.hasError());
        assertTrue(reply.isStatus200());
    }

    @Test
    public void registerOpensTheMainScreen() throws Exception {
        open(true);
        assertEquals(login.getString(R.string.register), login.buttonSumbit.getText().toString());
        login.checkboxTerms.setChecked(true);
        submit("ola", "ola@example.org", "secret1", "secret1");
        assertMainOpened();
        // Registration does not set remember-me.
        assertFalse(preferences.rememberMe().get());
    }

    @Test
    public void registerChecksInOrderAndServerErrorsOnTheirFields() throws Exception {
        open(true);
        // Each submit adds one more value, so each check shows only once the checks before it
        // pass; the mismatch and the missing terms go to toasts, not to fields.
        submit();
        assertEquals(login.getString(R.string.error_enter_login), error(login.editTextLogin));
        submit("ola");
        assertEquals(login.getString(R.string.error_enter_email), error(login.editTextEmail));
        submit("ola", "ola@");
        assertEquals(login.getString(R.string.error_email_not_valid), error(login.editTextEmail));
        submit("ola", "ola@example.org");
        assertEquals(login.getString(R.string.error_enter_password), error(login.editTextPassword));
        submit("ola", "ola@example.org", "secret1");
        assertEquals(login.getString(R.string.error_confirm_password), error(login.editTextPasswordAgain));
        submit("ola", "ola@example.org", "secret1", "secret2");
        assertEquals(login.getString(R.string.error_password_dont_match), ShadowToast.getTextOfLatestToast());
        submit("ola", "ola@example.org", "secret1", "secret1");
        assertEquals(login.getString(R.string.error_accept_rules), ShadowToast.getTextOfLatestToast());

        // Taken login and email and a short password: each code on its field, no main screen.
        server.logIn("ala");
        // Makes "ala" a taken login and email while the app stays logged out; the upper-case email
        // below is still reported as taken.
        UserManager.logoutUser(preferences);
        login.checkboxTerms.setChecked(true);
        submit("ala", "ALA@example.org", "abc", "abc");
        // Errors set by setText-filled forms stay until replaced; the codes arrive in this order.
        Wait.until(() -> login.getString(R.string.error_password_too_short).equals(error(login.editTextPassword)));
        assertEquals(login.getString(R.string.error_login_exists), error(login.editTextLogin));
        assertEquals(login.getString(R.string.error_email_exists), error(login.editTextEmail));
        // Any other code: the server's message.
        server.server.refuse("userRegister");
        submit("ola", "ola@example.org", "secret1", "secret1");
        // The progress dialog is waited on as well, so the checks below run after the request has
        // ended.
        Wait.until(() -> ShadowToast.showedToast("Serwer odrzucił żądanie") && !login.progressDialog.isShowing());
        assertFalse(login.isFinishing());
        assertNull(session());

        // Switching modes clears the form.
        login.textViewChangeAction.performClick();
        assertEquals("", login.editTextLogin.getText().toString());
        assertNull(login.editTextLogin.getError());
        assertFalse(login.checkboxTerms.isChecked());
    }

    @Test
    public void passwordReminderDialog() throws Exception {
        server.logIn("ala");
        open(false);
        // The reset button stays disabled until the email field has text; "ala" then fails the
        // local email check without a request.
        login.textViewRemindPassword.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.editText);
        Button reset = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(reset.isEnabled());
        email.setText("ala");
        assertTrue(reset.isEnabled());
        reset.performClick();
        assertEquals(login.getString(R.string.error_email_not_valid), error(email));

        email.setText("ola@example.org");
        reset.performClick();
        // An unknown address gets the server's message on the field, and the dialog stays open
        // with its content shown.
        Wait.until(() -> "Nie znaleziono konta z tym adresem e-mail".equals(error(email)));
        // Waits until the reset button is visible again after the request.
        Wait.until(() -> reset.getVisibility() == View.VISIBLE);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.content).getVisibility());

        email.setText("ala@example.org");
        reset.performClick();
        // A known address shows the success toast and closes the dialog.
        waitToast(login.getString(R.string.email_reset_ok_message));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void facebookLoginIsAlwaysRemembered() throws Exception {
        open(false);
        login.buttonFacebook.performClick();
        // With no Facebook token, the button shows an error toast and does not log in.
        assertEquals(login.getString(R.string.error_facebook_login), ShadowToast.getTextOfLatestToast());

        SimpleFacebook.setAccessToken("token-1");
        login.buttonFacebook.performClick();
        assertMainOpened();
        // Facebook login stores remember-me as true even though the checkbox was never touched.
        assertTrue(preferences.rememberMe().get());
    }

    @Test
    public void facebookServerFailures() throws Exception {
        SimpleFacebook.setAccessToken("token-1");
        open(false);
        // A refused social login shows the server's message; in registration mode a stopped server
        // shows the Facebook registration error instead.
        server.server.refuse("userAuthorizeSocial");
        login.buttonFacebook.performClick();
        waitToast("Serwer odrzucił żądanie");

        open(true);
        server.server.stop();
        login.buttonFacebook.performClick();
        waitToast(login.getString(R.string.error_facebook_register));
        assertFalse(login.isFinishing());
        assertNull(session());
    }

    @Test
    public void termsOpenTheirPage() {
        open(true);
        login.textViewTerms.performClick();
        // The terms link starts an ACTION_VIEW intent for the url_terms string.
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(login.getString(R.string.url_terms)), view.getData());
    }
}
