/*
 * Drives the account screens as a user would: login, registration, profile editing, forgotten
 * password and email, password change and logout. Each test starts the app or builds a screen
 * through AppTestCase, types into fields, taps, and follows the activities the app starts. It then
 * checks AppManager's user and saved response, and what the server recorded in calls, lastVars and
 * its stored users and devices.
 */
package com.draneno.smilekonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import java.net.URL;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTestCase {

    /**
     * Row 6 of the side menu reads "Login" when nobody is logged in and "Setting" after a login;
     * the tests use its first TextView to tell the two states apart.
     */
    private static String menuText(Home home) {
        return textViews(home.menu_listView.getAdapter().getView(6, null, home.menu_listView)).get(0).getText().toString();
    }

    /**
     * performItemClick needs a row view, so one is built from the adapter for the same position;
     * idle then runs the work the click posted.
     */
    private static void pickFromDialogList(int position) {
        ListView list = findList(latestDialog());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Child 1 of the dialog's custom view is read as the list of choices.
     */
    private static ListView findList(AlertDialog dialog) {
        return (ListView) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
    }

    @Test
    public void logInFromTheLoginPanelRestartsLoggedIn() throws Exception {
        Home home = startApp();
        assertEquals("Login", menuText(home).trim());
        menu(home, R.string.Login);
        assertEquals("Login", home.title_bar.getText().toString());

        type(home.email_edt, "amy@example.com");
        type(home.password_edt, "amypass123");
        tap(home.login_text);

        Loading loading = follow(home, Loading.class);
        // lastVars holds, for each endpoint, the values sent in its latest request.
        assertEquals("amy@example.com", server.lastVars.get("doLogin.php").get("username"));
        Home again = follow(loading, Home.class);
        assertEquals("amy@example.com", AppManager.user.email);
        assertEquals("Setting", menuText(again).trim());
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        Home home = startApp();
        menu(home, R.string.Login);
        type(home.email_edt, "amy@example.com");
        tap(home.login_text);
        // With the password still empty, the app refuses before any request: a toast appears and
        // doLogin.php is never called.
        waitForToast(home.getString(R.string.Please_fill_in_the_necessary_information));
        assertFalse(server.calls.contains("doLogin.php"));

        // The saved response is read first so the test can show that a refused login leaves it
        // unchanged.
        String saved = AppManager.response.getString("response", "");
        type(home.password_edt, "wrong-password");
        tap(home.login_text);
        // Waits until the request was made and the progress dialog has closed.
        waitUntil("the error", () -> server.calls.contains("doLogin.php") && !home.dialog.isShowing());
        // The sleep and the extra idle give a late activity start time to appear before the null
        // check.
        Thread.sleep(300);
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(saved, AppManager.response.getString("response", ""));
        assertEquals("", AppManager.user.email);
    }

    @Test
    public void registerCreatesTheUserAndLogsIn() throws Exception {
        Home home = startApp();
        menu(home, R.string.Login);
        tap(home.register_text);
        Register register = follow(home, Register.class);

        type(register.register_display_name_edt, "Cara Wong");
        type(register.register_email_edt, "cara@example.com");
        type(register.register_contact_edt, "61234567");
        tap(register.register_home_country_choose_text);
        // Row 0 of the country list is expected to be the region with code HK, as the next
        // assertion checks by its display name.
        pickFromDialogList(0);
        assertEquals(new Locale("", "HK").getDisplayCountry(), register.register_home_country_choose_text.getText().toString());
        type(register.register_password_edt, "carapass1");
        type(register.register_retype_edt, "carapass1");
        tap(register.register_submit);

        Loading loading = follow(register, Loading.class);
        follow(loading, Home.class);
        JSONObject user = server.user("cara@example.com");
        assertEquals("Cara Wong", user.getString("name"));
        // The server stores the two-letter country code, not the display name shown in the form.
        assertEquals("HK", user.getString("home_country"));
        assertEquals("cara@example.com", AppManager.user.email);
        assertEquals("Cara Wong", AppManager.user.display_name);
    }

    @Test
    public void registerRefusesMismatchedPasswordsABadEmailAndATakenEmail() throws Exception {
        // Built directly, without Home, because only the form's checks are tested here.
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register.register_display_name_edt, "Amy Again");
        tap(register.register_home_country_choose_text);
        pickFromDialogList(1);
        type(register.register_password_edt, "abcdefgh");
        type(register.register_retype_edt, "abcdefgX");

        type(register.register_email_edt, "amy@example.com");
        tap(register.register_submit);
        // With mismatched passwords the password check fails first, even though the email is
        // valid.
        waitForToast(register.getString(R.string.Passwords_do_not_match));

        type(register.register_retype_edt, "abcdefgh");
        type(register.register_email_edt, "amy-at-example");
        tap(register.register_submit);
        // With matching passwords, an email without "@" form is refused locally, and still no
        // registration request is sent.
        waitForToast(register.getString(R.string.Please_fill_in_correct));
        assertFalse(server.calls.contains("memberRegistration.php"));

        type(register.register_email_edt, "amy@example.com");
        tap(register.register_submit);
        // An email that is already registered reaches the server, which refuses it; no screen is
        // started.
        waitUntil("the error", () -> server.calls.contains("memberRegistration.php") && !register.dialog.isShowing());
        assertNull(shadowOf(register).getNextStartedActivity());
        // The server's user list must still hold 2 entries, so no user was added.
        assertEquals(2, server.data.getJSONArray("users").length());
    }

    /**
     * Submitting the profile asks for the current password in a dialog whose child 1 is the
     * EditText; the positive button confirms.
     */
    private static void confirmPassword(Register profile, String text) {
        tap(profile.register_submit);
        AlertDialog ask = latestDialog();
        type((EditText) ((android.view.ViewGroup) shadowOf(ask).getView()).getChildAt(1), text);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void editTheProfileWithTheCurrentPassword() throws Exception {
        Home home = loggedInHome();
        menu(home, R.string.Setting);
        tap(home.SettingProfileText);
        Register profile = follow(home, Register.class);
        assertEquals("Profile", profile.title_bar.getText().toString());
        assertEquals("Amy Chan", profile.register_display_name_edt.getText().toString());

        type(profile.register_display_name_edt, "Amy Chan-Lee");
        // A wrong password still calls updateUserInfo.php, but the stored name stays as it was.
        confirmPassword(profile, "wrongpass");
        waitUntil("the refusal", () -> server.calls.contains("updateUserInfo.php") && !profile.dialog.isShowing());
        assertEquals("Amy Chan", server.user("amy@example.com").getString("name"));

        // With the right password the profile screen moves on to Loading, and the new name reaches
        // both the server and AppManager.user.
        confirmPassword(profile, "amypass123");
        follow(profile, Loading.class);
        assertEquals("amypass123", server.lastVars.get("updateUserInfo.php").get("password"));
        assertEquals("Amy Chan-Lee", server.user("amy@example.com").getString("name"));
        assertEquals("Amy Chan-Lee", AppManager.user.display_name);
    }

    @Test
    public void forgotPasswordSendsAnEmail() throws Exception {
        Home home = startApp();
        menu(home, R.string.Login);
        tap(home.forgot_password_text);
        ForgotPassword forgot = follow(home, ForgotPassword.class);

        type(forgot.forgot_password_forgot_password_edt, "ben@example.com");
        tap(forgot.forgot_password_submit);

        waitForToast(forgot.getString(R.string.An_email_is_sent_to_your_email_address));
        // After the toast, the screen must be closing by itself.
        assertTrue(forgot.isFinishing());
        assertEquals("ben@example.com", server.lastVars.get("doForgotPassword.php").get("email"));
    }

    @Test
    public void forgotEmailShowsTheEmailOfAMobileNumber() throws Exception {
        Home home = startApp();
        menu(home, R.string.Login);
        tap(home.forgot_email_text);
        ForgotEmail forgot = follow(home, ForgotEmail.class);

        // The number is given in international form with its country code.
        type(forgot.forgot_password_forgot_password_edt, "+85291234567");
        tap(forgot.forgot_password_submit);

        // The dialog must show the email registered for that number.
        waitForDialog("amy@example.com");
        assertTrue(dialogText().contains("Your email is"));
    }

    @Test
    public void forgotScreensLetGoOfTheSpinnerOnAnErrorOrWithoutTheServer() throws Exception {
        // Two failure paths: first a number the server does not know, then any request at all once
        // the server is stopped. In both, the spinner dialog must close.
        ForgotEmail email = Robolectric.buildActivity(ForgotEmail.class).setup().get();
        type(email.forgot_password_forgot_password_edt, "+85290000000");
        tap(email.forgot_password_submit);
        waitUntil("the spinner to go", () -> server.calls.contains("doForgotEmail.php") && !email.dialog.isShowing());

        server.stop();
        try {
            ForgotPassword password = Robolectric.buildActivity(ForgotPassword.class).setup().get();
            type(password.forgot_password_forgot_password_edt, "ben@example.com");
            tap(password.forgot_password_submit);
            waitUntil("the spinner to go", () -> !password.dialog.isShowing());
        } finally {
            // The finally block restarts the server on the app's own port, whatever the checks
            // did.
            server.start(new URL(AppManager.getHost()).getPort());
        }
    }

    @Test
    public void changePasswordFromSetting() throws Exception {
        Home home = loggedInHome();
        menu(home, R.string.Setting);
        tap(home.SettingChangePasswordText);
        ChangePasswordActivity change = follow(home, ChangePasswordActivity.class);

        // Field 1 is the new password, field 2 its retype and field 3 the current password; the
        // next test shows this by which mistake each field causes.
        type(change.change_password_change_password1_edittext, "amynew456");
        type(change.change_password_change_password2_edittext, "amynew456");
        type(change.change_password_change_password3_edittext, "amypass123");
        tap(change.change_password_submit);

        waitForDialog(change.getString(R.string.Success));
        // The server must now hold the new password for the account.
        assertEquals("amynew456", server.user("amy@example.com").getString("password"));
    }

    @Test
    public void changePasswordRefusesAMismatchAndAWrongCurrentPassword() throws Exception {
        // Sets up the logged-in user, then builds the change screen on its own.
        loggedInHome();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change.change_password_change_password1_edittext, "amynew456");
        type(change.change_password_change_password2_edittext, "amynew457");
        type(change.change_password_change_password3_edittext, "amypass123");
        tap(change.change_password_submit);
        // A retype that differs by one character is refused locally, and no request is made.
        waitForToast(change.getString(R.string.re_type_password_not_match));
        assertFalse(server.calls.contains("changePassword.php"));

        type(change.change_password_change_password2_edittext, "amynew456");
        type(change.change_password_change_password3_edittext, "not-my-password");
        tap(change.change_password_submit);
        waitUntil("the error", () -> server.calls.contains("changePassword.php") && !change.dialog.isShowing());
        // A wrong current password reaches the server, and the stored password stays unchanged.
        assertEquals("amypass123", server.user("amy@example.com").getString("password"));
    }

    @Test
    public void logOutFromSettingClearsTheUser() throws Exception {
        Home home = loggedInHome();
        // the answers about the device close Home's open dialog: the user waits for them, asked at start and on resume
        waitUntil("the usage", () -> home.data.getText().toString().equals("512") && AppManager.activated_package.size() == 1
                && Collections.frequency(server.calls, "doCheckDataUsage.php") == 2
                && Collections.frequency(server.calls, "doGetUserPackageDetail.php") == 2);
        // The sleep and idle let work still posted after those answers finish before the menu is
        // used.
        Thread.sleep(500);
        idle();
        menu(home, R.string.Setting);
        tap(home.SettingLogoutText);
        waitForDialog(home.getString(R.string.Do_you_want_to_logout));
        // The positive button confirms the logout.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Loading loading = follow(home, Loading.class);
        assertEquals("", AppManager.user.email);
        // The default "x" shows that an empty string was stored under "response", rather than the
        // key being removed.
        assertEquals("", AppManager.response.getString("response", "x"));
        Home again = follow(loading, Home.class);
        // The new Home's menu row is back to Login.
        assertEquals("Login", menuText(again).trim());
    }
}
