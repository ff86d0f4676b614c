/*
 * Fetches the "settings" data and shows either its about text or its policy text, picked by
 * idLAYOUT (1 means about). onCreateView reads the mode from the arguments, then initView binds
 * the views, hides the title and bottom link in policy mode and starts the request. The response
 * handler writes the chosen text into the text view, and a loading dialog stays up while the
 * request runs.
 */
package galrevio.my_designer.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.utilities.Dialogs;
import galrevio.my_designer.utilities.IntentClass;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutAppFragment extends Fragment {

    private TextView title,text;
    private LinearLayout bottom ;

    /**
     * idLAYOUT =1 means about , any other value means policy
     */
    int idLAYOUT =1 ;

    public AboutAppFragment() {
    }

    // The value goes to the arguments too, so a fragment the system restores has it back.
    public AboutAppFragment(int idLAYOUT) {
        this.idLAYOUT = idLAYOUT;
        Bundle arguments = new Bundle();
        arguments.putInt("idLAYOUT", idLAYOUT);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // Read before initView, because both initView and the response handler branch on this
        // value.
        idLAYOUT = getArguments().getInt("idLAYOUT");
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView)
    {
        title = rootView.findViewById(R.id.title) ;
        text = rootView.findViewById(R.id.text) ;
        bottom = rootView.findViewById(R.id.bottom) ;
        // In policy mode the title gets the usage-policy string but is hidden anyway, and the
        // bottom link bar is hidden too.
        if (idLAYOUT != 1) {
            title.setText(getString(R.string.usage_policy));
            title.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        }
        // Started only after the views are bound, since onSuccess writes straight into text.
        getData(getActivity());
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentClass.goToLink(getActivity(), "https://www.studio.example/");
            }
        });


    }

    private void getData(Activity activity)
    {
        APIModel.getMethod(activity, "settings", new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // The dialog is dismissed in onFinish, which the handler runs after either success
                // or failure, so it never stays open after a reply.
                Dialogs.showLoadingDialog(activity);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(activity,statusCode,responseString,null);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("devlog",statusCode +"\t"+responseString);
                try {
                    // Expects a body shaped like {"data": {"about": ..., "policy": ...}}; a
                    // missing key throws JSONException, which is caught below and leaves the text
                    // view unchanged.
                    JSONObject jsonObject = new JSONObject(responseString).getJSONObject("data");
                    if (idLAYOUT == 1) {
                        String aboutTXT = jsonObject.getString("about");
                        // Html.fromHtml parses the markup and toString keeps only its plain text,
                        // so tags are dropped and no styling is shown.
                        text.setText(Html.fromHtml(aboutTXT).toString());
                    }else
                    {
                        String policyTXT = jsonObject.getString("policy");
                        text.setText(Html.fromHtml(policyTXT).toString());
                    }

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
