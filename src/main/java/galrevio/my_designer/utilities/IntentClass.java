package galrevio.my_designer.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Starts screens and outside apps (share sheet, browser, dialer, mail, WhatsApp).
 */
public class IntentClass {

    /**
     * The bundle, when not null, becomes the new screen's extras.
     */
    public static void goToActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    public static void goToActivity(Activity activity, Class<?> cls, Bundle bundle, int enterAnim, int exitAnim) {
        goToActivity(activity, cls, bundle);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Starts the screen as the only one in a new task, so back leaves the app from it.
     */
    public static void goToActivityAndClear(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void goToActivityAndClear(Activity activity, Class<?> cls, Bundle bundle, int enterAnim, int exitAnim) {
        goToActivityAndClear(activity, cls, bundle);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Shares plain text through the system chooser, titled with title.
     */
    public static void goSharedata(Activity activity, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Opens the address in a browser; nothing happens while it is null or empty (not loaded yet).
     */
    public static void goToLink(Activity activity, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the dialer with the number filled in; the call itself is left to the user.
     */
    public static void goTodialPhoneNumber(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void sendEmail(Activity activity, String email) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    /**
     * Opens a WhatsApp chat with the number. The contact's label is not part of the link, so it is
     * not sent.
     */
    public static void goTowhatsApp(Activity activity, String phone, String name) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=" + phone)));
    }
}
