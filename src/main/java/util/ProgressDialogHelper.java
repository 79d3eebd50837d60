/*
 * Tracks one non-cancelable loading spinner in a static field shared by all screens. show builds
 * it from layout_progress as a transparent, undimmed dialog owned by the given activity. dismiss
 * closes it and clears the field so the next show starts fresh.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velvemex.hubtalk.R;

public class ProgressDialogHelper {
    private static Dialog progressDialog;

    public static void show(Activity activity) {
        // Skips screens that are finishing or have no window, so no dialog is attached to a screen
        // that is going away.
        if(activity == null || activity.isFinishing() || activity.getWindow() == null)
            return;

        // Repeated show calls while a spinner is visible are ignored, not stacked; one left on a
        // destroyed screen is replaced.
        if(progressDialog == null || !progressDialog.isShowing() || progressDialog.getOwnerActivity().isDestroyed()) {
            try {
                progressDialog = getProgressDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch(Exception ignore) {
                progressDialog = null;
            }
        }
    }

    public static void dismiss() {
        try {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch(Exception ignore) {
        }
        // Cleared even if dismiss threw, so a later show never reuses the old dialog.
        progressDialog = null;
    }

    private static Dialog getProgressDialog(Activity context) {
        View layout = context.getLayoutInflater().inflate(R.layout.layout_progress, null);

        Dialog dialog = new Dialog(context, R.style.Theme_TransparentBackground);
        // Recorded so that show can check getOwnerActivity().isDestroyed() on the stored dialog.
        dialog.setOwnerActivity(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing the dim flag keeps the screen behind the spinner from being darkened.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        return dialog;
    }
}
