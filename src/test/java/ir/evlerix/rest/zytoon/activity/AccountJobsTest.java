/*
 * Drives the account screens by clicking their real views against the BackendStub: mobile
 * confirmation, signup, login, forgotten and changed passwords, profile with addresses, and
 * logout. It then checks the mobile, email and cipher rules directly. Each job enters bad input
 * first and asserts the toast or field error before giving good input. After any click that asks
 * the server, runTasks comes before the reply is checked. Login state is read back from shared
 * preferences: username, the encrypted password, and timer, whose decrypted value follows the seed
 * user (1 for ALI, 2 for SARA) and which holds a raw 0 when logged out.
 */
package ir.evlerix.rest.zytoon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import foodserver.BackendStub;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.evlerix.rest.zytoon.AppTestSupport;
import ir.evlerix.rest.zytoon.R;
import unnamed.AddressPickerDialog;
import unnamed.ServerConfig;

/** The account jobs through the real screens against the backend stand-in, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String ALI = "09121234567", ALI_PASS = "123456";   // seed user 1 (one address)
    private static final String SARA = "09351234567", SARA_PASS = "654321"; // seed user 2

    /**
     * Kept so tests can read the SMS codes it issued for a mobile and can stop it.
     */
    private BackendStub server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        AppTestSupport.holdTasks();
        app = RuntimeEnvironment.getApplication();
        // Static fields keep their values from one test to the next, so the countdown and activity
        // links are cleared before any screen is built.
        MainActivity.enabled = true;
        MainActivity.timestamp = 0;
        MainActivity.countDownTimer = null;
        Login.currentActivity = null;
        ForgetPass.currentActivity = null;
        LoginOrSingUp.activity = null;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void confirmMobileSendsCodeAndOpensSignup() {
        ConfirmMobile screen = Robolectric.buildActivity(ConfirmMobile.class).setup().get();
        EditText mobile = screen.findViewById(R.id.activity_confirm_mobile_input);
        View send = screen.findViewById(R.id.activity_confirm_mobile_sendmobile);

        // Four digits fail the local mobile check, so the toast appears without runTasks or any
        // request.
        mobile.setText("0912");
        send.performClick();
        assertEquals(screen.getString(R.string.wrong_mobilenumber), ShadowToast.getTextOfLatestToast());

        mobile.setText(ALI);                 // already registered: off to Login
        send.performClick();
        // The server reports the number as registered, and the screen toasts and starts Login.
        AppTestSupport.runTasks();
        assertEquals("شما قبلا ثبت نام کرده اید.", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A new screen, because the first one has already started Login.
        screen = Robolectric.buildActivity(ConfirmMobile.class).setup().get();
        mobile = screen.findViewById(R.id.activity_confirm_mobile_input);
        // A number that is not a seed user, so the server sends it a code.
        String fresh = "09130000001";
        mobile.setText(fresh);
        screen.findViewById(R.id.activity_confirm_mobile_sendmobile).performClick();
        AppTestSupport.runTasks();
        Dialog code = screen.codeDialog;
        assertTrue(code.isShowing());
        TextView resend = code.findViewById(R.id.dialog_code_resendcode);
        assertFalse(resend.isEnabled());     // the 120-second countdown runs
        assertTrue(resend.getText().toString().startsWith("ارسال مجدد"));

        EditText input = code.findViewById(R.id.code_input);
        input.setText("12");                 // too short: refused before any request
        code.findViewById(R.id.dialog_code_checkcode).performClick();
        assertEquals("کد تایید را وارد نمایید.", input.getError().toString());

        String right = server.smsCode(fresh);
        // Always a code the server did not send: if the real code is 99999 the test enters 11111,
        // otherwise it enters 99999.
        input.setText(right.equals("99999") ? "11111" : "99999");
        code.findViewById(R.id.dialog_code_checkcode).performClick();
        AppTestSupport.runTasks();
        assertEquals("کد تایید اشتباه است.", input.getError().toString());
        // A wrong code keeps the user here, and nothing is started.
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121)); // countdown over: resend asks for a new code
        assertTrue(resend.isEnabled());
        resend.performClick();
        AppTestSupport.runTasks();
        // Read again after the resend, because the screen may now show a new dialog object.
        code = screen.codeDialog;
        input = code.findViewById(R.id.code_input);
        // smsCode returns the code the server now holds for the number, which is the one from the
        // resend.
        input.setText(server.smsCode(fresh));
        code.findViewById(R.id.dialog_code_checkcode).performClick();
        AppTestSupport.runTasks();
        assertEquals(Singup.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The confirmed number is stored under the Mobile key.
        assertEquals(fresh, unnamed.PreferenceStore.getString(app, "Mobile"));
    }

    @Test
    public void signupChecksTheFormAndLogsTheNewUserIn() throws Exception {
        // Clears the stored login so the success checks below see only the values written by this
        // signup.
        PrefsCheck.loggedOut(app);
        Singup screen = openSignup();
        // the form's checks, each on its own field
        screen.mobileField.setText("0912");
        screen.passwordField.setText("123");
        screen.confirmPasswordField.setText("124");
        screen.addressField.setText("کوتاه");
        // One click reports every bad field at once: a four-digit mobile, passwords 123 and 124
        // that differ, a short address, empty name and phone, and no city chosen.
        screen.submitButton.performClick();
        assertEquals(screen.getString(R.string.wrong_mobilenumber), screen.mobileField.getError().toString());
        assertEquals(screen.getString(R.string.unmatchPass), screen.confirmPasswordField.getError().toString());
        assertEquals(screen.getString(R.string.shorAddress), screen.addressField.getError().toString());
        assertNotNull(screen.nameField.getError());
        assertNotNull(screen.phoneField.getError());
        assertEquals(screen.getString(R.string.pls_choose_city), screen.cityText.getError().toString());

        // Choosing by name stores the server's ids for that city and area in preferences.
        pickCityAndArea(screen, "تهران", "ونک");
        assertEquals("1", AppTestSupport.prefs().getString("city_id", ""));
        assertEquals("11", AppTestSupport.prefs().getString("area_id", ""));

        // The form stays the same and only the email or mobile changes; these refusals come from
        // the server after runTasks, as toasts rather than field errors.
        fill(screen, "ali@example.com", "09130000002");   // a registered email
        screen.submitButton.performClick();
        AppTestSupport.runTasks();
        assertEquals(screen.getString(R.string.reEmail), ShadowToast.getTextOfLatestToast());
        // An empty email passes the form, so this attempt is refused only because SARA's mobile is
        // already registered.
        fill(screen, "", SARA);                           // a registered mobile
        screen.submitButton.performClick();
        AppTestSupport.runTasks();
        assertEquals(screen.getString(R.string.reMobile), ShadowToast.getTextOfLatestToast());

        fill(screen, "new2@example.com", "09130000002");
        screen.submitButton.performClick();
        AppTestSupport.runTasks();
        // On success the screen closes and logs the new user in: username is the mobile, the
        // password decrypts to fill's secret1, and timer no longer decrypts to 0.
        assertEquals(screen.getString(R.string.signup_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("09130000002", AppTestSupport.prefs().getString("username", ""));
        assertEquals("secret1", new ServerConfig().decrypt(AppTestSupport.prefs().getString("password", "")));
        assertNotEquals("0", new ServerConfig().decrypt(AppTestSupport.prefs().getString("timer", "0")));
    }

    @Test
    public void loginRefusesEachMistakeThenLogsIn() throws Exception {
        // A plain activity takes the place of the login-or-signup screen so the test can see Login
        // finish it on success.
        LoginOrSingUp.activity = Robolectric.buildActivity(Activity.class).setup().get();
        Login screen = Robolectric.buildActivity(Login.class).setup().get();
        // Ten digits without the leading zero fail the mobile rule before any request is made.
        screen.emailInput.setText("9121234567");
        screen.passwordInput.setText(ALI_PASS);
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(screen.getString(R.string.wrong_mobilenumber), ShadowToast.getTextOfLatestToast());

        screen.emailInput.setText(ALI);
        // Five characters fail the local length check, while ALI_PASS, with six, passes it.
        screen.passwordInput.setText("12345");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(screen.getString(R.string.unvalidPass), ShadowToast.getTextOfLatestToast());

        // Long enough but wrong, so only the server refuses it and the screen stays open.
        screen.passwordInput.setText("1234567");
        screen.findViewById(R.id.btnLogin).performClick();
        AppTestSupport.runTasks();
        assertEquals(screen.getString(R.string.wrong_user_pass), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The forgot-password button starts ForgetPass, and the same screen then goes on to log in
        // below.
        screen.findViewById(R.id.btnForgetPass).performClick();
        assertEquals(ForgetPass.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.passwordInput.setText(ALI_PASS);
        screen.findViewById(R.id.btnLogin).performClick();
        AppTestSupport.runTasks();
        assertEquals(screen.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertTrue(LoginOrSingUp.activity.isFinishing());
        assertEquals(ALI, AppTestSupport.prefs().getString("username", ""));
        assertEquals(ALI_PASS, new ServerConfig().decrypt(AppTestSupport.prefs().getString("password", "")));
        // timer decrypts to 1 because ALI is seed user 1.
        assertEquals("1", new ServerConfig().decrypt(AppTestSupport.prefs().getString("timer", "0")));

        // A second Login screen is needed because the first has finished.
        Login other = Robolectric.buildActivity(Login.class).setup().get();
        other.findViewById(R.id.btnSignUp).performClick();
        assertEquals(ConfirmMobile.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        // Registers a fresh mobile first so the reset starts from a known password, first1.
        openSignupAndRegister("09130000003", "first1");
        ForgetPass forget = Robolectric.buildActivity(ForgetPass.class).setup().get();
        EditText mobile = forget.findViewById(R.id.edt_mobile);
        mobile.setText("09130009999");                // unknown mobile
        forget.findViewById(R.id.btn_reset_pass).performClick();
        AppTestSupport.runTasks();
        assertEquals(forget.getString(R.string.errorNumberNot), ShadowToast.getTextOfLatestToast());

        mobile.setText("09130000003");
        forget.findViewById(R.id.btn_reset_pass).performClick();
        AppTestSupport.runTasks();
        // The known mobile leads to ChangePassForget, with the number passed as the mobile extra.
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(ChangePassForget.class.getName(), next.getComponent().getClassName());
        assertEquals("09130000003", next.getStringExtra("mobile"));

        // the screen made again (as on rotation) goes on with the running countdown
        Robolectric.buildActivity(ChangePassForget.class, next).setup();
        // Two seconds into the 120-second countdown leaves 118 seconds, shown as 01:58; matching
        // 01:5 allows a second either way and shows this second instance carries on the running
        // countdown.
        ChangePassForget reset = Robolectric.buildActivity(ChangePassForget.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((TextView) reset.findViewById(R.id.timerText)).getText().toString().contains("01:5"));
        EditText pin = reset.findViewById(R.id.code), pass = reset.findViewById(R.id.pass), repass = reset.findViewById(R.id.repass);
        View confirm = reset.findViewById(R.id.confirm);
        pin.setText(server.smsCode("09130000003"));
        // Three characters fail the length rule before the pin goes to the server.
        pass.setText("abc");
        repass.setText("abc");
        confirm.performClick();
        assertEquals(reset.getString(R.string.unvalidPass), ShadowToast.getTextOfLatestToast());
        pass.setText("second2");
        // Passwords that differ are refused locally as well.
        repass.setText("second3");
        confirm.performClick();
        assertEquals(reset.getString(R.string.unmatchPass), ShadowToast.getTextOfLatestToast());

        String code = server.smsCode("09130000003");
        // A code other than the one sent, with the passwords matching again, so only the server's
        // pin check can fail.
        pin.setText(code.equals("99999") ? "11111" : "99999");
        repass.setText("second2");
        confirm.performClick();
        AppTestSupport.runTasks();
        assertEquals(reset.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());

        // after the countdown, resend asks for a new code and restarts the countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        TextView timer = reset.findViewById(R.id.timerText);
        // Once the countdown is over, the timer shows the try-again text instead of a time.
        assertEquals(reset.getString(R.string.tryAgain), timer.getText().toString());
        reset.findViewById(R.id.resend).performClick();
        AppTestSupport.runTasks();
        // Two more seconds put the new countdown back at about 01:58.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(timer.getText().toString().contains("01:5"));
        reset.findViewById(R.id.resend).performClick();   // no new code during the new countdown
        // No waiting task shows the click queued no request.
        assertFalse(AppTestSupport.tasksWaiting());

        // The newest code, the one from the resend.
        pin.setText(server.smsCode("09130000003"));
        confirm.performClick();
        AppTestSupport.runTasks();
        assertEquals(reset.getString(R.string.successCH), ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        // Success closes both the reset screen and the ForgetPass screen behind it.
        assertTrue(forget.isFinishing());
        // Logging in with second2 shows the server took the new password.
        logIn("09130000003", "second2");
        // Read raw, without decrypting: any value other than the logged-out 0 means a user is
        // stored.
        assertNotEquals("0", AppTestSupport.prefs().getString("timer", "0"));
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() throws Exception {
        logIn(SARA, SARA_PASS);
        ChangePass screen = Robolectric.buildActivity(ChangePass.class).setup().get();
        // On this screen the view with id code takes the current password.
        EditText current = screen.findViewById(R.id.code), pass = screen.findViewById(R.id.pass), repass = screen.findViewById(R.id.repass);
        // A wrong current password is refused by the server after runTasks.
        current.setText("wrong00");
        pass.setText("sara789");
        repass.setText("sara789");
        screen.findViewById(R.id.confirm).performClick();
        AppTestSupport.runTasks();
        assertEquals(screen.getString(R.string.errorChange), ShadowToast.getTextOfLatestToast());

        current.setText(SARA_PASS);
        screen.findViewById(R.id.confirm).performClick();
        AppTestSupport.runTasks();
        assertEquals(screen.getString(R.string.successCH), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The new password replaces the stored one.
        assertEquals("sara789", new ServerConfig().decrypt(AppTestSupport.prefs().getString("password", "")));
        // Logging out and back in shows the server kept sara789, and timer decrypts to 2, SARA's
        // seed number.
        PrefsCheck.loggedOut(app);
        logIn(SARA, "sara789");
        assertEquals("2", new ServerConfig().decrypt(AppTestSupport.prefs().getString("timer", "0")));
    }

    @Test
    public void profileAndTwoAddressesAreSavedThenLogout() throws Exception {
        logIn(ALI, ALI_PASS);
        // no saved areas yet: the screen fetches them, then the profile
        ChangeInfo screen = Robolectric.buildActivity(ChangeInfo.class).setup().get();
        AppTestSupport.runTasks();
        // After runTasks the fields show the server's profile for ALI.
        assertEquals("علی", screen.nameInput.getText().toString());
        assertEquals(ALI, screen.mobileInput.getText().toString());
        assertEquals(1, screen.allAddresses.size());

        screen.nameInput.setText("علیرضا");
        // add a second address: its checks first
        screen.addAddressLayout.performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        EditText address = add.findViewById(R.id.addressInput), phone = add.findViewById(R.id.phoneInput);
        address.setText("کوتاه");
        phone.setText("0912");
        // One click flags the short address and the four-digit phone in the dialog, and the
        // missing city on the screen's cityText.
        add.findViewById(R.id.saveAddress).performClick();
        assertEquals(screen.getString(R.string.shorAddress), address.getError().toString());
        assertEquals(screen.getString(R.string.mobileNum_invalid), phone.getError().toString());
        assertEquals(screen.getString(R.string.pls_choose_city), screen.cityText.getError().toString());
        add.findViewById(R.id.cityLayout).performClick();
        // City first, then area, the same as in signup.
        pick((AddressPickerDialog<?>) ShadowDialog.getLatestDialog(), "تهران");
        add.findViewById(R.id.areaLayout).performClick();
        pick((AddressPickerDialog<?>) ShadowDialog.getLatestDialog(), "سعادت آباد");
        address.setText("تهران، سعادت آباد، بلوار دریا، ساختمان نگین");
        phone.setText("09121112233");
        add.findViewById(R.id.saveAddress).performClick();
        // A valid save closes the dialog and adds the address to the screen's list.
        assertFalse(add.isShowing());
        assertEquals(2, screen.allAddresses.size());
        // edit the saved address: untouched pickers keep its own city and area, not the last dialog's
        screen.addressLayout.performClick();
        // addressLayout opens a picker of the saved addresses, and picking the first one by its
        // title opens its edit dialog.
        pick((AddressPickerDialog<?>) ShadowDialog.getLatestDialog(), screen.allAddresses.get(0).getTitle());
        Dialog edit = ShadowDialog.getLatestDialog();
        AppTestSupport.prefs().edit().putString("city_id", "2").commit();   // شیراز, as Home may leave it
        edit.findViewById(R.id.areaLayout).performClick();
        Dialog areas = ShadowDialog.getLatestDialog();
        // The first area row is the one signup pairs with تهران, not one of city 2's, so the list
        // follows the address's own city rather than the city_id preference.
        assertEquals("ونک", AppTestSupport.rows(areas).get(0).getText().toString());
        areas.dismiss();
        ((EditText) edit.findViewById(R.id.addressInput)).setText("تهران، خیابان ولیعصر، کوچه دوم، پلاک ۱۲");
        edit.findViewById(R.id.saveAddress).performClick();
        assertFalse(edit.isShowing());

        // Saving the profile ends in the toast whose resource is named ItemAddedToCart.
        screen.saveButton.performClick();
        AppTestSupport.runTasks();
        assertEquals(screen.getString(R.string.ItemAddedToCart), ShadowToast.getTextOfLatestToast());

        // A new screen loads everything back from the server, which shows the name and both
        // addresses were stored.
        ChangeInfo again = Robolectric.buildActivity(ChangeInfo.class).setup().get();
        AppTestSupport.runTasks();
        assertEquals("علیرضا", again.nameInput.getText().toString());
        assertEquals(2, again.allAddresses.size());
        boolean added = false, edited = false;
        for (unnamed.Address a : again.allAddresses) {
            // The added address carries 13, the id of the area picked for it, and its phone; the
            // edited one keeps 11, the area it already had.
            added |= a.getAddress().contains("بلوار دریا") && a.getLocationId().equals("13") && a.getTel().equals("09121112233");
            edited |= a.getAddress().contains("ولیعصر") && a.getLocationId().equals("11");
        }
        assertTrue(added);
        assertTrue(edited);

        // the profile can't be loaded: an added address is still kept
        server.stop();
        ChangeInfo offline = Robolectric.buildActivity(ChangeInfo.class).setup().get();
        AppTestSupport.runTasks();
        offline.addAddressLayout.performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(R.id.cityLayout).performClick();
        pick((AddressPickerDialog<?>) ShadowDialog.getLatestDialog(), "تهران");
        more.findViewById(R.id.areaLayout).performClick();
        pick((AddressPickerDialog<?>) ShadowDialog.getLatestDialog(), "تجریش");
        ((EditText) more.findViewById(R.id.addressInput)).setText("تهران، تجریش، خیابان شهرداری، پلاک ۴");
        ((EditText) more.findViewById(R.id.phoneInput)).setText("09121112244");
        more.findViewById(R.id.saveAddress).performClick();
        assertEquals(1, offline.allAddresses.size());

        // Logout on the earlier screen still clears the stored login.
        again.findViewById(R.id.logout).performClick();
        assertTrue(again.isFinishing());
        PrefsCheck.assertLoggedOut(app);
    }

    @Test
    public void staleCredentialsLogTheUserOut() throws Exception {
        logIn(ALI, ALI_PASS);
        Robolectric.buildActivity(ChangeInfo.class).setup();   // fetches the areas
        AppTestSupport.runTasks();
        // The stored password no longer matches the server's, so the next profile load is refused,
        // the screen closes and the login is cleared.
        AppTestSupport.prefs().edit().putString("password", new ServerConfig().encrypt("changed")).commit();
        ChangeInfo screen = Robolectric.buildActivity(ChangeInfo.class).setup().get();
        AppTestSupport.runTasks();
        assertTrue(screen.isFinishing());
        PrefsCheck.assertLoggedOut(app);
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void mobileAndEmailRules() {
        // The rule methods are called on activities made with new, outside Robolectric's
        // lifecycle.
        Login login = new Login();
        // 09121234567, eleven digits with a leading 0, passes; dropping the 0 or putting a letter
        // or symbol anywhere in it fails.
        assertTrue(login.isValidMobile("09121234567"));
        assertFalse(login.isValidMobile("9121234567"));
        assertFalse(login.isValidMobile("0912abc4567"));
        assertFalse(login.isValidMobile("0a121234567"));
        assertFalse(new ForgetPass().isValidMobile("0-121234567"));
        assertFalse(new ConfirmMobile().isValidMobile("0 121234567"));
        assertFalse(new ChangeInfo().isValidMobile("0x121234567"));
        Singup signup = new Singup();
        // isValidPhone accepts the same number and refuses one containing a plus sign.
        assertTrue(signup.isValidPhone("09121234567"));
        assertFalse(signup.isValidPhone("0+121234567"));
        assertTrue(signup.isValidEmail("a@b.ir"));
        assertFalse(signup.isValidEmail("a@"));
        assertFalse(new ChangeInfo().isValidMobile("12"));
    }

    @Test
    public void cipherRoundTrip() throws Exception {
        ServerConfig config = new ServerConfig();
        // load is called only on the encrypting instance, and decryption uses a fresh
        // ServerConfig, as the other tests do.
        config.load();
        // Covers digits, Persian text with a space, and the empty string; each must encrypt to
        // something other than itself and decrypt back exactly.
        for (String s : new String[]{"123456", "1000", "رمز عبور", ""}) {
            String enc = config.encrypt(s);
            assertNotEquals(s, enc);
            assertEquals(s, new ServerConfig().decrypt(enc));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The login state that the rest of the app reads. */
    private static final class PrefsCheck {
        /**
         * Writes the logged-out state: empty username and password, and a raw, unencrypted timer
         * of 0.
         */
        static void loggedOut(Context c) {
            AppTestSupport.prefs().edit().putString("username", "").putString("password", "").putString("timer", "0").commit();
        }

        /**
         * Each default differs from the expected value, so a missing key also fails the check.
         */
        static void assertLoggedOut(Context c) {
            assertEquals("0", AppTestSupport.prefs().getString("timer", ""));
            assertEquals("", AppTestSupport.prefs().getString("username", "x"));
            assertEquals("", AppTestSupport.prefs().getString("password", "x"));
        }
    }

    /**
     * Finishing is taken as the sign of a successful login, and the test fails otherwise.
     */
    private void logIn(String mobile, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.emailInput.setText(mobile);
        login.passwordInput.setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        AppTestSupport.runTasks();
        assertTrue(login.isFinishing());
    }

    private Singup openSignup() {
        Singup screen = Robolectric.buildActivity(Singup.class).setup().get();
        // Lets the work the signup screen starts on creation finish before the form is used.
        AppTestSupport.runTasks();
        return screen;
    }

    private void openSignupAndRegister(String mobile, String password) {
        Singup screen = openSignup();
        pickCityAndArea(screen, "تهران", "ونک");
        // fill sets both password fields to secret1, and the next two lines overwrite them with
        // the given password.
        fill(screen, "", mobile);
        screen.passwordField.setText(password);
        screen.confirmPasswordField.setText(password);
        screen.submitButton.performClick();
        AppTestSupport.runTasks();
        assertTrue(screen.isFinishing());
    }

    /**
     * The city is chosen before the area, and each pick is checked on the screen's text field.
     */
    private void pickCityAndArea(Singup screen, String city, String area) {
        screen.cityLayout.performClick();
        pick((AddressPickerDialog<?>) ShadowDialog.getLatestDialog(), city);
        assertEquals(city, screen.cityText.getText().toString());
        screen.areaLayout.performClick();
        pick((AddressPickerDialog<?>) ShadowDialog.getLatestDialog(), area);
        assertEquals(area, screen.areaText.getText().toString());
    }

    /**
     * Fixed valid values for every field except email and mobile, with the password secret1 in
     * both password fields.
     */
    private static void fill(Singup s, String email, String mobile) {
        s.nameField.setText("مریم");
        s.familyField.setText("احمدی");
        s.emailField.setText(email);
        s.mobileField.setText(mobile);
        s.phoneField.setText("02188776655");
        s.passwordField.setText("secret1");
        s.confirmPasswordField.setText("secret1");
        s.addressField.setText("تهران، ونک، خیابان ملاصدرا، پلاک ۸");
    }

    /** Picks the row with the given title in a search dialog, which then closes. */
    private static void pick(AddressPickerDialog<?> dialog, String title) {
        // The dialog must be open before the pick and closed after it.
        assertTrue(dialog.isShowing());
        AppTestSupport.pick(dialog, title);
        assertFalse(dialog.isShowing());
    }

}
