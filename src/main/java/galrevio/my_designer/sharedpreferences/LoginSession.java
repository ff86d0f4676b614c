/*
 * Keeps the signed-in user's session in the private SharedPreferences file loginFile: the user as
 * Gson JSON, the access token, an expiry string and a logged-in flag. Each method reloads the
 * static loginFile handle from its context first. clearData wipes all of it and restarts the app
 * at SplashActivity in a fresh task.
 */
package galrevio.my_designer.sharedpreferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import galrevio.my_designer.models.UserModel;
import galrevio.my_designer.ui.activities.SplashActivity;

import com.google.gson.Gson;

public class LoginSession {
    private static final String ACCESS_TOKEN_KEY = "accessTokenKey";
    private static final String EXPIRE_KEY = "expireKey";
    private static final String USER_DATA_KEY = "userData";
    private static final String IS_LOGIN_KEY = "isLogin";

    private static SharedPreferences loginFile;

    private static void initLoginSharedPreference(Context context) {
        loginFile = context.getSharedPreferences("loginFile", Context.MODE_PRIVATE);
    }


    public static void setUserData(Context context, UserModel client, String accessToken, String expire) {
        initLoginSharedPreference(context);
        SharedPreferences.Editor editor = loginFile.edit();
        Gson gson = new Gson();
        editor.putString(USER_DATA_KEY, gson.toJson(client));
        editor.putString(ACCESS_TOKEN_KEY, accessToken);
        editor.putString(EXPIRE_KEY, expire);
        // The logged-in flag follows whether the user has an email, so a model without one is
        // stored but reported as logged out.
        editor.putBoolean(IS_LOGIN_KEY, client.getEmail() != null);
        editor.apply();
    }

    public static void setUserData(Context context, UserModel userModel) {
        initLoginSharedPreference(context);
        SharedPreferences.Editor editor = loginFile.edit();
        Gson gson = new Gson();
        editor.putString(USER_DATA_KEY, gson.toJson(userModel));
        editor.putBoolean(IS_LOGIN_KEY, userModel != null);
        // The token comes from the model's api_token and is written with expiry "0" through a
        // separate editor. That editor is applied before this editor's user data and flag.
        setTokenData(context, userModel.getApi_token(), "0");
        editor.apply();
    }

    public static UserModel getUserData(Context context) {


        initLoginSharedPreference(context);
        // With nothing stored, the default empty string makes Gson return null, so callers get an
        // empty UserModel rather than null.
        UserModel userModel = new Gson().fromJson(loginFile.getString(USER_DATA_KEY, ""), UserModel.class);
        if (userModel != null) {
            return userModel;
        } else {
            return new UserModel();
        }

    }

    public static boolean isLoggedIn(Activity activity) {
        initLoginSharedPreference(activity);
        return loginFile.getBoolean(IS_LOGIN_KEY, false);
    }

    public static boolean isLoggedIn(Context context) {
        initLoginSharedPreference(context);
        return loginFile.getBoolean(IS_LOGIN_KEY, false);
    }

    public static void setLogin(Activity ctx, boolean isLogin) {
        initLoginSharedPreference(ctx);
        SharedPreferences.Editor editor = loginFile.edit();

        editor.putBoolean(IS_LOGIN_KEY, isLogin);
        editor.apply();

    }


    public static void setTokenData(Context context, String accessToken, String expire) {
        initLoginSharedPreference(context);
        SharedPreferences.Editor editor = loginFile.edit();
        editor.putString(ACCESS_TOKEN_KEY, accessToken);
        editor.putString(EXPIRE_KEY, expire);
        editor.apply();
    }

    public static String getAccessToken(Context context) {
        initLoginSharedPreference(context);
        // Returns an empty string when no token is stored.
        return loginFile.getString(ACCESS_TOKEN_KEY, "");
    }

    public static String getExpire(Activity activity) {
        initLoginSharedPreference(activity);
        // Expiry defaults to "1" when none is stored, unlike the "0" written by
        // setUserData(Context, UserModel).
        return loginFile.getString(EXPIRE_KEY, "1");
    }

    public static String getExpire(Context context) {
        initLoginSharedPreference(context);
        return loginFile.getString(EXPIRE_KEY, "1");
    }


    public static void clearData(Context context) {
        initLoginSharedPreference(context);
        SharedPreferences.Editor editor = loginFile.edit();
        editor.clear();
        editor.apply();
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK together with NEW_TASK drops the whole back stack, so Back cannot return to
        // screens from the cleared session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
