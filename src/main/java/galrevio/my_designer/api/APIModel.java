package galrevio.my_designer.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import galrevio.my_designer.R;
import galrevio.my_designer.sharedpreferences.ConfigurationFile;
import galrevio.my_designer.sharedpreferences.LoginSession;
import galrevio.my_designer.utilities.Dialogs;
import galrevio.my_designer.utilities.Utilities;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All requests to the backend go through one shared client. Paths are relative to the api_url
 * setting (api_url_v2 for the V2 call); POST and PUT bodies are urlencoded forms.
 */
public class APIModel {
    /**
     * The payment address callers pass starts with this host; the payment_host setting replaces it.
     */
    private static final String MY_FATOORAH_HOST = "https://api.myfatoorah.com/";

    // Requests run side by side, and the client's one context holds the connection of the request
    // in hand: each request gets its own context over it, so none reads another's connection.
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    static {
        // Design uploads carry several base64 images, so the default 10 s is raised.
        client.setTimeout(30 * 1000);
    }

    public static void getMethod(Context context, String path, TextHttpResponseHandler handler) {
        client.get(context, context.getString(R.string.api_url) + path, headers(context), null, handler);
    }

    public static void getMethodV2(Context context, String path, TextHttpResponseHandler handler) {
        client.get(context, context.getString(R.string.api_url_v2) + path, headers(context), null, handler);
    }

    public static void postMethod(Context context, String path, RequestParams params, TextHttpResponseHandler handler) {
        client.post(context, context.getString(R.string.api_url) + path, headers(context), params, null, handler);
    }

    /**
     * The client has no PUT that takes both headers and params, so the params are turned into
     * their form entity here.
     */
    public static void putMethod(Context context, String path, RequestParams params, TextHttpResponseHandler handler) {
        HttpEntity entity = null;
        try {
            if (params != null) {
                entity = params.getEntity(handler);
            }
        } catch (IOException e) {
            handler.sendFailureMessage(0, null, null, e);
            return;
        }
        client.put(context, context.getString(R.string.api_url) + path, headers(context), entity, null, handler);
    }

    public static void deleteMethod(Context context, String path, TextHttpResponseHandler handler) {
        client.delete(context, context.getString(R.string.api_url) + path, headers(context), handler);
    }

    /**
     * Posts to the payment service. The url is absolute; its MyFatoorah host is swapped for the
     * payment_host setting. Only the language header is sent, never the user's token.
     */
    public static void postMethodMyFatoorahAPI(Context context, String url, RequestParams params, TextHttpResponseHandler handler) {
        if (url.startsWith(MY_FATOORAH_HOST)) {
            url = context.getString(R.string.payment_host) + url.substring(MY_FATOORAH_HOST.length());
        }
        Header[] headers = {new BasicHeader("Accept-Language", ConfigurationFile.getCurrentLanguage(context))};
        client.post(context, url, headers, params, null, handler);
    }

    /**
     * Shows why a request failed: the "message" of the error body, no_network when nothing came
     * back at all (status 0), or something_wrong otherwise. With a view the text is a snackbar on
     * it, without one a toast.
     */
    public static void handleFailure(Activity activity, int statusCode, String responseString, View view) {
        if (activity == null) {
            return;
        }
        String message;
        if (responseString == null || responseString.trim().isEmpty()) {
            message = activity.getString(statusCode == 0 ? R.string.no_network : R.string.something_wrong);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                message = jsonObject.isNull("message") ? "" : jsonObject.getString("message");
            } catch (JSONException e) {
                message = "";
            }
            if (message.isEmpty()) {
                message = activity.getString(R.string.something_wrong);
            }
        }
        if (view != null) {
            Dialogs.showSnackbarText(view, message);
        } else {
            Dialogs.showToast(message, activity);
        }
    }

    /**
     * Headers of every backend request: the bearer token when logged in, the device id always, and
     * the app language.
     */
    private static Header[] headers(Context context) {
        List<Header> headers = new ArrayList<>();
        if (LoginSession.isLoggedIn(context)) {
            String token = LoginSession.getAccessToken(context);
            if (token != null && !token.isEmpty()) {
                headers.add(new BasicHeader("Authorization", "Bearer " + token));
            }
        }
        headers.add(new BasicHeader("X-Device-Id", Utilities.getDeviceId(context)));
        headers.add(new BasicHeader("Accept-Language", ConfigurationFile.getCurrentLanguage(context)));
        return headers.toArray(new Header[0]);
    }
}
