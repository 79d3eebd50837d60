/*
 * Shows modal dialogs through AlertDialog.Builder, casting the Context to Activity, and each entry
 * point returns early when that Activity is finishing. The plain alert overloads all lead into the
 * String, btnText, posBtn form, which keeps its dialog in the shared static field so that a later
 * alert or check() can close it. The listener alert and both confirm methods build dialogs that
 * cannot be cancelled and are not tracked.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.velvemex.hubtalk.R;

public class AlertHelper {
    /**
     * Type codes for confirm: OK_CANCEL gives ok/cancel labels, and any other value, YES_NO
     * included, gives yes/no.
     */
    public static int OK_CANCEL = 0;
    public static int YES_NO = 1;

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnConfirmListener {
        void onOK();

        void onCancel();
    }

    /**
     * Last dialog from the plain alert path, shared by all callers; only this one is closed by
     * check() or by a newer plain alert.
     */
    public static AlertDialog dialog = null;

    /**
     * Dismisses and forgets the tracked dialog; with nothing tracked it does nothing.
     */
    public static void check() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void alert(Context ctx, int message) {
        alert(ctx, message, 0, true);
    }

    public static void alert(Context ctx, int message, int btnText, boolean posBtn) {
        alert(ctx, ctx.getString(message), btnText, posBtn);
    }

    public static void alert(Context ctx, String text) {
        alert(ctx, text, 0, true);
    }

    public static void alert(Context ctx, String text, int btnText, boolean posBtn) {
        if (((Activity) ctx).isFinishing()) return;

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // A btnText of zero or below falls back to the ok string, so alert(ctx, msg) shows an ok
        // button.
        if (btnText <= 0) btnText = R.string.ok;
        String ok = ctx.getString(btnText);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // posBtn only chooses which slot the single button takes; its listener is null, so
        // pressing it just closes the dialog.
        if (posBtn) {
            dialog = builder.setMessage(text).setPositiveButton(ok, null).create();
        } else {
            dialog = builder.setMessage(text).setNegativeButton(ok, null).create();
        }

        dialog.show();
    }

    public static void alert(Context ctx, String text, final OnCloseListener listener) {
        if (((Activity) ctx).isFinishing()) return;

        String ok = ctx.getString(R.string.ok);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // With setCancelable(false), back presses and outside taps do not close the dialog, so
        // onClose runs only through the button.
        builder.setMessage(text).setCancelable(false).setPositiveButton(ok, (dialog, which) -> {
            listener.onClose();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void confirm(Context ctx, String message, int type, final OnConfirmListener listener) {
        if (((Activity) ctx).isFinishing()) return;

        String ok, cancel;
        ok = ctx.getString(type == OK_CANCEL ? R.string.ok : R.string.yes);
        cancel = ctx.getString(type == OK_CANCEL ? R.string.cancel : R.string.no);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(message).setCancelable(false).setPositiveButton(ok, (dialog, which) -> {
            listener.onOK();
        }).setNegativeButton(cancel, (dialog, which) -> {
            listener.onCancel();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void confirm(Context ctx, String title, String message, int type, final OnConfirmListener listener) {
        if (((Activity) ctx).isFinishing()) return;

        String ok, cancel;

        ok = ctx.getString(type == OK_CANCEL ? R.string.ok : R.string.yes);
        cancel = ctx.getString(type == OK_CANCEL ? R.string.cancel : R.string.no);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(ok, (dialog, which) -> {
            listener.onOK();
        }).setNegativeButton(cancel, (dialog, which) -> {
            listener.onCancel();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
