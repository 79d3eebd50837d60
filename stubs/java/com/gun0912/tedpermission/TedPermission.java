// Stand-in for the TedPermission class of TedPermission 2.x (3.x, which is served, has no such
// class); named in README.md. The work is done by the served 3.3.0 PermissionBuilder and
// TedPermissionActivity.
package com.gun0912.tedpermission;

import android.content.Context;

import com.gun0912.tedpermission.provider.TedPermissionProvider;

/**
 * TedPermission.with(context).setPermissionListener(..).setPermissions(..).check(). The served
 * builder takes its context from TedPermissionProvider; the context given here is put there, as
 * the provider (started with the application) would.
 */
public class TedPermission extends PermissionBuilder<TedPermission> {

    public static TedPermission with(Context context) {
        TedPermissionProvider.context = context.getApplicationContext();
        return new TedPermission();
    }

    public void check() {
        checkPermissions();
    }
}
