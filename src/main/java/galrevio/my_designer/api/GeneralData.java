/*
 * Loads start-up data through APIModel. getGeneralData requests "general-data" and keeps the
 * parsed "data" object in the static generalDataModel. device_token posts the push token together
 * with the device id. Both calls are asynchronous and return before the server answers, so
 * generalDataModel is filled only later, inside the success handler.
 */
package galrevio.my_designer.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import galrevio.my_designer.models.GeneralDataModel;
import galrevio.my_designer.utilities.Utilities;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data loaded once at start: the shared colour and size lists, and the push token registration.
 */
public class GeneralData {
    /**
     * Stays null until the "general-data" request has succeeded.
     */
    public static GeneralDataModel generalDataModel;

    public static void getGeneralData(final Activity activity) {
        APIModel.getMethod(activity, "general-data", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // With a null view, handleFailure shows the message as a toast on this activity.
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // A body that is not JSON, or that has no "data" object, is caught below, and
                    // so is a JSONException from GeneralDataModel. The assignment is then skipped,
                    // so generalDataModel keeps its previous value, which is null on the first
                    // call.
                    JSONObject data = new JSONObject(responseString).getJSONObject("data");
                    generalDataModel = new GeneralDataModel(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers this device's push token with the server, together with the device id. Nothing is
     * sent while there is no token.
     */
    public static void device_token(Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("device_id", Utilities.getDeviceId(context));
        APIModel.postMethod(context, "device-token", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The failure is only logged and nothing is retried; the token is sent again only
                // when device_token is called again.
                Log.e("device_token", statusCode + " " + responseString);
            }

            // The response body of a successful registration is not read.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }
        });
    }
}
