/*
 * Shows the contact channels from the "contacts" endpoint: phone, email and WhatsApp lists, three
 * social-link icons, and two buttons that open SendMessageActivity. initView first clears the
 * three lists, then attaches an adapter to each. Each adapter's item callback opens the dialer, an
 * email, or WhatsApp for the tapped string. After that, getData fills the lists and the link
 * fields from the response. The icon listeners read the link fields only when tapped, so they use
 * whatever the last reply stored. A loading dialog stays up while the request runs.
 */
package galrevio.my_designer.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.ui.activities.SendMessageActivity;
import galrevio.my_designer.ui.adapters.ContactUsAdapter;
import galrevio.my_designer.utilities.Dialogs;
import galrevio.my_designer.utilities.IntentClass;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends Fragment {


    public ContactUsFragment() {
        // Required empty public constructor
    }
    /**
     * Cached in onCreateView before initView, because the adapters and click listeners built there
     * use it.
     */
    Activity activity;
    private RecyclerView phoneRecycler, emailsRecycler, whatsAppRecycler;
    private ContactUsAdapter phoneAdapter, emailAdapter, whatsAdapter;
    private List<String> phoneStringList = new ArrayList<>();
    private List<String> emailStringList = new ArrayList<>();
    private List<String> whatsStringList = new ArrayList<>();
    private RelativeLayout sendSuggestionBTN, sendCompelement;
    private ImageView instaIMG,twitterIMG,faceIMG,icon,icon0;
    /**
     * Stay null until a successful reply sets them. The icon listeners read them at tap time, not
     * when registered.
     */
    String insta,twiter,face ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
         activity = getActivity();
         initView(view);
        return  view;
    }

    private void initView(View view)
    {
        // The lists are fields that outlive the view, so they are emptied here before the new
        // response adds to them.
        phoneStringList.clear();
        emailStringList.clear();
        whatsStringList.clear();
        phoneRecycler = view.findViewById(R.id.phoneRecycler);
        whatsAppRecycler = view.findViewById(R.id.whatsAppRecycler);
        emailsRecycler = view.findViewById(R.id.emailsRecycler);
        sendSuggestionBTN = view.findViewById(R.id.sendSuggestionBTN);
        icon = view.findViewById(R.id.icon);
        sendCompelement = view.findViewById(R.id.sendCompelement);
        icon0 = view.findViewById(R.id.icon0);
        phoneRecycler.setHasFixedSize(false);
        phoneRecycler.setLayoutManager(new LinearLayoutManager(activity));
        phoneAdapter = new ContactUsAdapter(activity, phoneStringList);
        phoneRecycler.setAdapter(phoneAdapter);
        // The adapter passes back the tapped position and its string; here the string is a phone
        // number handed to the dialer.
        phoneAdapter.setGoTOCallOrEmail(new ContactUsAdapter.GoTOCallOrEmail() {
            @Override
            public void GoTOCallOrEmail(int position, String item) {
                IntentClass.goTodialPhoneNumber(activity, item);
            }
        });

        emailsRecycler.setHasFixedSize(true);
        emailsRecycler.setLayoutManager(new LinearLayoutManager(activity));
        emailAdapter = new ContactUsAdapter(activity, emailStringList);
        emailsRecycler.setAdapter(emailAdapter);
        emailAdapter.setGoTOCallOrEmail(new ContactUsAdapter.GoTOCallOrEmail() {
            @Override
            public void GoTOCallOrEmail(int position, String item) {
                IntentClass.sendEmail(activity,item);
            }
        });

        whatsAdapter = new ContactUsAdapter(activity, whatsStringList);
        whatsAppRecycler.setHasFixedSize(true);
        whatsAppRecycler.setLayoutManager(new LinearLayoutManager(activity));
        whatsAppRecycler.setAdapter(whatsAdapter);
        whatsAdapter.setGoTOCallOrEmail(new ContactUsAdapter.GoTOCallOrEmail() {
            @Override
            public void GoTOCallOrEmail(int position, String item) {

                try {
                    // The same string is passed as both arguments. Any exception from the call is
                    // caught and printed, so a tap does not pass it on.
                    IntentClass.goTowhatsApp(activity,item,item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        instaIMG = view.findViewById(R.id.instaIMG);
        twitterIMG = view.findViewById(R.id.twitterIMG);
        faceIMG = view.findViewById(R.id.faceIMG);
        instaIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads insta when tapped, so a tap before the reply passes the field's starting
                // null.
                IntentClass.goToLink(activity,insta);

            }
        });

        twitterIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentClass.goToLink(activity,twiter);
            }
        });

        faceIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentClass.goToLink(activity,face);
            }
        });

        sendCompelement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle =new Bundle();
                // SendMessageActivity gets id 1 from this button and id 2 from sendSuggestionBTN.
                bundle.putInt("id", 1);
                IntentClass.goToActivity(activity, SendMessageActivity.class, bundle,
                        R.anim.fade_in, R.anim.fade_out);

            }
        });
        sendSuggestionBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle =new Bundle();
                bundle.putInt("id", 2);
                IntentClass.goToActivity(activity, SendMessageActivity.class, bundle, R.anim.fade_in,R.anim.fade_out);
            }
        });
        // Called last, after every adapter is attached, so the notifyDataSetChanged calls in the
        // handler reach the lists on screen.
        getData(getActivity());
    }

    private void getData(Activity activity)
    {

        APIModel.getMethod(activity, "contacts", new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialogs.showLoadingDialog(activity);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(activity,statusCode,responseString,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("devlog", responseString);

                try {
                    // Expects "data" to hold arrays "phone", "email" and "whats" plus strings
                    // "facebook", "twitter" and "instagram".
                    JSONObject jsonObject = (new JSONObject(responseString)).getJSONObject("data");

                    JSONArray phoneJsonArray = jsonObject.getJSONArray("phone");
                    for (int i = 0; i < phoneJsonArray.length(); i++) {
                        phoneStringList.add(phoneJsonArray.getString(i));
                    }
                    // Each list is redrawn as soon as it is filled, so lists parsed before a later
                    // error stay visible.
                    phoneAdapter.notifyDataSetChanged();

                    JSONArray emailsJsonArray = jsonObject.getJSONArray("email");
                    for (int i = 0; i < emailsJsonArray.length(); i++) {
                        emailStringList.add(emailsJsonArray.getString(i));
                        // get(i) points at the entry just added only because the list starts empty
                        // after initView's clear.
                        Log.e("devlog",emailsJsonArray.getString(i)+"\t"+emailStringList.get(i));
                    }
                    emailAdapter.notifyDataSetChanged();

                    JSONArray whatsJsonArray = jsonObject.getJSONArray("whats");
                    for (int i = 0; i < whatsJsonArray.length(); i++) {
                        whatsStringList.add(whatsJsonArray.getString(i));
                    }
                    whatsAdapter.notifyDataSetChanged();

                    // Read last: if "whats" is missing, for example, the JSONException leaves all
                    // three link fields unset while phones and emails are already shown.
                    face =jsonObject.getString("facebook") ;
                    twiter =jsonObject.getString("twitter") ;
                    insta =jsonObject.getString("instagram") ;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the dialog opened in onStart is always closed.
                Dialogs.dismissLoadingDialog();
                super.onFinish();
            }
        });
    }


}
