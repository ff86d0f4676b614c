/*
 * Runs the sign-up screen. A tap on the next button passes the four field values to setData, which
 * checks them in order and stops at the first failure by showing an error on that field. Valid
 * input is posted to the "register" endpoint. A successful response is stored as the logged-in
 * user, after which MainActivity opens. The back button and the login link leave the screen.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.UserModel;
import galrevio.my_designer.sharedpreferences.LoginSession;
import galrevio.my_designer.utilities.Dialogs;
import galrevio.my_designer.utilities.IntentClass;
import galrevio.my_designer.utilities.Validations;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, whose behavior is not relied on here beyond the normal activity lifecycle.
 */
public class NewRegistertionActivity extends BaseActivity {
    Activity activity;
    private Button nextBTN;
    private EditText firstNameET,lastNameET,emailET ;
    private TextInputEditText  passwordET ;
    private FrameLayout backIMG ;
    private LinearLayout loginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_account);
        activity = this;
        initView();
    }

    private void initView() {
        backIMG = findViewById(R.id.backIMG);
        backIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        firstNameET = findViewById(R.id.firstNameET);
        lastNameET = findViewById(R.id.lastNameET);
        emailET = findViewById(R.id.emailET);
        passwordET = findViewById(R.id.passwordET);
        nextBTN =findViewById(R.id.nextBTN);
        loginLayout =findViewById(R.id.loginLayout);

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentClass.goToActivity(activity, LoginActivity.class, null, R.anim.fade_in, R.anim.fade_out);
                // Finishing here means a back press from the login screen does not return to this
                // sign-up form.
                finish();

            }
        });

        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData(activity,firstNameET.getText().toString(),lastNameET.getText().toString(),emailET.getText().toString(),passwordET.getText().toString());
            }
        });

    }

    public void setData(Activity activity,String first, String last, String email,String password) {


        // The name checks test only for zero length, so a value made of spaces passes and is sent
        // as typed.
        if (first.isEmpty()) {
            firstNameET.setError(getString(R.string.feild_required));
            return;
        }
        if (last.isEmpty()) {
            lastNameET.setError(getString(R.string.feild_required));
            return;
        }
        // Email format is decided entirely by Validations.isValidEmail; a failing address shows
        // the generic required-field message.
        if (!Validations.isValidEmail(email)) {
            emailET.setError(getString(R.string.feild_required));
            return;
        }
        // Passwords shorter than six characters are rejected. For example, "abc12" (length 5)
        // fails and "abc123" (length 6) passes.
        if (password.length() <6) {
            passwordET.setError(getString(R.string.feild_required));
            return;
        }

        // Field names sent to the server: first_name, last_name, email and password.
        RequestParams params = new RequestParams();
        params.put("first_name", first);
        params.put("last_name", last);
        params.put("email", email);
        params.put("password", password);

        APIModel.postMethod(activity, "register", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // The loading dialog opens when the request starts and is closed in onFinish,
                // which the handler runs after either success or failure.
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
                    // Builds a UserModel from the response's "data" object and saves it through
                    // LoginSession before opening MainActivity. If parsing fails, the error is
                    // printed and the user stays on this screen.
                    JSONObject jsonObject = new JSONObject(responseString).getJSONObject("data");
                    UserModel userModel = new UserModel(jsonObject);
                    LoginSession.setUserData(activity,userModel);
                    IntentClass.goToActivity(activity,MainActivity.class,null,R.anim.fade_in,R.anim.fade_out);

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
