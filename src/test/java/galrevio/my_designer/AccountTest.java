/*
 * Drives the account screens end to end under Robolectric against the backend. Each test creates
 * users through the API, opens screens the way the drawer does, types into fields and clicks. It
 * then checks what the screens show and what the backend and LoginSession hold afterwards. A field
 * check is tested by an error on the field followed by a short pause with no toast, which shows no
 * server answer came back. The helpers at the end look up views under an activity's content root
 * or a dialog's view, and dialogs by their fragment tags.
 */
package galrevio.my_designer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import galrevio.my_designer.models.UserModel;
import galrevio.my_designer.sharedpreferences.ConfigurationFile;
import galrevio.my_designer.sharedpreferences.LoginSession;
import galrevio.my_designer.ui.activities.AddressActivity;
import galrevio.my_designer.ui.activities.EditProfileActivity;
import galrevio.my_designer.ui.activities.LoginActivity;
import galrevio.my_designer.ui.activities.MainActivity;
import galrevio.my_designer.ui.activities.NewRegistertionActivity;
import galrevio.my_designer.ui.activities.SplashActivity;
import galrevio.my_designer.ui.dialogs.CheckCodeDialog;
import galrevio.my_designer.ui.dialogs.NewPasswordDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6, 7 and 20: log in, register, forgot password, my profile. */
public class AccountTest extends AppTest {
    /**
     * The application context. The tests read and write LoginSession and ConfigurationFile through
     * it, so they see the same stored values as the screens.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A user who picked English, so the server's messages come in English. Spinners tell their
     * listener after layout, as on a device (Robolectric's default calls it at once with no view).
     */
    @Before
    public void english() {
        ConfigurationFile.setCurrentLanguage(app, "en");
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        // System properties are shared by the whole JVM, so this one is cleared after each test to
        // keep it from reaching other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void loginFromDrawerStoresSessionAndOpensMain() throws Exception {
        // register returns the "data" object of the answer, whose api_token must equal the token
        // LoginSession holds after the UI login.
        JSONObject user = register("Sara", "Ali", "sara@shop.example", "secret");
        LoginActivity login = openLogin();
        // The spaces around the address are deliberate: the login must still succeed with them.
        type(login, R.id.emailET, " sara@shop.example ");
        type(login, R.id.passwordET, "secret");
        click(login.findViewById(R.id.loginBTN));
        waitUntil("login", () -> LoginSession.isLoggedIn(app));
        assertEquals(user.getString("api_token"), LoginSession.getAccessToken(app));
        assertEquals("Sara", LoginSession.getUserData(app).getFirstName());
        MainActivity main = follow(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // loginTV being gone from the drawer shows that MainActivity started with the stored
        // session.
        assertEquals(View.GONE, main.findViewById(R.id.loginTV).getVisibility());
    }

    @Test
    public void loginFieldErrorsAndWrongPasswordShowServerMessage() throws Exception {
        register("Sara", "Ali", "sara@shop.example", "secret1");
        LoginActivity login = openLogin();
        // An email of only spaces must be refused on the field.
        type(login, R.id.emailET, "   ");
        type(login, R.id.passwordET, "secret1");
        click(login.findViewById(R.id.loginBTN));
        assertNotNull(error(login, R.id.emailET));

        type(login, R.id.emailET, "sara@shop.example");
        // A five-character password is refused on the field; the seven-character ones below pass
        // it.
        type(login, R.id.passwordET, "12345");
        click(login.findViewById(R.id.loginBTN));
        assertNotNull(error(login, R.id.passwordET));
        idle(300);
        // After 300 ms with no toast, the refusal must have come from the field check and not from
        // a server answer.
        assertNull("a request was sent", lastToast());

        type(login, R.id.passwordET, "secret2");
        click(login.findViewById(R.id.loginBTN));
        waitUntil("server message", () -> lastToast() != null);
        // The message text is the server's English one, since english() stored "en" before the
        // screens started.
        assertEquals("Wrong email or password", lastToast());
        assertFalse(LoginSession.isLoggedIn(app));
        // A failed login starts no activity and stays on LoginActivity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerFromLoginStoresNewUserAndLogsIn() throws Exception {
        NewRegistertionActivity reg = openRegister();
        fillRegister(reg, "Omar", "Hassan", "omar@shop.example", "pass12");
        click(reg.findViewById(R.id.nextBTN));
        // Registration ends by starting MainActivity, so a started activity shows that the server
        // answer has arrived.
        waitUntil("register", () -> shadowOf(reg).peekNextStartedActivity() != null);
        MainActivity main = follow(reg, MainActivity.class);
        assertTrue(LoginSession.isLoggedIn(app));
        assertEquals("omar@shop.example", LoginSession.getUserData(app).getEmail());
        assertEquals(View.GONE, main.findViewById(R.id.loginTV).getVisibility());
        JSONObject again = api("POST", "login", null, "email=omar@shop.example&password=pass12");
        // Logging in through the API must give the token the app stored, so the session belongs to
        // the new account.
        assertEquals(LoginSession.getAccessToken(app), again.getJSONObject("data").getString("api_token"));
    }

    @Test
    public void registerFieldChecksStoreNothingAndTakenEmailShowsServerMessage() throws Exception {
        NewRegistertionActivity reg = openRegister();
        // Each round breaks one field: an empty first name, an empty last name, an address with no
        // dot after the @, then a five-character password.
        fillRegister(reg, "", "Hassan", "omar@shop.example", "pass123");
        click(reg.findViewById(R.id.nextBTN));
        assertNotNull(error(reg, R.id.firstNameET));
        fillRegister(reg, "Omar", "", "omar@shop.example", "pass123");
        click(reg.findViewById(R.id.nextBTN));
        assertNotNull(error(reg, R.id.lastNameET));
        fillRegister(reg, "Omar", "Hassan", "omar@shop", "pass123");
        click(reg.findViewById(R.id.nextBTN));
        assertNotNull(error(reg, R.id.emailET));
        fillRegister(reg, "Omar", "Hassan", "omar@shop.example", "12345");
        click(reg.findViewById(R.id.nextBTN));
        assertNotNull(error(reg, R.id.passwordET));
        idle(300);
        // The backend knowing no account with this email proves that none of the refused forms
        // created one.
        assertEquals("No account with this email", api("POST", "forget-password", null, "email=omar@shop.example").getString("message"));
        assertFalse(LoginSession.isLoggedIn(app));
        assertNull(shadowOf(reg).getNextStartedActivity());

        // The email is taken first, so the next form is valid on the screen and is refused by the
        // server.
        register("Other", "User", "taken@shop.example", "secret1");
        fillRegister(reg, "Omar", "Hassan", "taken@shop.example", "pass123");
        click(reg.findViewById(R.id.nextBTN));
        waitUntil("server message", () -> lastToast() != null);
        assertEquals("This email is already registered", lastToast());
        assertFalse(LoginSession.isLoggedIn(app));
    }

    @Test
    public void forgotPasswordCodeThenNewPasswordThenLogin() throws Exception {
        register("Mona", "Saad", "mona@shop.example", "oldpass");
        LoginActivity login = openLogin();
        CheckCodeDialog check = requestCode(login, "mona@shop.example");
        // code(check) gives the code the dialog holds, so the test can enter the right digits.
        enterCode(check, code(check));
        // The new password dialog is looked up by the tag the login screen gives it.
        NewPasswordDialog newPassword = fragment(login, "newpasswor");
        assertNotNull("new password dialog not shown", newPassword);
        type(newPassword.getView(), R.id.newPasswordET, "newpw1");
        type(newPassword.getView(), R.id.reNewPasswordET, "newpw1");
        click(newPassword.getView().findViewById(R.id.sendBTN));
        waitUntil("reset", () -> "Your password was changed".equals(lastToast()));

        type(login, R.id.emailET, "mona@shop.example");
        type(login, R.id.passwordET, "newpw1");
        click(login.findViewById(R.id.loginBTN));
        waitUntil("login with the new password", () -> LoginSession.isLoggedIn(app));
        follow(login, MainActivity.class);
        // The old password must no longer log in, which the false status in the answer shows.
        assertFalse(api("POST", "login", null, "email=mona@shop.example&password=oldpass").getBoolean("status"));
    }

    @Test
    public void forgotPasswordDialogsKeepEmailAndCodeWhenRecreated() throws Exception {
        register("Mona", "Saad", "mona@shop.example", "oldpass");
        MainActivity main = launch(MainActivity.class, null);
        click(main.findViewById(R.id.loginTV));
        // A controller is kept here, unlike in openLogin, so that the login screen can be
        // recreated as on a configuration change.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        String code = code(requestCode(c.get(), "mona@shop.example"));
        c.recreate();
        // After recreation the code dialog must be found again under its tag.
        CheckCodeDialog check = fragment(c.get(), "showCheckCode");
        // The label must still end with a space and the email, so the email survived recreation.
        assertTrue(text(check.getView(), R.id.textHavePhoneTV).endsWith(" mona@shop.example"));
        // The code read before recreation must still be accepted, so the dialog kept the code as
        // well.
        enterCode(check, code);
        // Recreated again, this time with the new password dialog open, which must also come back
        // under its tag.
        c.recreate();
        NewPasswordDialog newPassword = fragment(c.get(), "newpasswor");
        type(newPassword.getView(), R.id.newPasswordET, "newpw1");
        type(newPassword.getView(), R.id.reNewPasswordET, "newpw1");
        click(newPassword.getView().findViewById(R.id.sendBTN));
        waitUntil("reset", () -> "Your password was changed".equals(lastToast()));
        assertTrue(api("POST", "login", null, "email=mona@shop.example&password=newpw1").getBoolean("status"));
    }

    @Test
    public void forgotPasswordRefusesUnknownEmailWrongCodeAndMismatch() throws Exception {
        register("Mona", "Saad", "mona@shop.example", "oldpass");
        LoginActivity login = openLogin();
        DialogFragment forget = openForget(login);
        click(forget.getView().findViewById(R.id.sendBTN));
        // Sending with no email sets a field error without a server answer.
        assertNotNull(error(forget.getView(), R.id.emailET));
        type(forget.getView(), R.id.emailET, "nobody@shop.example");
        click(forget.getView().findViewById(R.id.sendBTN));
        waitUntil("server message", () -> lastToast() != null);
        assertEquals("No account with this email", lastToast());
        // An unknown email shows the server's message and must not open the code dialog.
        assertNull(fragment(login, "showCheckCode"));
        forget.dismiss();
        // The old dialog is dismissed and given time to go before requestCode opens a new one
        // under the same tag.
        idle(50);

        CheckCodeDialog check = requestCode(login, "mona@shop.example");
        String code = code(check);
        // An empty first box is refused with an error on that box.
        type(check.getView(), R.id.firstET, "");
        click(check.getView().findViewById(R.id.checkBTN));
        assertNotNull(error(check.getView(), R.id.firstET));
        // Only the first digit changes, to the next one modulo 10: 1234 becomes 2234 and 9876
        // wraps to 0876. The code stays four digits but is wrong.
        enterCode(check, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        assertEquals(app.getString(R.string.must_enter_right_vali_code), lastToast());
        // A wrong code shows a toast and must not open the new password dialog.
        assertNull(fragment(login, "newpasswor"));

        enterCode(check, code);
        NewPasswordDialog newPassword = fragment(login, "newpasswor");
        type(newPassword.getView(), R.id.newPasswordET, "newpass1");
        // Two different passwords must be refused with an error on the first field.
        type(newPassword.getView(), R.id.reNewPasswordET, "newpass2");
        click(newPassword.getView().findViewById(R.id.sendBTN));
        assertNotNull(error(newPassword.getView(), R.id.newPasswordET));
        idle(300);
        // After the pause the old password must still log in, so no reset reached the server.
        assertTrue(api("POST", "login", null, "email=mona@shop.example&password=oldpass").getBoolean("status"));
    }

    @Test
    public void profileShowsUserEditsNameAndAddressThenLogsOut() throws Exception {
        JSONObject user = register("Lina", "Fahd", "lina@shop.example", "secret1");
        String token = user.getString("api_token");
        // Takes the first city of the first country the backend lists, so the address uses ids the
        // backend knows.
        JSONObject city = api("GET", "cities/" + api("GET", "countries", null, null).getJSONArray("data").getJSONObject(0).getString("id"), null, null)
                .getJSONArray("data").getJSONObject(0);
        // The address is saved through the API before launch, so the profile starts with a stored
        // address and shows street, city and phone.
        user = api("POST", "profile-update", token, "address_first_name=Lina&address_last_name=Fahd&address_email=lina@shop.example"
                + "&address_phone=501234567&street=King+Road&city_id=" + city.getString("id")).getJSONObject("data");
        // The session is written directly instead of through the login screen, so MainActivity
        // starts logged in.
        LoginSession.setUserData(app, new UserModel(user));
        MainActivity main = launch(MainActivity.class, null);
        click(main.findViewById(R.id.myProfileLayout));
        // The profile fragment is found by the tag "3" under which MainActivity adds it.
        Fragment profile = main.getSupportFragmentManager().findFragmentByTag("3");
        assertNotNull("profile not shown", profile);
        assertEquals("Lina Fahd", text(profile.getView(), R.id.nameTV));
        assertEquals("lina@shop.example", text(profile.getView(), R.id.emailTV));
        assertEquals("King Road, " + city.getString("name"), text(profile.getView(), R.id.addressTV));
        assertEquals("501234567", text(profile.getView(), R.id.phoneTV));

        click(profile.getView().findViewById(R.id.editProfileBTN));
        // The fragment starts EditProfileActivity for a result, so the intent is taken from the
        // started-for-result record and launched by the test.
        Intent editIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        EditProfileActivity edit = launch(EditProfileActivity.class, editIntent);
        assertEquals("Lina", text(edit.findViewById(android.R.id.content), R.id.firstnameET));
        type(edit, R.id.firstnameET, "Leena");
        click(edit.findViewById(R.id.saveBTN));
        waitUntil("profile saved", edit::isFinishing);
        ShadowActivity shadowEdit = shadowOf(edit);
        assertEquals(Activity.RESULT_OK, shadowEdit.getResultCode());
        // Handing the result back to main reaches the fragment's onActivityResult, which reads the
        // session again and must show the edited name.
        shadowOf(main).receiveResult(editIntent, shadowEdit.getResultCode(), shadowEdit.getResultIntent());
        assertEquals("Leena Fahd", text(profile.getView(), R.id.nameTV));
        // The server must hold the new first name as well.
        assertEquals("Leena", api("POST", "login", null, "email=lina@shop.example&password=secret1")
                .getJSONObject("data").getString("first_name"));

        click(profile.getView().findViewById(R.id.addressBTN));
        Intent addressIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        AddressActivity address = launch(AddressActivity.class, addressIntent);
        Spinner citySpinner = address.findViewById(R.id.citySpinner);
        // The wait ends only when the city spinner has a position past 0, that is once
        // AddressActivity has loaded its cities and selected the stored one.
        waitUntil("saved city selected", () -> citySpinner.getSelectedItemPosition() > 0);
        // Only the street changes, so the expected text keeps the stored city's name.
        type(address, R.id.bulidingET, "Palm Street");
        click(address.findViewById(R.id.nextBTN));
        waitUntil("address saved", address::isFinishing);
        // As with the edit screen, the result is handed back by hand so the profile shows the new
        // address.
        shadowOf(main).receiveResult(addressIntent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertEquals("Palm Street, " + city.getString("name"), text(profile.getView(), R.id.addressTV));

        click(profile.getView().findViewById(R.id.logoutBTN));
        assertFalse(LoginSession.isLoggedIn(app));
        assertEquals("", LoginSession.getAccessToken(app));
        // Logout empties the stored token and starts SplashActivity from main.
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editProfilePasswordRules() throws Exception {
        LoginSession.setUserData(app, new UserModel(register("Lina", "Fahd", "lina@shop.example", "secret1")));
        EditProfileActivity edit = launch(EditProfileActivity.class, null);
        // A new password without the old one must be refused on the old password field before any
        // request.
        type(edit, R.id.newPasswordET, "newpw1");
        click(edit.findViewById(R.id.saveBTN));
        assertNotNull(error(edit, R.id.oldPasswordET));
        idle(300);
        // No toast after the pause, so no request was answered.
        assertNull("a request was sent", lastToast());

        type(edit, R.id.oldPasswordET, "wrong12");
        click(edit.findViewById(R.id.saveBTN));
        waitUntil("server message", () -> lastToast() != null);
        // A wrong current password shows the server's message and keeps the screen open.
        assertEquals("The current password is wrong", lastToast());
        assertFalse(edit.isFinishing());
        // The password stays as it was after the refused change.
        assertTrue(api("POST", "login", null, "email=lina@shop.example&password=secret1").getBoolean("status"));

        type(edit, R.id.oldPasswordET, "secret1");
        click(edit.findViewById(R.id.saveBTN));
        // With the right old password, saving finishes the screen and the new password logs in.
        waitUntil("password changed", edit::isFinishing);
        assertTrue(api("POST", "login", null, "email=lina@shop.example&password=newpw1").getBoolean("status"));
    }

    // ---- helpers ----

    private JSONObject register(String first, String last, String email, String password) throws Exception {
        // Values go into the body unencoded, so callers pass only letters, digits, @ and dots.
        JSONObject answer = api("POST", "register", null, "first_name=" + first + "&last_name=" + last + "&email=" + email + "&password=" + password);
        // The whole answer is the assertion message, so a refused registration shows the reason.
        assertTrue(answer.toString(), answer.getBoolean("status"));
        return answer.getJSONObject("data");
    }

    /** MainActivity as a guest, the drawer's login button. */
    private LoginActivity openLogin() {
        MainActivity main = launch(MainActivity.class, null);
        click(main.findViewById(R.id.loginTV));
        return follow(main, LoginActivity.class);
    }

    private NewRegistertionActivity openRegister() {
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.newAccountBTN));
        return follow(login, NewRegistertionActivity.class);
    }

    private DialogFragment openForget(LoginActivity login) {
        click(login.findViewById(R.id.forgetPasswordBTN));
        // The dialog is found by the tag the login screen shows it under; the assertion fails the
        // test if it did not open.
        DialogFragment forget = fragment(login, "showForgetPassword");
        assertNotNull("forgot password dialog not shown", forget);
        return forget;
    }

    /** Asks for a reset code through ForgetPasswordDialog; returns the code dialog it opens. */
    private CheckCodeDialog requestCode(LoginActivity login, String email) {
        DialogFragment forget = openForget(login);
        type(forget.getView(), R.id.emailET, email);
        click(forget.getView().findViewById(R.id.sendBTN));
        // The code dialog opens only after the server answers, so the test waits for its tag.
        waitUntil("code dialog", () -> fragment(login, "showCheckCode") != null);
        return fragment(login, "showCheckCode");
    }

    /** The code the app received in the forget-password answer and handed to the dialog. */
    private static String code(CheckCodeDialog check) {
        // Read by reflection from the dialog's field named code. The length check fails the test
        // early if anything other than four characters was handed over.
        String code = ReflectionHelpers.getField(check, "code");
        assertEquals(4, code.length());
        return code;
    }

    private static void enterCode(CheckCodeDialog check, String code) {
        // One box per digit, in order; box i gets character i of the code.
        int[] ids = {R.id.firstET, R.id.secoundtET, R.id.thirdET, R.id.fourET};
        for (int i = 0; i < 4; i++) {
            type(check.getView(), ids[i], code.substring(i, i + 1));
        }
        // Only enters the digits and clicks check; callers assert on what follows.
        click(check.getView().findViewById(R.id.checkBTN));
    }

    private static void fillRegister(Activity reg, String first, String last, String email, String password) {
        type(reg, R.id.firstNameET, first);
        type(reg, R.id.lastNameET, last);
        type(reg, R.id.emailET, email);
        type(reg, R.id.passwordET, password);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, String tag) {
        // Returns null when no fragment has the tag. The cast is unchecked, so a wrong type fails
        // only where the caller uses the result.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void type(Activity activity, int id, String text) {
        // Fields are looked up under android.R.id.content, so one helper serves activities and
        // dialog views alike.
        type(activity.findViewById(android.R.id.content), id, text);
    }

    private static void type(View root, int id, String text) {
        TextView field = root.findViewById(id);
        // The old error is cleared first, so a later error() call sees only what the next click
        // sets.
        field.setError(null);
        field.setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        return error(activity.findViewById(android.R.id.content), id);
    }

    private static CharSequence error(View root, int id) {
        // Null means the field shows no error.
        return ((TextView) root.findViewById(id)).getError();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
