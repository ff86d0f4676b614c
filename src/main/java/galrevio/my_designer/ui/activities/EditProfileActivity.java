/*
 * Lets the signed-in user change their name and email, and optionally their password. onCreate
 * reads the stored UserModel from LoginSession, then initView fills the name and email fields from
 * it and wires the buttons. saveBTN passes the field texts to setNewData, which validates them and
 * posts to the "profile-update" endpoint. On success it replaces the stored user with the one in
 * the response and finishes with RESULT_OK. userModel must be loaded before initView runs, because
 * the prefill reads it.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.UserModel;
import galrevio.my_designer.sharedpreferences.LoginSession;
import galrevio.my_designer.utilities.Dialogs;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity {
    private FrameLayout backIMG;
    private TextInputEditText firstnameET, lastnameET, emailET, oldPasswordET, newPasswordET;
    private Button saveBTN;
    Activity activity;
    /**
     * Snapshot of the stored user taken in onCreate. setNewData compares the typed email against
     * it, and it is not refreshed after a save because the activity finishes.
     */
    private UserModel userModel;
    private ImageView image1, image2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_profile);
        activity=this;
        userModel = LoginSession.getUserData(activity);
        initView();
    }

    private void initView() {
        backIMG = findViewById(R.id.backIMG);
        firstnameET = findViewById(R.id.firstnameET);
        lastnameET = findViewById(R.id.lastnameET);
        emailET = findViewById(R.id.emailET);
        oldPasswordET = findViewById(R.id.oldPasswordET);
        newPasswordET = findViewById(R.id.newPasswordET);
        saveBTN = findViewById(R.id.saveBTN);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        // Only an "en" lang resource swaps in the radius_l and radius_r corner drawables; any
        // other value keeps the images set by the layout.
        if (getString(R.string.lang).equals("en")) {
            image1.setImageResource(R.drawable.radius_l);
            image2.setImageResource(R.drawable.radius_r);
        }
        backIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        firstnameET.setText(userModel.getFirstName());
        lastnameET.setText(userModel.getLastName());
        emailET.setText(userModel.getEmail());
        saveBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewData(activity, emailET.getText().toString(), firstnameET.getText().toString(), lastnameET.getText().toString(), oldPasswordET.getText().toString(), newPasswordET.getText().toString());
            }
        });

    }

    /**
     * Checks run in order and stop at the first failure, setting an error on that one field, so
     * each tap shows at most one error.
     */
    private void setNewData(Activity activity, String email, String firstname, String lastname, String oldpassword, String newPassword) {
        boolean changePass = false;
        if (email.isEmpty()) {
            emailET.setError(activity.getString(R.string.feild_required));
            return;
        }
        if (firstname.isEmpty()) {
            firstnameET.setError(getString(R.string.feild_required));
            return;
        }
        if (lastname.isEmpty()) {
            lastnameET.setError(getString(R.string.feild_required));
            return;
        }
        // The password pair is optional. With both boxes empty no password check runs and
        // changePass stays false. Once either box has text, both are required and each needs at
        // least 6 characters, e.g. old "abc123" with new "xyz" stops at the new-password length
        // check.
        if (oldpassword.length() > 0 || newPassword.length() > 0) {
            if (oldpassword.isEmpty()) {
                oldPasswordET.setError(getString(R.string.feild_required));
                return;
            }
            if (newPassword.isEmpty()) {
                newPasswordET.setError(getString(R.string.feild_required));
                return;
            }
            if (oldpassword.length() < 6) {
                oldPasswordET.setError(getString(R.string.feild_required));
                return;
            }
            if (newPassword.length() < 6) {
                newPasswordET.setError(getString(R.string.feild_required));
                return;
            }else
            {
                changePass=true;
            }
        }
        RequestParams params = new RequestParams();
        // Email is sent only when it differs from the stored value, so an unchanged email is left
        // out of the request.
        if (!email.equals(userModel.getEmail()))
            params.put("email", email);
        params.put("first_name", firstname);
        params.put("last_name", lastname);
        // The current password is always sent, as an empty string when both password boxes were
        // left blank.
        params.put("password", oldpassword);
        if (changePass)
            params.put("new_password", newPassword);

        APIModel.postMethod(activity, "profile-update", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialogs.showLoadingDialog(activity);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject myObj = new JSONObject(responseString);
                    JSONObject data = myObj.getJSONObject("data");
                    UserModel userModel = new UserModel(data);
                    // The parsed user is saved before finish so later LoginSession reads see the
                    // updated profile; the caller learns of the change through RESULT_OK.
                    LoginSession.setUserData(activity, userModel);
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (JSONException e) {
                    // On a malformed body the activity stays open and nothing is stored.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after either success or failure, so the loading dialog opened in
                // onStart is always dismissed.
                Dialogs.dismissLoadingDialog();
                super.onFinish();
            }
        });
    }

}
