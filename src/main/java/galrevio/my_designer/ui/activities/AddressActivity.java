/*
 * Collects a delivery address (name, email, phone, street, country, city and phone country code)
 * and then does one of three things with it: saves it to the user's profile on the server, stores
 * it in the local login session, or returns it to the caller as an activity result. The form is
 * prefilled from the logged-in user's saved address, and intent extras override those values.
 * Countries and phone codes load from the "countries" endpoint. Choosing a country loads its
 * cities from "cities/<id>". The ids saved in country_id, city_id and code_country_id are matched
 * against each loaded list to preselect the spinners, so the chain runs: countries, country
 * selection, cities, city selection.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.CounteryCityModel;
import galrevio.my_designer.models.CounteryModel;
import galrevio.my_designer.models.PhoneCodeCountry;
import galrevio.my_designer.models.UserModel;
import galrevio.my_designer.sharedpreferences.LoginSession;
import galrevio.my_designer.utilities.Dialogs;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout backIMG;
    private TextView titleToolbarTV;
    private TextInputEditText emailET;
    private EditText phoneET;

    private TextInputEditText firstNameET;
    private TextInputEditText lastNameET;
    private TextInputEditText bulidingET;
    private AppCompatSpinner countrySpinner;
    private Spinner citySpinner;
    private Button nextBTN;
    /**
     * Kept so the anonymous listeners and HTTP handlers can use this activity as a context.
     */
    Activity activity;
    private ImageView image1, image2;
    private Spinner codePhoneSpinner;

    ArrayAdapter<PhoneCodeCountry> codePhoneSpinnerAdapter;
    /**
     * Filled only by getCountries, with one entry per country and no hint entry, so it is always
     * one entry shorter than counteryList.
     */
    List<PhoneCodeCountry> codePhoneList = new ArrayList<>();
    ArrayAdapter<CounteryModel> countryAdapter;
    /**
     * Index 0 always holds the "country" hint entry with an empty id, added in initView before the
     * request runs. Real countries start at index 1.
     */
    List<CounteryModel> counteryList = new ArrayList<>();
    /**
     * Index 0 always holds the "city" hint entry with id "0". getCities re-adds it each time it
     * clears the list, so the submit path can tell an unchosen city from a real one.
     */
    List<CounteryCityModel> cityList = new ArrayList<>();
    ArrayAdapter<CounteryCityModel> cityAdapter;
    Bundle bundle;
    /**
     * city_id, code_country_id and country_id hold the saved or chosen ids. The onFinish handlers
     * compare them with each loaded entry to preselect the spinners.
     */
    String city_id;
    String code_country_id;
    String country_id;
    /**
     * Stays true unless the extras say otherwise. When a logged-in user submits, true sends the
     * address to the server and false returns it to the caller instead.
     */
    boolean fromProfileView = true;
    double price;
    private UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        activity = this;
        // Starts empty. If neither the session nor the extras supply an id, only the hint entry
        // (whose id is also empty) matches it, so no real country is preselected.
        country_id = "";
        initView();
    }

    private void initView() {
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);

        // Only when the language resource is "en" do the two corner images get the left- and
        // right-rounded drawables; other languages keep what the layout sets.
        if (getString(R.string.lang).equals("en")) {
            image1.setImageResource(R.drawable.radius_l);
            image2.setImageResource(R.drawable.radius_r);
        }
        backIMG = findViewById(R.id.backIMG);
        titleToolbarTV = findViewById(R.id.titleToolbarTV);
        emailET = findViewById(R.id.emailET);
        phoneET = findViewById(R.id.phoneET);
        firstNameET = findViewById(R.id.firstNameET);
        lastNameET = findViewById(R.id.lastNameET);
        bulidingET = findViewById(R.id.bulidingET);
        countrySpinner = findViewById(R.id.countrySpinner);
        citySpinner = findViewById(R.id.citySpinner);
        nextBTN = findViewById(R.id.nextBTN);
        // A logged-in user with a saved country prefills the form and the three ids from the
        // session. Both country_id and code_country_id take the country's id.
        if (LoginSession.isLoggedIn(activity)) {
            userModel = LoginSession.getUserData(activity);
            if (userModel.getCounteryModel() != null) {
                emailET.setText(userModel.getEmailAddress());
                phoneET.setText(userModel.getPhone());
                firstNameET.setText(userModel.getFirstNameAddress());
                lastNameET.setText(userModel.getLastNameAddress());
                bulidingET.setText(userModel.getStreet());
                city_id = userModel.getCityModel().getId();
                country_id = userModel.getCounteryModel().getId();
                code_country_id = userModel.getCounteryModel().getId();
                Log.e("userModel", userModel.getEmail() + " ");


            }
        }
        // Extras are read after the session, so any value they carry replaces the session's. A
        // missing key sets that field or id to null.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            firstNameET.setText(bundle.getString("firstName"));
            lastNameET.setText(bundle.getString("lastName"));
            emailET.setText(bundle.getString("email"));
            phoneET.setText(bundle.getString("phone"));
            bulidingET.setText(bundle.getString("street"));
            city_id = bundle.getString("area_id");
            country_id = bundle.getString("country_id");
            code_country_id = bundle.getString("code_country_id");
            Log.e("userModel", bundle.getString("email") + " ");

            fromProfileView = bundle.getBoolean("fromProfileView", true);
            Log.e("rami", bundle.toString());
        }

        codePhoneSpinner = findViewById(R.id.codePhoneSpinner);
        // Hint entry for index 0. The adapter below disables it in the dropdown, so it is shown
        // but cannot be picked.
        counteryList.add(new CounteryModel("", getString(R.string.country), getString(R.string.country_code)));
        codePhoneSpinnerAdapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_small_item, codePhoneList);
        codePhoneSpinner.setAdapter(codePhoneSpinnerAdapter);

        countryAdapter = new ArrayAdapter<CounteryModel>(activity, R.layout.simple_spinner_item, counteryList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(getResources().getColor(R.color.cool_grey));
                } else {

                    tv.setTextColor(getResources().getColor(R.color.cool_grey));
                }
                return view;
            }

            // Returning false for position 0 keeps the hint row from being chosen in the dropdown.
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

        };

        countrySpinner.setAdapter(countryAdapter);

        cityList.add(new CounteryCityModel("0", getResources().getString(R.string.city)));
        // Same hint-first scheme as the country adapter: position 0 is disabled in the dropdown.
        cityAdapter = new ArrayAdapter<CounteryCityModel>(activity, R.layout.simple_spinner_item, cityList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(getResources().getColor(R.color.cool_grey));
                } else {

                    tv.setTextColor(getResources().getColor(R.color.cool_grey));
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

        };

        citySpinner.setAdapter(cityAdapter);
        backIMG.setOnClickListener(this);
        // The phone code list has no hint entry, so every position, including 0, sets
        // code_country_id.
        codePhoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position >= 0) {
                    code_country_id = codePhoneList
                            .get(position).getId();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Position 0 is the hint and is ignored. A real country reloads the cities, both when the
        // user picks it and when getCountries' onFinish calls setSelection.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position > 0) {
                    ((TextView) view).setTextColor(Color.BLACK);
                    country_id = counteryList
                            .get(countrySpinner.getSelectedItemPosition()).getId();
                    getCities(activity, country_id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Position 0 is the city hint and leaves city_id unchanged.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position > 0) {
                    ((TextView) view).setTextColor(Color.BLACK);
                    city_id = cityList
                            .get(position).getId();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        nextBTN.setOnClickListener(this);
        // Started last, after every adapter and listener exists, because its onFinish notifies the
        // adapters and calls setSelection, which fires the country listener.
        getCountries(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextBTN:
                // The ids passed are read from the spinners' current entries, so an unchosen city
                // passes the hint's "0" and is rejected during validation.
                vailidation(activity, firstNameET.getText().toString(),
                        lastNameET.getText().toString(), emailET.getText().toString(),
                        phoneET.getText().toString(), bulidingET.getText().toString(),
                        counteryList.get(countrySpinner.getSelectedItemPosition()).getId(),
                        cityList.get(citySpinner.getSelectedItemPosition()).getId());
                break;
            case R.id.backIMG:
                onBackPressed();
                break;
        }
    }

    /**
     * Appends one country and one phone code per element of the response's "data" array, then
     * preselects the saved values. A loading dialog covers the whole request.
     */
    private void getCountries(final Activity activity) {
        final RequestParams requestParams = new RequestParams();
        APIModel.getMethod(activity, "countries", new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialogs.showLoadingDialog(activity);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  String responseString) {
                try {
                    // A malformed body or a missing "data" key throws JSONException, which is only
                    // printed. Entries parsed before the failure stay in the lists.
                    JSONArray jsonArray = new JSONObject(responseString).getJSONArray("data");
                    for (int x = 0; x < jsonArray.length(); x++) {
                        CounteryModel counteryModel = new CounteryModel(jsonArray.getJSONObject(x), 1);
                        PhoneCodeCountry phoneCodeCountry=new PhoneCodeCountry(jsonArray.getJSONObject(x), 1);
                        counteryList.add(counteryModel);
                        codePhoneList.add(phoneCodeCountry);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the adapters refresh and the
                // dialog closes either way.
                countryAdapter.notifyDataSetChanged();
                codePhoneSpinnerAdapter.notifyDataSetChanged();

                for (int i = 0; i < counteryList.size(); i++) {
                    // The size check guards the phone list, which is one entry shorter than
                    // counteryList because it has no hint. The loop therefore tests one more index
                    // than the phone list holds.
                    if (i < codePhoneList.size() && codePhoneList.get(i).getId().equals(code_country_id)) {
                        Log.e("RamiPhone", code_country_id + "\t" + codePhoneList.get(i).getId());
                        codePhoneSpinner.setSelection(i);
                    }
                    if (counteryList.get(i).getId().equals(country_id)) {
                        Log.e("RamiCountry", country_id + "\t" + counteryList.get(i).getId());
                        countrySpinner.setSelection(i);
                    }
                }
                Dialogs.dismissLoadingDialog();
                super.onFinish();
            }
        });
    }

    /**
     * Resets the list to the hint entry and refreshes the spinner before requesting, so the
     * previous country's cities are gone while the new list loads.
     */
    private void getCities(final Activity activity, String country_id) {
        cityList.clear();
        cityList.add(new CounteryCityModel("0", getResources().getString(R.string.city)));
        cityAdapter.notifyDataSetChanged();
        APIModel.getMethod(activity, "cities/" + country_id, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialogs.showLoadingDialog(activity);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  String responseString) {
                try {
                    JSONArray jsonArray = new JSONObject(responseString).getJSONArray("data");
                    for (int x = 0; x < jsonArray.length(); x++) {
                        // Each element of "data" becomes one city, appended after the hint.
                        CounteryCityModel cityModel = new CounteryCityModel(jsonArray.getJSONObject(x), "");
                        cityList.add(cityModel);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                cityAdapter.notifyDataSetChanged();
                // Preselects the entry whose id equals city_id, the saved or last chosen city. If
                // none matches, setSelection is not called.
                for (int i = 0; i < cityList.size(); i++) {
                    if (cityList.get(i).getId().equals(city_id))
                        citySpinner.setSelection(i);
                }
                Dialogs.dismissLoadingDialog();
                super.onFinish();
            }
        });
    }

    /**
     * Checks the fields in order and stops at the first empty one, marking only that field, so at
     * most one error shows per tap. It then sends the address on one of three paths: a server
     * update for a logged-in user coming from the profile, a session update plus a result for
     * other logged-in users, or a result only for a guest.
     */
    private void vailidation(Activity activity, String firstName, String lastName,
                             String email, String phone, String building, String country_id,
                             String city_id) {
        if (firstName.isEmpty()) {
            firstNameET.setError(activity.getString(R.string.feild_required));
            return;
        }
        if (lastName.isEmpty()) {
            lastNameET.setError(activity.getString(R.string.feild_required));
            return;
        }
        if (email.isEmpty()) {
            emailET.setError(activity.getString(R.string.feild_required));
            return;
        }
        if (phone.isEmpty()) {
            phoneET.setError(activity.getString(R.string.feild_required));
            return;
        }
        if (building.isEmpty()) {
            bulidingET.setError(activity.getString(R.string.feild_required));
            return;
        }
        // Both ids come from the spinners' current entries; "0" is the city hint's id.
        if (country_id.equals("0")) {
            Dialogs.showSnackbarText(activity.getCurrentFocus(), getResources().getString(R.string.you_must_enter_country_city));
            return;
        }
        if (city_id.equals("0")) {
            Dialogs.showSnackbarText(activity.getCurrentFocus(), getResources().getString(R.string.you_must_enter_country_city));
            return;
        }
        this.country_id = country_id;
        this.city_id = city_id;
        if (LoginSession.isLoggedIn(activity)) {
            if (fromProfileView) {
                updateAddressProfile(activity, email, phone, firstName, lastName, building, this.city_id);
                // Runs right after the asynchronous request starts, before its response arrives. A
                // successful response later stores the server's user data in its place.
                LoginSession.setUserData(activity, userModel);
            } else {
                // Updates the stored user's address in the session, then returns the same values
                // to the caller as extras.
                UserModel userModel = LoginSession.getUserData(activity);
                userModel.setEmailAddress(email);
                userModel.setFirstNameAddress(firstName);
                userModel.setLastNameAddress(lastName);
                userModel.setStreet(building);
                userModel.setPhoneAddress(phone);
                CounteryCityModel city = cityList.get(citySpinner.getSelectedItemPosition());
                userModel.setCounteryModel(counteryList.get(countrySpinner.getSelectedItemPosition()));
                userModel.setCityModel(city);
                LoginSession.setUserData(activity, userModel);
                Bundle bundle = new Bundle();
                bundle.putString("firstName", firstName);
                bundle.putString("lastName", lastName);
                bundle.putString("email", email);
                bundle.putString("phone", phone);
                bundle.putString("street", building);
                bundle.putString("country_id", country_id);
                bundle.putString("area_id", city_id);
                // Drops the first character of the selected phone code before returning it.
                bundle.putString("code_country_phone",
                        codePhoneList.get(codePhoneSpinner.getSelectedItemPosition())
                                .getCode().substring(1));
                bundle.putString("code_country_id", code_country_id);
                bundle.putString("country", counteryList.get(countrySpinner.getSelectedItemPosition()).getName());
                bundle.putString("area", cityList.get(citySpinner.getSelectedItemPosition()).getName());
                // The selected city's getCode() value is returned under the "delivieryPrice" key.
                bundle.putDouble("delivieryPrice", cityList.get(citySpinner.getSelectedItemPosition()).getCode());
                Log.e("rami", bundle.toString());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // RESULT_OK with these extras lets a caller that started this screen for a result
                // read the address.
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            // Guest path: nothing is stored, and the address only goes back to the caller.
            Bundle bundle = new Bundle();
            bundle.putString("firstName", firstName);
            bundle.putString("lastName", lastName);
            bundle.putString("email", email);
            bundle.putString("phone", phone);
            bundle.putString("street", building);
            bundle.putString("country_id", country_id);
            bundle.putString("area_id", city_id);
            bundle.putString("code_country_id", code_country_id);
            bundle.putString("code_country_phone", codePhoneList.get(codePhoneSpinner.getSelectedItemPosition())
                    .getCode().substring(1));
            bundle.putString("country", counteryList.get(countrySpinner.getSelectedItemPosition()).getName());
            bundle.putString("area", cityList.get(citySpinner.getSelectedItemPosition()).getName());
            bundle.putDouble("delivieryPrice", cityList.get(citySpinner.getSelectedItemPosition()).getCode());
            Log.e("rami", bundle.toString());
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Posts the address fields to "profile-update". Only a parsable success replaces the session
     * user with the response's "data", shows the server's "message" as a toast, and finishes with
     * RESULT_OK and no extras. A failure goes to APIModel.handleFailure and leaves this screen
     * open.
     */
    private void updateAddressProfile(final Activity activity, String email, String phone, String firstName, String lastName, String building, String city_id) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("address_email", email);
        requestParams.put("address_phone", phone);
        requestParams.put("address_first_name", firstName);
        requestParams.put("address_last_name", lastName);
        requestParams.put("street", building);
        requestParams.put("city_id", city_id);
        APIModel.postMethod(activity, "profile-update", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialogs.showLoadingDialog(activity);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  String responseString) {
                try {
                    // A JSONException here is only printed, and the activity stays open without
                    // setting a result.
                    JSONObject jsonObject = new JSONObject(responseString);
                    UserModel userModel = new UserModel(jsonObject.getJSONObject("data"));
                    LoginSession.setUserData(activity, userModel);
                    Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                Dialogs.dismissLoadingDialog();
                super.onFinish();
            }
        });
    }
}
