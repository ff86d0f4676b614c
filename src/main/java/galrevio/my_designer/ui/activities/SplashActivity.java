/*
 * Splash screen that starts Flurry analytics, sets the saved language again, requests general app
 * data and the device token, and after three seconds opens MainActivity with the back stack
 * cleared. The two requests are started after the timer is posted, and the timer does not wait for
 * them.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import galrevio.my_designer.R;
import galrevio.my_designer.api.GeneralData;
import galrevio.my_designer.sharedpreferences.ConfigurationFile;
import galrevio.my_designer.utilities.IntentClass;

import com.flurry.android.FlurryAgent;

public class SplashActivity extends BaseActivity {
    Activity activity;
    /**
     * Created with the activity on the main thread; it holds the delayed jump so that onDestroy
     * can cancel it.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity = this;
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "FLURRY_API_KEY");
        // Reads the saved language and sets it again as the current one.
        ConfigurationFile.setCurrentLanguage(this, ConfigurationFile.getCurrentLanguage(this));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IntentClass.goToActivityAndClear(activity, MainActivity.class, null);
            }
        }, 3000);
        GeneralData.getGeneralData(activity);
        GeneralData.device_token(activity);
    }

    @Override
    protected void onDestroy() {
        // A user who left within the wait does not get MainActivity opened after all.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
