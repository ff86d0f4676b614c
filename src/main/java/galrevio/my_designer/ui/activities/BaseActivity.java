/*
 * Reapplies the stored language whenever an activity is created, before subclasses inflate their
 * layouts, so resources resolve in that language.
 */
package galrevio.my_designer.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import galrevio.my_designer.sharedpreferences.ConfigurationFile;

public class  BaseActivity extends AppCompatActivity {
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  ConfigurationFile.setCurrentLanguage(this,
          ConfigurationFile.getCurrentLanguage(this));
 }
}
