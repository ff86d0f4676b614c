/*
 * Asks for an email and posts it to the forget-password endpoint. When the reply holds a code in
 * data, it replaces itself with a CheckCodeDialog in mode 1, which checks the typed code against
 * that value. A progress bar shows between the request's onStart and onFinish. Reply parsing
 * errors and HTTP failures both go to APIModel.handleFailure and leave this dialog open.
 */
package galrevio.my_designer.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordDialog extends DialogFragment {
    /**
     * Shown for the length of the request, whatever its outcome.
     */
    ProgressBar progress_bar;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_forget_password,container,false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);

        TextInputEditText emailET=view.findViewById(R.id.emailET);

        ImageView cancelBTN=view.findViewById(R.id.cancelBTN);
        progress_bar=view.findViewById(R.id.progress_bar);
        Button sendBTN  =view.findViewById(R.id.sendBTN);

        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendEmailForgetPassword(getActivity(), emailET.getText().toString().trim(), emailET);
            }
        });
        return view;
    }

    /**
     * Called when the dialog is cancelled, such as by back; dismiss() from cancelBTN does not
     * trigger it and touching outside is turned off, so cancelBTN closes only the dialog while
     * back closes the host activity too.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().finish();
    }

    private void sendEmailForgetPassword(Activity activity, String email, EditText emailET) {
        // An empty or spaces-only address, already trimmed by the caller, gets a field error and
        // no request is sent.
        if(email.isEmpty()){
            emailET.  setError(activity.getResources().getString(R.string.feild_required));
        }else{
            RequestParams params=new RequestParams();
            params.put("email",email);
            APIModel.postMethod(activity, "forget-password", params, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    progress_bar.setVisibility(View.VISIBLE);
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject o=new JSONObject(responseString);
                         // The reset code arrives as the data string and is passed on to
                         // CheckCodeDialog, which compares the typed digits against it on the
                         // device.
                         String code=o.getString("data");
                        dismiss();
                        checkCode(activity,email,code);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply without a data string is treated like a failed request.
                        APIModel.handleFailure(activity,statusCode,responseString,null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    APIModel.handleFailure(activity,statusCode,responseString,null);
                }

                @Override
                public void onFinish() {
                    progress_bar.setVisibility(View.GONE);

                    super.onFinish();
                }
            });
        }
    }

    /**
     * Mode 1 makes CheckCodeDialog open NewPasswordDialog for this email on a match.
     */
    private void checkCode(Activity activity, String email, String code) {
        CheckCodeDialog checkCodeDialog=new CheckCodeDialog(email,code,1);
        checkCodeDialog.show(getFragmentManager(),"showCheckCode");

    }

}
