/*
 * Starts runtime permission requests through TedPermission for phone state, storage and camera
 * access. Each method builds the request on MyApplication's context and titles the rationale with
 * the information string. It uses one message for both the rationale and the denial. The outcome
 * reaches the caller only through the given PermissionListener, not as a return value.
 */
package util;

import android.Manifest;

import com.velvemex.hubtalk.MyApplication;
import com.velvemex.hubtalk.R;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

public class PermissionHelper {
    public static void checkReadPhoneStatePermission(PermissionListener listener) {
        TedPermission.with(MyApplication.getContext())
                .setPermissionListener(listener)
                .setRationaleTitle(R.string.information)
                .setRationaleMessage(R.string.read_phone_state_permission_denied_message)
                .setDeniedMessage(R.string.read_phone_state_permission_denied_message)
                .setPermissions(Manifest.permission.READ_PHONE_STATE)
                .check();
    }

    /**
     * Unlike the other two methods, the message here is a string from the caller, and both storage
     * permissions are requested together.
     */
    public static void checkReadAlbumPermission(PermissionListener listener, String message) {
        TedPermission.with(MyApplication.getContext())
                .setPermissionListener(listener)
                .setRationaleTitle(R.string.information)
                .setRationaleMessage(message)
                .setDeniedMessage(message)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * Requests camera and both storage permissions in a single check.
     */
    public static void checkTakePhotoPermission(PermissionListener listener) {
        TedPermission.with(MyApplication.getContext())
                .setPermissionListener(listener)
                .setRationaleTitle(R.string.information)
                .setRationaleMessage(R.string.photo_permission_denied_message_camera)
                .setDeniedMessage(R.string.photo_permission_denied_message_camera)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .check();
    }
}
