/*
 * Runs the app from a cold start in Robolectric. A push token is seeded into Firebase's own
 * preferences and the splash screen is launched. The test then waits until the shared general data
 * is loaded and the test backend has recorded that token under this device's id. It advances the
 * clock to check that the home screen opens only after three seconds and that its categories list
 * fills. seedPushToken has to run before the launch so that the token is already stored when the
 * splash asks Firebase for it.
 */
package galrevio.my_designer;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import galrevio.my_designer.api.GeneralData;
import galrevio.my_designer.ui.activities.MainActivity;
import galrevio.my_designer.ui.activities.SplashActivity;
import galrevio.my_designer.utilities.Utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    @Test
    public void splashLoadsGeneralDataPostsTokenAndOpensHomeAfterThreeSeconds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        seedPushToken("push-1");
        // The static model survives earlier tests in the same JVM. Clearing it makes the wait
        // below prove that this launch loaded the data.
        GeneralData.generalDataModel = null;
        SplashActivity splash = launch(SplashActivity.class, null);
        waitUntil("general data", () -> GeneralData.generalDataModel != null);
        // Compares the token the backend holds for this device id with the seeded value, so the
        // splash must have posted the token Firebase handed back.
        waitUntil("device token", () -> "push-1".equals(backend.deviceToken(Utilities.getDeviceId(app))));
        assertFalse(GeneralData.generalDataModel.getColors().isEmpty());
        // After 1 s no activity may have started. A further 2.1 s puts the clock at 3.1 s, just
        // past the delay, so the next started activity must be MainActivity.
        idle(1000);
        assertNull("MainActivity opened before 3 s", shadowOf(splash).getNextStartedActivity());
        idle(2100);
        MainActivity main = follow(splash, MainActivity.class);
        RecyclerView categories = main.findViewById(R.id.productsRV);
        waitUntil("home categories", () -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);
        assertTrue(texts(categories).contains("عرض الكل"));
    }

    /**
     * Stores the push token that Firebase would have fetched from Google on a device. Firebase
     * keeps its token store (and the preferences of the first test's context) for the whole JVM,
     * so the token goes into the preferences that store holds.
     */
    static void seedPushToken(String token) throws Exception {
        // Called first so that Firebase has created its static token store before the reflection
        // below looks for it.
        FirebaseInstanceId.getInstance();
        // Walks each declared field of FirebaseInstanceId and, for each one, the fields of its
        // type, looking for a static store that holds a SharedPreferences.
        for (Field store : FirebaseInstanceId.class.getDeclaredFields()) {
            for (Field prefs : store.getType().getDeclaredFields()) {
                if (Modifier.isStatic(store.getModifiers()) && prefs.getType() == SharedPreferences.class) {
                    // commit writes synchronously, so the entry is in place before the splash
                    // starts. The JSON value carries the token, an app version and the current
                    // time.
                    store.setAccessible(true);
                    prefs.setAccessible(true);
                    ((SharedPreferences) prefs.get(store.get(null))).edit()
                            .putString("|T|1234567890|*", "{\"token\":\"" + token + "\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}")
                            .commit();
                    return;
                }
            }
        }
        // Reached only when no matching field turns up. The test then fails here instead of
        // launching with no token.
        throw new AssertionError("Firebase's token store not found");
    }
}
