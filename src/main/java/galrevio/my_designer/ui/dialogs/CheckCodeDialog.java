/*
 * Checks a four-digit code, typed into four single-character boxes, against a code passed in by
 * the caller, in one of two modes. Text watchers move focus forward when a box gets a character
 * and back when it is emptied. checkBTN runs checkCode, which flags the first empty box or
 * compares the joined digits with code. On a match, mode 1 opens NewPasswordDialog for the email
 * and closes itself, while mode 2 calls AfterVerifyPhone, which a phone-mode caller must register
 * with setAfterVerifyPhone before the check.
 */
package galrevio.my_designer.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import galrevio.my_designer.R;

public class CheckCodeDialog extends DialogFragment {
    TextView text1;
    ImageView cancelBTN;
    TextView textHavePhoneTV;
    EditText firstET,secoundtET,thirdET,fourET;
    Button checkBTN;
    /**
     * In mode 2, email holds the phone number, shown after a plus sign; code is the value the
     * entered digits must equal exactly.
     */
    String email,code;
    // 1: code sent by email for password reset, 2: phone verification
    int mode=1;

    /**
     * Set only through setAfterVerifyPhone and used only in mode 2.
     */
    AfterVerifyPhone afterVerifyPhone;


    /**
     * Needed for the framework to re-create the dialog; the fields are then filled from the saved
     * arguments in onCreate.
     */
    public CheckCodeDialog() {
    }

    // The values go to the arguments too, so a dialog the system restores has them back.
    public CheckCodeDialog(String email,String code,int mode) {
        this.email=email;
        this.code=code;
        this.mode=mode;
        Bundle arguments=new Bundle();
        arguments.putString("email",email);
        arguments.putString("code",code);
        arguments.putInt("mode",mode);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read on every create, so the mode stored there decides whether a restored
        // instance stays open.
        email=getArguments().getString("email");
        code=getArguments().getString("code");
        mode=getArguments().getInt("mode");
        // The phone check's afterVerifyPhone is the host's and is not restored, so it closes.
        if(savedInstanceState!=null&&mode==2){
            dismiss();
        }
    }

    public void setAfterVerifyPhone(AfterVerifyPhone afterVerifyPhone) {
        this.afterVerifyPhone = afterVerifyPhone;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_check_email,container,false);
        // No title and a transparent window background leave only the inflated layout drawn;
        // touching outside does not close it, so the user leaves through cancelBTN or back.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        text1=view.findViewById(R.id.text1);
        cancelBTN=view.findViewById(R.id.cancelBTN);
        textHavePhoneTV=view.findViewById(R.id.textHavePhoneTV);
        firstET=view.findViewById(R.id.firstET);

        secoundtET=view.findViewById(R.id.secoundtET);
        thirdET=view.findViewById(R.id.thirdET);
        fourET=view.findViewById(R.id.fourET);

        checkBTN  =view.findViewById(R.id.checkBTN);



        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



        // Mode 1 keeps the layout's title and names the email; any other mode switches the title
        // to the phone check and puts a plus sign before the number.
        if(mode==1){
            textHavePhoneTV.setText(getActivity().getString(R.string.must_enter_code_we_have_send_to_your_email)+" "+email);
        }else {
            text1.setText(getActivity().getString(R.string.check_phone));
            textHavePhoneTV.setText(getString(R.string.we_have_send_code)+" +"+email);
        }

        firstET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               // The first box has nothing before it, so it only moves forward once it holds one
               // character.
               if(s.length()==1){
                   secoundtET.  requestFocus();
               }

            }
        });
        secoundtET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying a box, for instance with backspace, sends focus back to the previous
                // box so the user can keep deleting.
                if(s.length()==1){
                    thirdET.  requestFocus();
                } else if(s.length() == 0){
                    firstET.  requestFocus();
                }

            }
        });

        thirdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()==1){
                    fourET.  requestFocus();
                }else if(s.length() == 0){
                    secoundtET.  requestFocus();
                }

            }
        });

        fourET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The last box hands focus to checkBTN instead of checking right away; the user
                // still has to tap it.
                if(s.length()==1){
                    checkBTN.  requestFocus();
                }  else if(s.length() == 0){
                    thirdET.  requestFocus();
                }

            }
        });

        checkBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode(getActivity(),firstET,secoundtET,thirdET,fourET,email);
            }
        });

        return view;
    }

    /**
     * Boxes are checked in order and only the first empty one gets an error: with 1, empty, 3,
     * empty, only the second box is marked. When all four are filled, 1, 2, 3, 4 becomes 1234 and
     * must equal code exactly. Otherwise a toast asks for the right code and the entered digits
     * stay in place.
     */
    private void checkCode(Activity activity, EditText firstET, EditText secoundtET, EditText thirdET, EditText fourET, String email) {

        String first=firstET.getText().toString().trim();
        String secoudet=secoundtET.getText().toString().trim();
        String thirt=thirdET.getText().toString();
        String four=fourET.getText().toString().trim();

        String enteredCode=first+secoudet+thirt+four;

        if(first.isEmpty()){
            firstET.setError(activity.getString(R.string.feild_required));
        }else if(secoudet.isEmpty()){
            secoundtET.setError(activity.getString(R.string.feild_required));

        }else if(thirt.isEmpty()){
            thirdET.setError(activity.getString(R.string.feild_required));

        }else if(four.isEmpty()){
            fourET.setError(activity.getString(R.string.feild_required));

        }else if(enteredCode.trim().equals(code)){
            if(mode==1) {
                newPasswordDialog(activity, email);
            }else if(mode == 2){
                if(afterVerifyPhone != null)
                    afterVerifyPhone.AfterVerifyPhone();
            }
        }else{
            Toast.makeText(activity,activity.getString(R.string.must_enter_right_vali_code),Toast.LENGTH_LONG).show();
        }

    }


    /**
     * The new dialog is shown on the same fragment manager before this one is dismissed, so the
     * user moves straight from code entry to setting a password.
     */
    private void newPasswordDialog(Activity activity,String email) {
        NewPasswordDialog newPasswordDialog=new NewPasswordDialog(email);
        newPasswordDialog.show(getFragmentManager(),"newpasswor");
        dismiss();
    }


    /**
     * Implemented by the host of a phone check to continue once the code matched.
     */
    public interface AfterVerifyPhone{
          void AfterVerifyPhone();
    }
}
