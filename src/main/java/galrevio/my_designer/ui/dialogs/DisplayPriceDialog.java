/*
 * Opens an untitled dialog that fetches the current price from the price endpoint as soon as its
 * view is built and shows it with the currency text. getPrice shows a LoadingDialog from the
 * request's onStart until onFinish. It fills priceTV only when the response's status is true and
 * passes HTTP failures to APIModel.handleFailure. Both buttons only dismiss the dialog.
 */
package galrevio.my_designer.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.utilities.Dialogs;
import galrevio.my_designer.utilities.LoadingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayPriceDialog  extends DialogFragment implements View.OnClickListener {
    private TextView priceTV;
    private Button sendBTN;
    private ImageView cancelBTN;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_display_price,container,false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        initView(view);
        return view;
    }

    private void initView(View view) {
        cancelBTN=view.findViewById(R.id.cancelBTN);
        priceTV=view.findViewById(R.id.priceTV);
        sendBTN=view.findViewById(R.id.sendBTN);
        cancelBTN.setOnClickListener(this);
        sendBTN.setOnClickListener(this);
        // The request starts every time the view is created, so a re-created dialog fetches the
        // price again.
        getPrice();
    }

    /**
     * Shared by sendBTN and cancelBTN, so neither sends anything; both just close the dialog.
     */
    @Override
    public void onClick(View v) {
        getDialog().dismiss();
    }
    private void getPrice(){
        // A fresh loading dialog for each request, dismissed in onFinish after success or failure.
        LoadingDialog loadingDialog=new LoadingDialog();
        APIModel.getMethodV2(getActivity(), "price", new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                Dialogs.showLoading(getActivity(),loadingDialog);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Dialogs.dismissLoading(loadingDialog);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject object=new JSONObject(responseString);
                    boolean status=object.getBoolean("status");
                    // With status false, the price text is left as the layout set it and nothing
                    // is shown to the user.
                    if(status){
                        JSONObject data=object.getJSONObject("data");
                        double price=data.getDouble("price");
                        // The double prints with its decimal part and a tab before the currency: a
                        // price of 25 reads as 25.0, a tab, then the R.string.real text.
                        priceTV.setText(price+"\t"+priceTV.getContext().getString(R.string.real));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any missing or mistyped field, such as status, data or price, lands here and
                    // shows the generic error toast.
                    Dialogs.showToast(priceTV.getContext().getString(R.string.something_wrong), priceTV.getContext());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(getActivity(),statusCode,responseString,null);
            }
        });
    }
}
