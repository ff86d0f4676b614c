/*
 * Robolectric tests that drive MainActivity's navigation drawer, its share row, the contact screen
 * and complaint form, the about and policy texts, the settings screen, and the Firebase messaging
 * service. Each test launches activities, clicks views, and then checks the shown fragment, the
 * toolbar, started intents, toasts, posted notifications, or what the backend recorded. Expected
 * texts come from api(...) calls or from reflection in complaints(), not from hard-coded data. The
 * language is pinned to English before every test, and the settings test then overrides it to
 * Arabic. The helpers assertScreen and assertHome hold the shell's rules: exactly one drawer row
 * is selected, and the toolbar shows either the logo on home or a title on every other screen.
 */
package galrevio.my_designer;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

import galrevio.my_designer.models.UserModel;
import galrevio.my_designer.services.MyFirebaseMessagingService;
import galrevio.my_designer.sharedpreferences.ConfigurationFile;
import galrevio.my_designer.sharedpreferences.LoginSession;
import galrevio.my_designer.ui.activities.LoginActivity;
import galrevio.my_designer.ui.activities.MainActivity;
import galrevio.my_designer.ui.activities.SendMessageActivity;
import galrevio.my_designer.ui.activities.ShoppingCartActivity;
import galrevio.my_designer.ui.activities.SplashActivity;
import galrevio.my_designer.ui.fragments.AboutAppFragment;
import galrevio.my_designer.ui.fragments.AllRequestFragment;
import galrevio.my_designer.ui.fragments.ContactUsFragment;
import galrevio.my_designer.ui.fragments.FavoriteFragment;
import galrevio.my_designer.ui.fragments.HomeFragment;
import galrevio.my_designer.ui.fragments.MyProfileFragment;
import galrevio.my_designer.ui.fragments.SettingsFragment;
import galrevio.my_designer.utilities.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3, 18, 19, 21, 25: drawer, share, contact us, about/policy, settings, push messages. */
public class ShellTest extends AppTest {
    /**
     * The Robolectric application context, used for preferences, the login session, the device id
     * and the notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so any test that needs another language must set it after this.
     */
    @Before
    public void english() {
        // The stand-in answers in the app's language; api(...) asks in English.
        ConfigurationFile.setCurrentLanguage(app, "en");
    }

    @Test
    public void drawerRowsShowTheirScreensAndBackRestoresTitleAndSelection() {
        MainActivity main = launch(MainActivity.class, null);
        // Each entry holds the drawer row id, the fragment class expected after clicking it, and
        // the toolbar title resource. About and policy both use AboutAppFragment and are told
        // apart only by the title.
        Object[][] rows = {
                {R.id.allRequestLayout, AllRequestFragment.class, R.string.all_request},
                {R.id.favListLayout, FavoriteFragment.class, R.string.fave_list},
                {R.id.contactUSLayout, ContactUsFragment.class, R.string.contact_us},
                {R.id.aboutAppLayout, AboutAppFragment.class, R.string.about_app},
                {R.id.pravicyLayout, AboutAppFragment.class, R.string.usage_policy},
                {R.id.settingLayout, SettingsFragment.class, R.string.settings}};
        // The clicks run one after another, so the back stack grows by one screen per row, six in
        // all.
        for (Object[] row : rows) {
            click(main.findViewById((int) row[0]));
            assertScreen(main, (Class<?>) row[1], (int) row[0], main.getString((int) row[2]));
        }
        // The loop starts at rows.length - 2 because the first back press pops the last screen
        // (settings) and shows the one before it. With six rows, i runs from 4 (policy) down to 0
        // (all requests), and the final press below returns home.
        for (int i = rows.length - 2; i >= 0; i--) {
            main.onBackPressed();
            idle(50);
            assertScreen(main, (Class<?>) rows[i][1], (int) rows[i][0], main.getString((int) rows[i][2]));
        }
        main.onBackPressed();
        idle(50);
        assertHome(main);
        // Home from deep in the stack empties it.
        click(main.findViewById(R.id.contactUSLayout));
        click(main.findViewById(R.id.aboutAppLayout));
        click(main.findViewById(R.id.homeLayout));
        assertHome(main);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        // Cart icon opens the cart.
        click(main.findViewById(R.id.shoppingCartImg));
        // getNextStartedActivity removes the intent from Robolectric's queue, so a later check
        // will not see this cart launch again.
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileRowAsksGuestsToLogInAndShowsTheProfileWhenLoggedIn() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        // As a guest, the profile row must raise a login dialog and must not change the screen.
        click(main.findViewById(R.id.myProfileLayout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.dialog_login_message), shadowOf(dialog).getMessage().toString());
        assertTrue(current(main) instanceof HomeFragment);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        logIn();
        // A fresh MainActivity is launched after logIn so that it starts with the stored session;
        // the old instance was opened as a guest.
        main = launch(MainActivity.class, null);
        assertEquals(View.GONE, main.findViewById(R.id.loginTV).getVisibility());
        click(main.findViewById(R.id.myProfileLayout));
        assertScreen(main, MyProfileFragment.class, R.id.myProfileLayout, main.getString(R.string.my_account));
    }

    @Test
    public void cartBadgeCountsCartLinesAndFollowsTheCart() throws Exception {
        // Three PUTs make two cart lines, because the first two repeat the same product, colour
        // and size. The badge must read "2", so it counts lines, not units.
        api("PUT", "products/200", null, "color_id=1&size_id=2&quantity=1");
        api("PUT", "products/200", null, "color_id=1&size_id=2&quantity=1");
        api("PUT", "products/201", null, "color_id=2&size_id=3&quantity=1");
        // The controller is kept so that pause().resume() can stand in for coming back from the
        // cart screen.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = controller.get().findViewById(R.id.countItemsTV);
        waitUntil("badge", () -> badge.isShown() && badge.getText().toString().equals("2"));
        // Back from the cart screen with one line left, then none.
        JSONObject cart = api("GET", "carts", null, null).getJSONObject("data");
        api("DELETE", "carts/" + cart.getJSONArray("cart").getJSONObject(0).getString("id"), null, null);
        // The badge is expected to refresh on resume. No new activity is launched.
        controller.pause().resume();
        waitUntil("badge 1", () -> badge.getText().toString().equals("1"));
        api("DELETE", "carts/" + cart.getJSONArray("cart").getJSONObject(1).getString("id"), null, null);
        controller.pause().resume();
        // With no lines left, the badge is hidden instead of showing "0".
        waitUntil("badge hidden", () -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void shareRowOpensAChooserWithTheAppNameAndStoreLink() {
        MainActivity main = launch(MainActivity.class, null);
        click(main.findViewById(R.id.shareLayout));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the app name, a newline, and the Play Store details URL built from
        // the package name.
        assertEquals(main.getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + app.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing does not change the screen, so the share row must not stay selected.
        assertFalse(main.findViewById(R.id.shareLayout).isSelected());
    }

    @Test
    public void contactUsListsOpenDialMailWhatsAppAndLinksAndSendsAComplaint() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        click(main.findViewById(R.id.contactUSLayout));
        // The expected numbers, addresses and links come from the same contacts endpoint the
        // screen loads, so the test follows whatever data the backend serves.
        JSONObject contacts = api("GET", "contacts", null, null).getJSONObject("data");
        JSONArray phone = contacts.getJSONArray("phone"), email = contacts.getJSONArray("email"), whats = contacts.getJSONArray("whats");
        // Phone and email check row 1, not row 0, so the test proves that a row past the first
        // binds and acts on its own value.
        Object[][] lists = { // list, row, what the row shows, action, address
                {R.id.phoneRecycler, 1, phone.getString(1), Intent.ACTION_DIAL, "tel:" + phone.getString(1)},
                {R.id.emailsRecycler, 1, email.getString(1), Intent.ACTION_SENDTO, "mailto:" + email.getString(1)},
                {R.id.whatsAppRecycler, 0, whats.getString(0), Intent.ACTION_VIEW, "https://api.whatsapp.com/send?phone=" + whats.getString(0)}};
        for (Object[] list : lists) {
            View item = row(main.findViewById((int) list[0]), (int) list[1]);
            assertEquals(list[2], ((TextView) item.findViewById(R.id.contactTV)).getText().toString());
            click(item);
            // Each click must start exactly this action and data; otherwise assertIntent fails
            // with the action and address in its message.
            assertIntent(main, (String) list[3], (String) list[4]);
        }
        // social and keys are parallel arrays: the icon at index i must open the link stored under
        // keys[i] in the contacts data.
        int[] social = {R.id.faceIMG, R.id.twitterIMG, R.id.instaIMG};
        String[] keys = {"facebook", "twitter", "instagram"};
        for (int i = 0; i < social.length; i++) {
            click(main.findViewById(social[i]));
            assertIntent(main, Intent.ACTION_VIEW, contacts.getString(keys[i]));
        }
        click(main.findViewById(R.id.sendCompelement));
        SendMessageActivity send = follow(main, SendMessageActivity.class);
        assertEquals(send.getString(R.string.send_complemint), ((TextView) send.findViewById(R.id.title)).getText().toString());
        fill(send, "Sara", "sara@mail.example", "The parcel came late");
        click(send.findViewById(R.id.sendBTN));
        // Sending is asynchronous, and the form finishes only after the server accepts the
        // message.
        waitUntil("sent", send::isFinishing);
        assertEquals(send.getString(R.string.send_suggetion_result), lastToast());
        List<?> stored = complaints();
        assertEquals(1, stored.size());
        // The stored entry's owner field is cut out by the regex before comparing, so
        // ...,"msg":"...","owner":"abc","type":2} becomes ...,"msg":"...","type":2}. The value
        // type 2 marks a complaint.
        assertEquals("{\"name\":\"Sara\",\"email\":\"sara@mail.example\",\"msg\":\"The parcel came late\",\"type\":2}",
                stored.get(0).toString().replaceAll(",\"owner\":\"[^\"]*\"", ""));
    }

    @Test
    public void suggestionFormRefusesEmptyFieldsAndShowsTheServersReasonForABadEmail() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        click(main.findViewById(R.id.contactUSLayout));
        click(main.findViewById(R.id.sendSuggestionBTN));
        SendMessageActivity send = follow(main, SendMessageActivity.class);
        assertEquals(send.getString(R.string.send_suggesttion), ((TextView) send.findViewById(R.id.title)).getText().toString());
        String required = send.getString(R.string.feild_required);
        // Each case leaves exactly one field empty. The fourth element is the id name of the field
        // expected to carry the error, and it is resolved through getIdentifier.
        String[][] cases = {{"", "a@b.example", "Hi", "nameET"}, {"Ali", "", "Hi", "emailET"}, {"Ali", "a@b.example", "", "textET"}};
        for (String[] c : cases) {
            fill(send, c[0], c[1], c[2]);
            click(send.findViewById(R.id.sendBTN));
            int id = send.getResources().getIdentifier(c[3], "id", send.getPackageName());
            // String.valueOf turns a missing error into "null", so the assertion fails with the
            // field name as its message instead of throwing a NullPointerException.
            assertEquals(c[3], required, String.valueOf(((EditText) send.findViewById(id)).getError()));
        }
        fill(send, "Ali", "not-an-email", "More sizes please");
        click(send.findViewById(R.id.sendBTN));
        // The same bad email is posted directly to read the server's own error message, so the
        // test never hard-codes that text. The value type=1 is the suggestion type.
        String reason = api("POST", "complaint", null, "name=Ali&email=not-an-email&msg=x&type=1").getString("message");
        waitUntil("server's reason", () -> reason.equals(lastToast()));
        // After a rejected send, the form stays open and no complaint or suggestion is stored, not
        // even the direct POST above.
        assertFalse(send.isFinishing());
        assertTrue(complaints().isEmpty());
        fill(send, "Ali", "ali@mail.example", "More sizes please");
        click(send.findViewById(R.id.sendBTN));
        waitUntil("sent", send::isFinishing);
        assertEquals(1, complaints().size());
        // The accepted suggestion is stored with type 1, unlike the complaint's type 2.
        assertTrue(complaints().get(0).toString().contains("\"type\":1"));
    }

    @Test
    public void aboutAndPolicyShowTheSettingsTextsAndTheStudioLinkOpens() throws Exception {
        JSONObject settings = api("GET", "settings", null, null).getJSONObject("data");
        MainActivity main = launch(MainActivity.class, null);
        click(main.findViewById(R.id.aboutAppLayout));
        TextView text = current(main).getView().findViewById(R.id.text);
        // Html.fromHtml reduces the HTML setting to plain text, the form in which the screen's
        // TextView is compared.
        String about = Html.fromHtml(settings.getString("about")).toString();
        waitUntil("about text", () -> about.equals(text.getText().toString()));
        View bottom = current(main).getView().findViewById(R.id.bottom);
        assertTrue(bottom.isShown());
        click(bottom);
        // The bottom link's address is fixed, not taken from the settings.
        assertIntent(main, Intent.ACTION_VIEW, "https://www.studio.example/");

        click(main.findViewById(R.id.pravicyLayout));
        View policyView = current(main).getView();
        String policy = Html.fromHtml(settings.getString("policy")).toString();
        waitUntil("policy text", () -> policy.equals(((TextView) policyView.findViewById(R.id.text)).getText().toString()));
        // The policy screen reuses the about layout, but with its title and bottom link hidden.
        assertFalse(policyView.findViewById(R.id.title).isShown());
        assertFalse(policyView.findViewById(R.id.bottom).isShown());
    }

    @Test
    public void mainRecreatedOnThePolicyScreenComesBackHome() {
        // setup() runs the activity through create, start and resume, so recreate() acts on a live
        // activity that is showing the policy screen.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        click(c.get().findViewById(R.id.pravicyLayout));
        c.recreate();
        idle(300);
        // After recreation, the shell shows home again, not the policy screen.
        assertHome(c.get());
    }

    @Test
    public void settingsSaveNotificationsAndSwitchingLanguageRestartsTheAppInIt() {
        ConfigurationFile.setCurrentLanguage(app, "ar");
        MainActivity main = launch(MainActivity.class, null);
        // In Arabic, the window is laid out right to left, and the lang resource reports "ar".
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        assertEquals("ar", main.getString(R.string.lang));
        assertEquals("صمم بنفسك", ((TextView) main.findViewById(R.id.createYourDesignBTN)).getText().toString());
        click(main.findViewById(R.id.settingLayout));
        RadioButton arabic = main.findViewById(R.id.arabicRB);
        SwitchCompat notifications = main.findViewById(R.id.notificationsSwitch);
        assertTrue(arabic.isChecked());
        assertTrue(notifications.isChecked());
        // Toggling the notifications switch only saves the flag and starts no activity.
        notifications.performClick();
        idle(50);
        assertFalse(ConfigurationFile.getNotificationStatus(app));
        assertNull("nothing restarts for the switch", shadowOf(main).getNextStartedActivity());
        ((RadioButton) main.findViewById(R.id.englishRB)).performClick();
        idle(50);
        assertEquals("en", ConfigurationFile.getCurrentLanguage(app));
        assertTrue(main.isFinishing());
        // peekNextStartedActivity leaves the intent in the queue, so follow(...) can still launch
        // it on the next line.
        Intent restart = shadowOf(main).peekNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SplashActivity splash = follow(main, SplashActivity.class);
        idle(3100);
        MainActivity again = follow(splash, MainActivity.class);
        assertEquals(View.LAYOUT_DIRECTION_LTR, again.getWindow().getDecorView().getLayoutDirection());
        assertEquals("Create your design", ((TextView) again.findViewById(R.id.createYourDesignBTN)).getText().toString());
        click(again.findViewById(R.id.settingLayout));
        assertTrue(((RadioButton) again.findViewById(R.id.englishRB)).isChecked());
        // The switch turned off before the restart is still off afterwards, so the setting
        // persisted across the new task.
        assertFalse(((SwitchCompat) again.findViewById(R.id.notificationsSwitch)).isChecked());
    }

    @Test
    public void pushMessagePostsANotificationOpeningSplashAndANewTokenIsSentWhenLoggedIn() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A data-only message whose title and body arrive as data keys.
        service.onMessageReceived(new RemoteMessage.Builder("1234567890@gcm.googleapis.com")
                .addData("title", "New arrivals").addData("body", "Hoodies are back").build());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("New arrivals", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Hoodies are back", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The notification's PendingIntent wraps an intent that opens SplashActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // A message with a notification block uses its title and body.
        idle(50);
        // These keys build a RemoteMessage that the Firebase library reads as carrying a
        // notification block with a title and a body.
        Bundle block = new Bundle();
        block.putString("gcm.n.e", "1");
        block.putString("gcm.n.title", "Order shipped");
        block.putString("gcm.n.body", "Order #3 is on its way");
        service.onMessageReceived(new RemoteMessage(block));
        posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        // The order of getAllNotifications is not relied on; the notification that is not the
        // first one is taken as the second.
        Notification second = posted.get(posted.get(0) == notification ? 1 : 0);
        assertEquals("Order shipped", String.valueOf(second.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Order #3 is on its way", String.valueOf(second.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // With the notifications switch off, neither kind of message posts; on again, they do.
        ConfigurationFile.setNotificationStatus(Robolectric.buildActivity(SplashActivity.class).get(), false);
        service.onMessageReceived(new RemoteMessage.Builder("1234567890@gcm.googleapis.com")
                .addData("title", "Sale").addData("body", "Muted").build());
        service.onMessageReceived(new RemoteMessage(block));
        // With the flag off, both the data-only message and the notification-block message are
        // dropped, so the count stays at 2.
        assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        ConfigurationFile.setNotificationStatus(Robolectric.buildActivity(SplashActivity.class).get(), true);
        idle(50);
        service.onMessageReceived(new RemoteMessage(block));
        // With the flag back on, the notification-block message posts again, giving 3.
        assertEquals(3, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());

        // Tokens are looked up by this device id on the backend side.
        String device = Utilities.getDeviceId(app);
        LaunchTest.seedPushToken("push-2");
        service.onNewToken("push-2");
        idle(300);
        // After a guest receives a new token and a wait, the backend holds no token for this
        // device.
        assertNull("a guest's token was sent", backend.deviceToken(device));
        logIn();
        service.onNewToken("push-2");
        // Once logged in, the same token must reach the backend for this device.
        waitUntil("token sent", () -> "push-2".equals(backend.deviceToken(device)));
    }

    @Test
    public void pushWithATitleAndNoBodyPostsItsTitle() {
        Bundle block = new Bundle();
        block.putString("gcm.n.e", "1");
        block.putString("gcm.n.title", "Sale today");
        // The notification block has a title but no body key.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(block));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Sale today", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    /**
     * The fragment in the container must be of the expected type. The toolbar must show the given
     * title and hide the logo, and only the given drawer row may be selected.
     */
    private void assertScreen(MainActivity main, Class<?> type, int row, String title) {
        assertTrue(type.getSimpleName() + " expected, got " + current(main), type.isInstance(current(main)));
        TextView titleView = main.findViewById(R.id.titleToolbarTV);
        assertTrue(titleView.isShown());
        assertEquals(title, titleView.getText().toString());
        assertTrue(title + " row selected", main.findViewById(row).isSelected());
        assertEquals(1, selectedRows(main));
        assertEquals(View.GONE, main.findViewById(R.id.toolbarImage).getVisibility());
    }

    /**
     * Home shows the logo instead of the title text, selects only the home row, and shows the cart
     * icon.
     */
    private void assertHome(MainActivity main) {
        assertTrue(current(main) instanceof HomeFragment);
        assertTrue(main.findViewById(R.id.toolbarImage).isShown());
        assertFalse(main.findViewById(R.id.titleToolbarTV).isShown());
        assertTrue(main.findViewById(R.id.homeLayout).isSelected());
        assertEquals(1, selectedRows(main));
        assertTrue(main.findViewById(R.id.shoppingCartImg).isShown());
    }

    /**
     * Counts the selected views among homeLayout's parent's direct children, which are taken to be
     * the drawer rows. A row nested deeper would not be counted.
     */
    private static int selectedRows(MainActivity main) {
        LinearLayout home = main.findViewById(R.id.homeLayout);
        android.view.ViewGroup rows = (android.view.ViewGroup) home.getParent();
        int n = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            n += rows.getChildAt(i).isSelected() ? 1 : 0;
        }
        return n;
    }

    private static Fragment current(MainActivity main) {
        // R.id.relative is the container whose fragment is read as the current screen.
        return main.getSupportFragmentManager().findFragmentById(R.id.relative);
    }

    private static View row(RecyclerView recycler, int position) {
        // Waits until the adapter has bound a view holder at this position, because the list fills
        // after its data loads.
        waitUntil("row " + position, () -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertIntent(MainActivity main, String action, String data) {
        // Consumes the next started intent, so each call checks a different launch. A missing
        // launch fails with the expected action and data.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(action + " " + data, intent);
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    /**
     * Sets all three fields every time, so each case overwrites what the previous case left
     * behind.
     */
    private static void fill(SendMessageActivity send, String name, String email, String text) {
        ((EditText) send.findViewById(R.id.nameET)).setText(name);
        ((EditText) send.findViewById(R.id.emailET)).setText(email);
        ((EditText) send.findViewById(R.id.textET)).setText(text);
    }

    /** Registers a user at the stand-in and stores the session as LoginActivity does. */
    private void logIn() throws Exception {
        // The register response carries the new user under "data", and that object is wrapped in a
        // UserModel for the session.
        JSONObject user = api("POST", "register", null, "first_name=Nora&last_name=Ali&email=nora@mail.example&password=secret1").getJSONObject("data");
        LoginSession.setUserData(app, new UserModel(user));
    }

    /** The complaints and suggestions the stand-in stored. */
    private List<?> complaints() throws Exception {
        // Reads the backend's private store field through reflection, because it is not exposed
        // directly.
        Field storeField = backend.getClass().getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(backend);
        // Holds the store's lock while copying, so the copy cannot interleave with other code that
        // locks the same object.
        synchronized (store) {
            Field list = store.getClass().getDeclaredField("complaints");
            list.setAccessible(true);
            // Returns a new ArrayList, so later assertions see a snapshot that does not change
            // with the live list.
            return new java.util.ArrayList<>((List<?>) list.get(store));
        }
    }
}
