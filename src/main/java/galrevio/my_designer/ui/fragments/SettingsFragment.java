/*
 * Reads the stored language and notification flag from ConfigurationFile into a radio group and a
 * switch when the view is built, then writes each later change back through the same file. A
 * language change is stored, and the app restarted, only when the picked language differs from the
 * stored one. A notification toggle is stored at once and restarts nothing.
 */
package galrevio.my_designer.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import galrevio.my_designer.R;
import galrevio.my_designer.sharedpreferences.ConfigurationFile;
import galrevio.my_designer.ui.activities.SplashActivity;
import galrevio.my_designer.utilities.IntentClass;

/**
 * Language (ar / en) and notifications switch. A new language is stored and applied by restarting
 * the app from SplashActivity on a cleared task, since every screen applies the stored language in
 * BaseActivity.onCreate.
 */
public class SettingsFragment extends Fragment {
    Activity activity;
    private RadioGroup languageRG;
    private RadioButton arabicRB, englishRB;
    private SwitchCompat notificationsSwitch;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Kept for the listeners below, which read and write ConfigurationFile and start
        // SplashActivity through it.
        activity = getActivity();
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        languageRG = rootView.findViewById(R.id.languageRG);
        arabicRB = rootView.findViewById(R.id.arabicRB);
        englishRB = rootView.findViewById(R.id.englishRB);
        notificationsSwitch = rootView.findViewById(R.id.notificationsSwitch);

        // The stored values are shown before the listeners are set, so showing them restarts
        // nothing and stores nothing.
        if (ConfigurationFile.getCurrentLanguage(activity).equals("en")) {
            englishRB.setChecked(true);
        } else {
            // Any stored value other than "en" is shown as Arabic, which matches the listener
            // writing "ar" for every choice that is not English.
            arabicRB.setChecked(true);
        }
        notificationsSwitch.setChecked(ConfigurationFile.getNotificationStatus(activity));

        languageRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only englishRB maps to "en"; any other checked id, arabicRB included, maps to
                // "ar".
                String lang = checkedId == R.id.englishRB ? "en" : "ar";
                // A check of the language already stored writes nothing and restarts nothing.
                if (!lang.equals(ConfigurationFile.getCurrentLanguage(activity))) {
                    ConfigurationFile.setCurrentLanguage(activity, lang);
                    // The call also finishes this activity, so nothing after it may rely on this
                    // fragment's views.
                    IntentClass.goToActivityAndClear(activity, SplashActivity.class, null);
                }
            }
        });
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored on every toggle, whichever way it goes; nothing in this file reads the
                // value again.
                ConfigurationFile.setNotificationStatus(activity, isChecked);
            }
        });
    }
}
