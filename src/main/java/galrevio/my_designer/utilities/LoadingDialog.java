package galrevio.my_designer.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import galrevio.my_designer.R;

/**
 * A non-cancelable spinner over the screen. Each instance shows at most one dialog at a time;
 * it is shown and dismissed through Dialogs.
 */
public class LoadingDialog {
    private Dialog dialog;

    void show(Activity activity) {
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Skipped when the owning activity is already destroyed: its window is gone and dismissing
     * would throw.
     */
    void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            Activity owner = dialog.getOwnerActivity();
            if (owner == null || !owner.isDestroyed()) {
                dialog.dismiss();
            }
        }
        dialog = null;
    }
}
