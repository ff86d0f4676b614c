/*
 * Hosts the app's main screen: a toolbar, a side drawer of menu rows and one container that shows
 * one section fragment at a time. Drawer clicks go through onClick to pushFragment, which picks or
 * reuses a fragment by its numeric tag, updates the toolbar and the highlighted row, and commits a
 * replace into the container. onBackPressed pops the back stack and then updates the same toolbar
 * state from whichever fragment is now shown. Each onResume requests the cart from the API and
 * updates the item-count badge next to the cart icon.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.ShoppingCartModel;
import galrevio.my_designer.sharedpreferences.LoginSession;
import galrevio.my_designer.ui.fragments.AboutAppFragment;
import galrevio.my_designer.ui.fragments.AllRequestFragment;
import galrevio.my_designer.ui.fragments.ContactUsFragment;
import galrevio.my_designer.ui.fragments.FavoriteFragment;
import galrevio.my_designer.ui.fragments.HomeFragment;
import galrevio.my_designer.ui.fragments.MyProfileFragment;
import galrevio.my_designer.ui.fragments.SettingsFragment;
import galrevio.my_designer.utilities.Dialogs;
import galrevio.my_designer.utilities.IntentClass;
import galrevio.my_designer.utilities.Utilities;

import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to every clickable drawer row, the login button and the cart icon through the single
 * onClick switch below.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds this activity so it can be passed as a context to helpers and anonymous handlers.
     */
    Activity activity;
    private Toolbar toolbar;
    private ImageView toolbarImage;
    private TextView titleToolbarTV, countItemsTV;
    private FrameLayout shoppingCartImg;
    private DrawerLayout drawerLayout;
    /**
     * Drawer menu rows; all but shareLayout also take part in the selected-row highlight kept by
     * setLayoutSelected.
     */
    private LinearLayout homeLayout, allRequestLayout, myProfileLayout, favListLayout, contactUSLayout, aboutAppLayout, pravicyLayout, shareLayout, settingLayout;

    /**
     * Support fragment manager used for every transaction, tag lookup and back-stack operation in
     * this class.
     */
    private FragmentManager fragmentManager;
    private Button loginTV;

    /**
     * Last cart parsed from the API, replaced on each successful cart request; only its cart size
     * is read here.
     */
    ShoppingCartModel shoppingCartModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;
        fragmentManager = getSupportFragmentManager();

        // Subscribes this device to a fixed Firebase Cloud Messaging topic each time the activity
        // is created.
        FirebaseMessaging.getInstance().subscribeToTopic("Mydesignapp");
        Log.e("Kestrel",Utilities.getDeviceId(activity));
        initView();

    }

    private void initView() {
        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        setTitle(null);
        // The toggle links the drawer to the toolbar's navigation button, and syncState makes the
        // indicator match the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.open, R.string.close);
        actionBarDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.black));
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        toolbarImage = findViewById(R.id.toolbarImage);
        titleToolbarTV = findViewById(R.id.titleToolbarTV);
        shoppingCartImg = findViewById(R.id.shoppingCartImg);
        countItemsTV = findViewById(R.id.countItemsTV);

        loginTV = findViewById(R.id.loginTV);
        homeLayout = findViewById(R.id.homeLayout);
        allRequestLayout = findViewById(R.id.allRequestLayout);
        myProfileLayout = findViewById(R.id.myProfileLayout);
        favListLayout = findViewById(R.id.favListLayout);
        contactUSLayout = findViewById(R.id.contactUSLayout);
        aboutAppLayout = findViewById(R.id.aboutAppLayout);
        pravicyLayout = findViewById(R.id.pravicyLayout);
        shareLayout = findViewById(R.id.shareLayout);
        settingLayout = findViewById(R.id.settingLayout);

        shoppingCartImg.setOnClickListener(this);
        loginTV.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        allRequestLayout.setOnClickListener(this);
        myProfileLayout.setOnClickListener(this);
        contactUSLayout.setOnClickListener(this);

        // The login button is hidden only when a session already exists at creation time; this
        // check is not repeated later in this class.
        if (LoginSession.isLoggedIn(activity)) {
            loginTV.setVisibility(View.GONE);
        }
        shoppingCartImg.setOnClickListener(this);
        aboutAppLayout.setOnClickListener(this);
        pravicyLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        favListLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        // Every fresh start opens the home section.
        pushFragment(1);
    }


    /**
     * Clears the selected state on the eight selectable rows and then selects only the given one,
     * so at most one row looks active.
     */
    private void setLayoutSelected(LinearLayout linearLayout) {
        homeLayout.setSelected(false);
        allRequestLayout.setSelected(false);
        myProfileLayout.setSelected(false);
        favListLayout.setSelected(false);
        contactUSLayout.setSelected(false);
        aboutAppLayout.setSelected(false);
        pravicyLayout.setSelected(false);
        settingLayout.setSelected(false);
        linearLayout.setSelected(true);
    }

    /**
     * push fragment
     */
    public void pushFragment(int fragment) {
        // Maps ids 1 to 8 to home, all requests, profile, favorites, contact, about, usage policy
        // and settings. Each case sets the toolbar to either the logo image or a text title,
        // highlights the matching row, and shows the cart icon only for home. An existing fragment
        // found under the same tag is reused instead of being created again.
        Fragment mFragment = null;
        // The tag doubles as the fragment's lookup key and as the back-stack entry name; "0"
        // remains only on the invalid-id path, which returns before it is used.
        String TAG = "0";
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (fragment) {
            case 1:
                TAG = "1";
                titleToolbarTV.setVisibility(View.GONE);
                toolbarImage.setVisibility(View.VISIBLE);
                mFragment = fragmentManager.findFragmentByTag("1");
                setLayoutSelected(homeLayout);
                shoppingCartImg.setVisibility(View.VISIBLE);
                if (mFragment == null)
                    mFragment = new HomeFragment();
                // Home clears the back stack by queuing one pop per entry. For example, with
                // entries "2" and "5" the count is 2, so two pops are queued before home replaces
                // the container.
                int count = fragmentManager.getBackStackEntryCount();
                while (count > 0) {
                    fragmentManager.popBackStack();
                    count--;
                }

                break;
            case 2:
                TAG = "2";
                titleToolbarTV.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
                titleToolbarTV.setText(getString(R.string.all_request));
                setLayoutSelected(allRequestLayout);
                shoppingCartImg.setVisibility(View.GONE);
                mFragment = fragmentManager.findFragmentByTag("2");
                if (mFragment == null)
                    mFragment = new AllRequestFragment();
                break;
            case 3:
                TAG = "3";
                titleToolbarTV.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
                titleToolbarTV.setText(getString(R.string.my_account));
                setLayoutSelected(myProfileLayout);
                shoppingCartImg.setVisibility(View.GONE);
                mFragment = fragmentManager.findFragmentByTag("3");
                if (mFragment == null)
                    mFragment = new MyProfileFragment();
                break;
            case 4:
                TAG = "4";
                setLayoutSelected(favListLayout);
                titleToolbarTV.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
                titleToolbarTV.setText(getString(R.string.fave_list));
                shoppingCartImg.setVisibility(View.GONE);
                mFragment = fragmentManager.findFragmentByTag("4");
                if (mFragment == null)
                    mFragment = new FavoriteFragment();
                break;
            case 5:
                TAG = "5";
                titleToolbarTV.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
                titleToolbarTV.setText(getString(R.string.contact_us));
                setLayoutSelected(contactUSLayout);
                shoppingCartImg.setVisibility(View.GONE);
                mFragment = fragmentManager.findFragmentByTag("5");
                if (mFragment == null)
                    mFragment = new ContactUsFragment();
                break;
            case 6:
                TAG = "6";
                titleToolbarTV.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
                titleToolbarTV.setText(getString(R.string.about_app));
                setLayoutSelected(aboutAppLayout);
                shoppingCartImg.setVisibility(View.GONE);
                mFragment = fragmentManager.findFragmentByTag("6");
                // Tags "6" and "7" both hold an AboutAppFragment, built with 1 and 2 respectively.
                // onBackPressed later tells them apart only by their tag.
                if (mFragment == null)
                    mFragment = new AboutAppFragment(1);
                break;
            case 7:
                TAG = "7";
                titleToolbarTV.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
                titleToolbarTV.setText(getString(R.string.usage_policy));
                setLayoutSelected(pravicyLayout);
                shoppingCartImg.setVisibility(View.GONE);
                mFragment = fragmentManager.findFragmentByTag("7");
                if (mFragment == null)
                    mFragment = new AboutAppFragment(2);
                break;
            case 8:
                TAG = "8";
                titleToolbarTV.setText(getString(R.string.settings));
                titleToolbarTV.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
                setLayoutSelected(settingLayout);
                shoppingCartImg.setVisibility(View.GONE);
                mFragment = fragmentManager.findFragmentByTag("8");
                if (mFragment == null)
                    mFragment = new SettingsFragment();
                break;
            default:
                // An unknown id prints a stack trace and returns, so the transaction begun above
                // is never committed and the screen stays unchanged.
                try {
                    throw new Exception("Invalid Fragment ID :: " + fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }

        // Home is never added to the back stack, so pressing back while home is shown leaves the
        // activity instead of returning to another section. Every other section adds an entry
        // named by its tag.
        if (!TAG.equals("1")) {
            fragmentTransaction.addToBackStack(TAG);
        }
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // replace removes whatever fragment is in the container, so only one section is attached
        // there at a time.
        fragmentTransaction.replace(R.id.relative, mFragment, TAG).commit();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and does nothing else; only a closed drawer lets the
        // press reach the back stack.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else {
            super.onBackPressed();
            // Reads the fragment shown once the back press has been handled, then restores the
            // toolbar, cart icon and row highlight for it. The values are the same ones
            // pushFragment sets for that section.
            Fragment fragment = fragmentManager.findFragmentById(R.id.relative);
            if (fragment instanceof HomeFragment) {
                titleToolbarTV.setVisibility(View.GONE);
                toolbarImage.setVisibility(View.VISIBLE);
                setLayoutSelected(homeLayout);
                shoppingCartImg.setVisibility(View.VISIBLE);
            } else if (fragment instanceof AllRequestFragment) {
                titleToolbarTV.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
                titleToolbarTV.setText(getString(R.string.all_request));
                setLayoutSelected(allRequestLayout);
                shoppingCartImg.setVisibility(View.GONE);
            } else if (fragment instanceof ContactUsFragment) {
                titleToolbarTV.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
                titleToolbarTV.setText(getString(R.string.contact_us));
                setLayoutSelected(contactUSLayout);
                shoppingCartImg.setVisibility(View.GONE);
            } else if (fragment instanceof MyProfileFragment) {
                titleToolbarTV.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
                titleToolbarTV.setText(getString(R.string.my_account));
                setLayoutSelected(myProfileLayout);
                shoppingCartImg.setVisibility(View.GONE);
            } else if (fragment instanceof AboutAppFragment && "6".equals(fragment.getTag())) {
                titleToolbarTV.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
                titleToolbarTV.setText(getString(R.string.about_app));
                setLayoutSelected(aboutAppLayout);
                shoppingCartImg.setVisibility(View.GONE);
            } else if (fragment instanceof AboutAppFragment) {
                titleToolbarTV.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
                titleToolbarTV.setText(getString(R.string.usage_policy));
                setLayoutSelected(pravicyLayout);
                shoppingCartImg.setVisibility(View.GONE);
            } else if (fragment instanceof FavoriteFragment) {
                titleToolbarTV.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
                titleToolbarTV.setText(getString(R.string.fave_list));
                setLayoutSelected(favListLayout);
                shoppingCartImg.setVisibility(View.GONE);
            } else if (fragment instanceof SettingsFragment) {
                titleToolbarTV.setText(getString(R.string.settings));
                titleToolbarTV.setVisibility(View.VISIBLE);
                toolbarImage.setVisibility(View.GONE);
                shoppingCartImg.setVisibility(View.GONE);
                setLayoutSelected(settingLayout);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every drawer row closes the drawer after acting. The cart icon opens
        // ShoppingCartActivity without touching the drawer.
        switch (v.getId()) {
            case R.id.loginTV:
                IntentClass.goToActivity(activity, LoginActivity.class, null, R.anim.fade_in, R.anim.fade_out);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.homeLayout:
                pushFragment(1);
                shoppingCartImg.setVisibility(View.VISIBLE);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.shoppingCartImg:
                IntentClass.goToActivity(activity, ShoppingCartActivity.class, null, R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.allRequestLayout:
                pushFragment(2);
                drawerLayout.closeDrawer(Gravity.START);

                break;
            case R.id.myProfileLayout:
                // The profile section is shown only to logged-in users; others get the login
                // dialog instead, and the current section stays as it was.
                if (LoginSession.isLoggedIn(activity)) {
                    pushFragment(3);
                } else
                    Dialogs.showLoginDialog(activity);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.contactUSLayout:
                pushFragment(5);
                drawerLayout.closeDrawer(Gravity.START);
                shoppingCartImg.setVisibility(View.GONE);
                break;
            case R.id.aboutAppLayout:
                pushFragment(6);
                drawerLayout.closeDrawer(Gravity.START);
                shoppingCartImg.setVisibility(View.GONE);
                break;
            case R.id.pravicyLayout:
                pushFragment(7);
                drawerLayout.closeDrawer(Gravity.START);
                shoppingCartImg.setVisibility(View.GONE);
                break;
            case R.id.shareLayout:
                // Opens a share chooser with the app name followed by the app's store link.
                IntentClass.goSharedata(activity, getString(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id=" + "galrevio.my_designer", "Send TO");
                drawerLayout.closeDrawer(Gravity.START);

                break;
            case R.id.favListLayout:

                pushFragment(4);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.settingLayout:
                pushFragment(8);
                drawerLayout.closeDrawer(Gravity.START);
                shoppingCartImg.setVisibility(View.GONE);

                break;
        }
    }



    /**
     * Updates the toolbar for the fragment now in the container, but only for home and
     * all-requests. For any other fragment the toolbar is left unchanged.
     */
    public void setToolbarTitle() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.relative);
        if (fragment instanceof HomeFragment) {
            titleToolbarTV.setVisibility(View.GONE);
            toolbarImage.setVisibility(View.VISIBLE);
        } else if (fragment instanceof AllRequestFragment) {
            titleToolbarTV.setVisibility(View.VISIBLE);
            toolbarImage.setVisibility(View.GONE);
            titleToolbarTV.setText(getString(R.string.all_request));
        }
    }

    /**
     *get cart data to count items
     * @param activity
     */
    private void getData(Activity activity) {

        // Sends a GET request to the "carts" endpoint; the response arrives later on the handler
        // below.
        APIModel.getMethod(activity, "carts", new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // Failures are passed to APIModel.handleFailure with a null fourth argument; the
                // badge keeps whatever state it had.
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("kestrel success", statusCode + "\t" + responseString);
                try {

                    // Expects a JSON body with a "data" object. If it is missing or malformed,
                    // JSONException is printed and the badge is left unchanged.
                    JSONObject jsonObject = new JSONObject(responseString).getJSONObject("data");
                    shoppingCartModel = new ShoppingCartModel(jsonObject);
                    // The badge shows the number of cart entries, such as "3" for three entries,
                    // and is hidden when the cart is empty.
                    if (shoppingCartModel.getCart().size()>0) {
                        countItemsTV.setVisibility(View.VISIBLE);
                        countItemsTV.setText(""+shoppingCartModel.getCart().size());
                    } else {
                        countItemsTV.setVisibility(View.GONE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    @Override
    protected void onResume() {
        // Refreshing here rather than in onCreate updates the badge on every return to this
        // screen, for example after leaving ShoppingCartActivity.
        getData(activity);
        super.onResume();
    }
}
