package galrevio.my_designer.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.UserModel;
import galrevio.my_designer.sharedpreferences.LoginSession;
import galrevio.my_designer.ui.activities.AddressActivity;
import galrevio.my_designer.ui.activities.EditProfileActivity;

/**
 * Shows the stored user (name, email and saved address). Edit and address open their screens for
 * a result, and the stored data is shown again when either returns RESULT_OK. Only reachable when
 * logged in (MainActivity shows the login dialog otherwise).
 */
public class MyProfileFragment extends Fragment implements View.OnClickListener {
    private static final int EDIT_PROFILE_REQUEST = 1;
    private static final int ADDRESS_REQUEST = 2;

    Activity activity;
    private TextView nameTV, emailTV, addressTV, phoneTV;
    private Button editProfileBTN, addressBTN, logoutBTN;

    public MyProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        activity = getActivity();
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        nameTV = rootView.findViewById(R.id.nameTV);
        emailTV = rootView.findViewById(R.id.emailTV);
        addressTV = rootView.findViewById(R.id.addressTV);
        phoneTV = rootView.findViewById(R.id.phoneTV);
        editProfileBTN = rootView.findViewById(R.id.editProfileBTN);
        addressBTN = rootView.findViewById(R.id.addressBTN);
        logoutBTN = rootView.findViewById(R.id.logoutBTN);
        editProfileBTN.setOnClickListener(this);
        addressBTN.setOnClickListener(this);
        logoutBTN.setOnClickListener(this);
        showUserData();
    }

    /**
     * Reads the session user every time, so it shows whatever EditProfileActivity or
     * AddressActivity stored last.
     */
    private void showUserData() {
        UserModel userModel = LoginSession.getUserData(activity);
        nameTV.setText(userModel.getFirstName() + " " + userModel.getLastName());
        emailTV.setText(userModel.getEmail());
        // As in AddressActivity, the address counts as present only when a country is stored;
        // the city is then read without a null check.
        if (userModel.getCounteryModel() != null) {
            addressTV.setText(userModel.getStreet() + ", " + userModel.getCityModel().getName());
            phoneTV.setText(userModel.getPhone());
            phoneTV.setVisibility(View.VISIBLE);
        } else {
            addressTV.setText(getString(R.string.no_address));
            phoneTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editProfileBTN:
                startActivityForResult(new Intent(activity, EditProfileActivity.class), EDIT_PROFILE_REQUEST);
                break;
            case R.id.addressBTN:
                // No extras, so AddressActivity keeps fromProfileView=true and posts the address
                // to profile-update.
                startActivityForResult(new Intent(activity, AddressActivity.class), ADDRESS_REQUEST);
                break;
            case R.id.logoutBTN:
                // Clears the session and restarts from SplashActivity on a cleared task.
                LoginSession.clearData(activity);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == EDIT_PROFILE_REQUEST || requestCode == ADDRESS_REQUEST)
                && resultCode == Activity.RESULT_OK) {
            showUserData();
        }
    }
}
