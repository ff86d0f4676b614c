/*
 * Dialog for choosing a new password for a given email. The user enters the password twice; on
 * send, the two fields are checked and a valid pair is posted with the email to the
 * "reset-password" endpoint through APIModel. A loading dialog covers the request from start to
 * finish; on success the server's "message" is shown as a toast and this dialog closes, while
 * failures go to APIModel.handleFailure.
 */
package galrevio.my_designer.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.utilities.Dialogs;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordDialog extends DialogFragment {

    /**
     * The account the reset applies to, sent as the "email" request parameter.
     */
    String email;

    public NewPasswordDialog() {
    }

    // The email goes to the arguments too, so a dialog the system restores has it back.
    public NewPasswordDialog(String email) {
        this.email = email;
        Bundle arguments = new Bundle();
        arguments.putString("email", email);
        setArguments(arguments);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_new_paswword, container, false);
        // Restores the email from the arguments so a dialog rebuilt through the no-arg constructor
        // still knows its account.
        email = getArguments().getString("email");
        // Window features must be requested before the dialog's content is set, and DialogFragment
        // sets that content from the view returned here, so this runs first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside taps do not close the dialog; only the cancel icon or a successful reset
        // dismisses it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        EditText newPassword = view.findViewById(R.id.newPasswordET);
        EditText reNewEditPassword = view.findViewById(R.id.reNewPasswordET);
        Button sendBTN = view.findViewById(R.id.sendBTN);
        ImageView cancelBTN = view.findViewById(R.id.cancelBTN);
        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first failure is flagged: "abc12" fails the
                // first field for being under 6 characters, while "abcdef" against "abcdeg" passes
                // both lengths and flags the first field for the mismatch.
                if (newPassword.getText().toString().length() < 6) {
                    newPassword.setError(getString(R.string.feild_required), null);
                } else if (reNewEditPassword.getText().toString().length() < 6) {
                    reNewEditPassword.setError(getString(R.string.feild_required), null);
                } else if (!newPassword.getText().toString().equals(reNewEditPassword.getText().toString())) {
                    newPassword.setError(getString(R.string.feild_required), null);
                } else {
                    // Sends the email together with the first field's text, which the checks above
                    // have made equal to the second.
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("email", email);
                    requestParams.put("password", newPassword.getText().toString());
                    APIModel.postMethod(getActivity(), "reset-password", requestParams, new TextHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            // The loading dialog opens when the request starts and onFinish closes
                            // it.
                            Dialogs.showLoadingDialog(getActivity());
                            super.onStart();
                        }

                        @Override
                        public void onFinish() {
                            Dialogs.dismissLoadingDialog();
                            super.onFinish();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.e("sami", statusCode + "\t" + responseString);
                            // Besides logging, the status and body go to APIModel.handleFailure,
                            // and the dialog stays open for another try.
                            APIModel.handleFailure(getActivity(), statusCode, responseString, null);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Log.e("sami", statusCode + "\t" + responseString);
                            JSONObject jsonObject;
                            try {
                                // The body must be a JSON object with a "message" string; if
                                // parsing fails the exception is only printed, so no toast appears
                                // and the dialog stays open.
                                jsonObject = new JSONObject(responseString);
                                String message = jsonObject.getString("message");
                                dismiss();
                                Dialogs.showToast(message, getActivity());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        });
        return view;
    }

}
