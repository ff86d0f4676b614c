package galrevio.my_designer.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import galrevio.my_designer.R;
import galrevio.my_designer.ui.activities.LoginActivity;

import java.lang.ref.WeakReference;

/**
 * Loading spinners, toasts, snackbars and the login prompt.
 */
public class Dialogs {
    /**
     * The spinner of showLoadingDialog. Only one exists: showing a new one replaces the old one.
     */
    private static LoadingDialog loadingDialog;
    /**
     * The last activity that showed a spinner, used when showSnackbarText gets no view.
     */
    private static WeakReference<Activity> lastActivity = new WeakReference<>(null);

    public static void showLoadingDialog(Activity activity) {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        showLoading(activity, loadingDialog);
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            dismissLoading(loadingDialog);
            loadingDialog = null;
        }
    }

    public static void showLoading(Activity activity, LoadingDialog dialog) {
        lastActivity = new WeakReference<>(activity);
        dialog.show(activity);
    }

    public static void dismissLoading(LoadingDialog dialog) {
        dialog.dismiss();
    }

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Callers pass getCurrentFocus(), which is null when nothing has focus. A snackbar needs a
     * view, so the text then goes to a toast on the last activity that showed a spinner, if it is
     * still open.
     */
    public static void showSnackbarText(View view, String text) {
        if (view != null) {
            Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
            return;
        }
        Activity activity = lastActivity.get();
        if (activity != null && !activity.isFinishing()) {
            showToast(text, activity);
        }
    }

    /**
     * Tells the user that the screen needs an account; "login" opens LoginActivity.
     */
    public static void showLoginDialog(final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_login_message)
                .setPositiveButton(R.string.dialog_login_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        IntentClass.goToActivity(activity, LoginActivity.class, null, R.anim.fade_in, R.anim.fade_out);
                    }
                })
                .setNegativeButton(R.string.dialog_login_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
