/*
 * Signs a user in with email and password. All four clickable views share one onClick that
 * dispatches by view id: login runs setLogin, the forgot-password text opens ForgetPasswordDialog,
 * the new-account row opens NewRegistertionActivity, and the back image calls onBackPressed.
 * setLogin validates the input and posts to the "login" endpoint. On success it stores the
 * returned user through LoginSession, then moves to MainActivity.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.UserModel;
import galrevio.my_designer.sharedpreferences.LoginSession;
import galrevio.my_designer.ui.dialogs.ForgetPasswordDialog;
import galrevio.my_designer.utilities.Dialogs;
import galrevio.my_designer.utilities.IntentClass;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;

    //====Views=====//
    private FrameLayout backIMG;
    private TextInputEditText emailET,passwordET;
    private Button loginBTN;
    private TextView forgetPasswordBTN;
    private LinearLayout newAccountBTN;
    private TextInputLayout passwordLayout;
    //====End Views=====//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        initView();
    }

    private void initView() {
        backIMG = findViewById(R.id.backIMG);
        emailET = findViewById(R.id.emailET);
        passwordET = findViewById(R.id.passwordET);
        loginBTN = findViewById(R.id.loginBTN);
        forgetPasswordBTN = findViewById(R.id.forgetPasswordBTN);
        newAccountBTN = findViewById(R.id.newAccountBTN);
        passwordLayout = findViewById(R.id.passwordLayout);
        backIMG.setOnClickListener(this);
        loginBTN.setOnClickListener(this);
        forgetPasswordBTN.setOnClickListener(this);
        newAccountBTN.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBTN:
                // Both inputs are trimmed before validation, so an email of only spaces counts as
                // empty and surrounding spaces never reach the server.
                setLogin(activity, emailET.getText().toString().trim(), passwordET.getText().toString().trim());
                break;
            case R.id.forgetPasswordBTN:
                forgetPasswordDialog(activity);
                break;
            case R.id.newAccountBTN:
                IntentClass.goToActivity(activity, NewRegistertionActivity.class, null, R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.backIMG:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Stops at the first failing check and sets an error on that field: first an empty email, then
     * a password shorter than 6 characters. For example, "12345" is rejected and "123456" is sent.
     */
    private void setLogin(Activity activity, String email, String password) {
        if (email.isEmpty()) {
            emailET.setError(getString(R.string.feild_required));
            return;
        }
        if (password.length() < 6) {
            passwordET.setError(getString(R.string.feild_required));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        APIModel.postMethod(activity, "login", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialogs.showLoadingDialog(activity);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, null);
                // The failure log holds the status code and the raw response body, separated by a
                // tab.
                Log.e("tester error", statusCode + "\t" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // the response carries the session data, so only the status is logged
                Log.e("tester ", String.valueOf(statusCode));
                try {
                    JSONObject myObj = new JSONObject(responseString);
                    // The user object is read from the "data" key; if it is missing, a
                    // JSONException leads to the toast below instead of a sign-in.
                    UserModel model = new UserModel(myObj.getJSONObject("data"));
                    LoginSession.setUserData(activity, model);
                    // The session is written before navigation, so it is already in place when
                    // MainActivity starts.
                    IntentClass.goToActivityAndClear(activity, MainActivity.class, null, R.anim.fade_in, R.anim.fade_out);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Dialogs.showToast(getString(R.string.something_wrong), activity);
                }
            }

            @Override
            public void onFinish() {
                // Runs after success and failure alike, closing the dialog opened in onStart.
                Dialogs.dismissLoadingDialog();
                super.onFinish();
            }
        });
    }

    private void forgetPasswordDialog(Activity activity) {
        ForgetPasswordDialog dialogFragment = new ForgetPasswordDialog();
        // Shown through the support fragment manager under the tag "showForgetPassword".
        dialogFragment.show(getSupportFragmentManager(), "showForgetPassword");
    }

}
