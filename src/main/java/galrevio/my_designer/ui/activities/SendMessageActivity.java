/*
 * Sends a complaint or a suggestion from a form. The intent's integer extra id picks the mode: 1
 * titles the screen as a complaint, and any other value as a suggestion. Pressing send checks the
 * name, email and text fields in order. It then posts them to the complaint endpoint with a type
 * derived from the mode. Once the reply parses with a message key, it shows a toast and closes the
 * screen.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.utilities.Dialogs;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageActivity extends BaseActivity {

    private EditText nameET;
    private EditText emailET;
    private EditText textET;
    private Button sendBTN;
    private FrameLayout backIMG;
    private TextView title;
    private ImageView image1, image2;

    private TextInputLayout textLayout;

    /**
     * Mode flag, replaced by the id extra in initView; an absent extra reads as 0 through
     * Bundle.getInt and selects suggestion mode.
     */
    int idLAYOUT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_suggestion);

        initView();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        textLayout = findViewById(R.id.textLayout);

        idLAYOUT = bundle.getInt("id");
        image1   =findViewById(R.id.image1);
        image2   =findViewById(R.id.image2);
        if (getString(R.string.lang).equals("en")) {
            image1.setImageResource(R.drawable.radius_l);
            image2.setImageResource(R.drawable.radius_r);
        }
        backIMG = findViewById(R.id.backIMG);
        backIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        title = findViewById(R.id.title);
        nameET = findViewById(R.id.nameET);
        emailET = findViewById(R.id.emailET);
        textET = findViewById(R.id.textET);
        sendBTN = findViewById(R.id.sendBTN);

        if (idLAYOUT==1) {
            title.setText(getString(R.string.send_complemint));
            textLayout.setHint(getString(R.string.complaint));
        }else {
            title.setText(getString(R.string.send_suggesttion));
            textLayout.setHint(getString(R.string.suggestion_content));
        }


        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                senData(SendMessageActivity.this, nameET.getText().toString(), emailET.getText().toString(), textET.getText().toString());
            }
        });



    }

    /**
     * Validates before posting: the first empty field gets the required error and the method
     * returns, so only one error shows per press. With both name and email empty, only the name
     * field is flagged.
     */
    private void senData(final Activity activity, String name, String email, String txt) {
        if (name.isEmpty()) {
            nameET.setError(getString(R.string.feild_required));
            return;
        } else if (email.isEmpty()) {
            emailET.setError(getString(R.string.feild_required));
            return;
        } else if (txt.isEmpty()) {
            textET.setError(getString(R.string.feild_required));
            return;
        }

        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("email", email);
        params.put("msg", txt);
        // The sent type is the inverse of the mode: mode 1 (complaint) posts 2, and any other mode
        // posts 1.
        params.put("type" , idLAYOUT==1?2:1);

        APIModel.postMethod(activity, "complaint", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // Shown at request start and dismissed in onFinish, which runs after both success
                // and failure.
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
                    JSONObject jsonObject = new JSONObject(responseString);
                    // throws if the response carries no message
                    jsonObject.getString("message");
                    // Reached only when the message key exists; the toast shows a fixed string
                    // rather than the server's message, then finish closes the form.
                    Toast.makeText(activity, getString(R.string.send_suggetion_result), Toast.LENGTH_LONG).show();
                    finish();
                } catch (JSONException e) {
                    // On an unparsable reply or a missing message, the error is printed and the
                    // form stays open with the user's input intact.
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
