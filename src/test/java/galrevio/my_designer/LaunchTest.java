package galrevio.my_designer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
    public void splashLoadsGeneralDataPostsTokenAndOpensHomeAfterThreeSeconds() {
        // The push token that Firebase would have fetched from Google on a device.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|1234567890|*", "{\"token\":\"push-1\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}")
                .commit();
        SplashActivity splash = launch(SplashActivity.class, null);
        waitUntil("general data", () -> GeneralData.generalDataModel != null);
        waitUntil("device token", () -> "push-1".equals(backend.deviceToken(Utilities.getDeviceId(app))));
        assertFalse(GeneralData.generalDataModel.getColors().isEmpty());
        idle(1000);
        assertNull("MainActivity opened before 3 s", shadowOf(splash).getNextStartedActivity());
        idle(2100);
        MainActivity main = follow(splash, MainActivity.class);
        RecyclerView categories = main.findViewById(R.id.productsRV);
        waitUntil("home categories", () -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 0);
        assertTrue(texts(categories).contains("Show all"));
    }
}
