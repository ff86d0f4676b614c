/*
 * Shows a smile rating bar preset to a given rating. When sendBTN is tapped, it posts the bar's
 * current rating and the product id to the products endpoint through APIModel.postMethod. The
 * constructor stores rate and pro_id in the arguments, onCreateView reads them back, and initView
 * wires the buttons. A reply carrying a message is toasted and closes the dialog; failures go to
 * APIModel.handleFailure and leave it open.
 */
package galrevio.my_designer.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;

import com.eugeneek.smilebar.SmileBar;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRateToProductDialog extends DialogFragment {
    private ImageView cancelBTN;
    private SmileBar ratingBar;
    private Button sendBTN;
    double rate;
    String pro_id;

    /**
     * Kept so the framework can re-create the dialog; the values then come only from the saved
     * arguments.
     */
    public AddRateToProductDialog() {
    }

    // The values go to the arguments too, so a dialog the system restores has them back.
    public AddRateToProductDialog(double rate, String pro_id) {
        this.rate=rate;
        this.pro_id=pro_id;
        Bundle arguments=new Bundle();
        arguments.putDouble("rate",rate);
        arguments.putString("pro_id",pro_id);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.dialog_add_rate_to_product,container,false);
        // Read from the arguments rather than the fields, so a re-created dialog gets the same
        // rate and product id as the first one.
        rate=getArguments().getDouble("rate");
        pro_id=getArguments().getString("pro_id");

        initView(view);
        return view;
    }


    private void initView(View view) {
        cancelBTN=view.findViewById(R.id.cancelBTN);
        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ratingBar=view.findViewById(R.id.ratingBar);
        // The bar takes whole steps, so the fraction is dropped: a rate of 3.7 shows as 3.
        ratingBar.setRating((int)rate);

        // Rating changes are only logged here; the value sent is read from the bar when sendBTN is
        // tapped.
        ratingBar.setOnRatingSliderChangeListener(new SmileBar.OnRatingSliderChangeListener() {
            @Override
            public void onFinalRating(int finalRating) {

            }

            @Override
            public void onPendingRating(int pendingRating) {
                Log.i("onPendingRating", pendingRating + "");
            }

            @Override
            public void onCancelRating() {
                Log.i("onCancelRating", "cancel");
            }


        });
        sendBTN=view.findViewById(R.id.sendBTN);
        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's current rating is sent, not the rate field, so a rating the user
                // changed wins over the preset one.
                addRate(getActivity(),ratingBar.getRating());
            }
        });
    }


    /**
     * The rate parameter shadows the field, while pro_id comes from the field filled in
     * onCreateView.
     */
    private void addRate(Activity activity,double rate){
        RequestParams params=new RequestParams();
        params.put("rate",rate);
        params.put("product_id",pro_id);
        Log.e("devtag",params.toString());
        APIModel.postMethod(activity, "products", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("devtag",responseString+"\t"+statusCode);
                try {
                    // A body without a string message throws JSONException, which is only printed,
                    // so no toast appears and the dialog stays open.
                    JSONObject object=new JSONObject(responseString);
                    String message=object.getString("message");
                    Toast.makeText(activity,message,Toast.LENGTH_LONG).show();
                    dismiss();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("devtag",responseString+"\t"+statusCode);

                // The dialog is not dismissed here, so the user can tap send again.
                APIModel.handleFailure(activity,statusCode,responseString,null);

            }
        });
    }
}
