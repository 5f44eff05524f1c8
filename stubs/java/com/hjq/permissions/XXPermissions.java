/* Stand-in for the unserved XXPermissions (com.hjq:xxpermissions): only the members this project calls. */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests runtime permissions. The missing ones are requested through a headless
 * fragment added to the activity, which receives the system's answer and reports it to the
 * OnPermission.
 */
public final class XXPermissions {
    private static final int REQUEST_CODE = 0x5050;

    private final Activity activity;
    private String[] permissions;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Reports at once when every permission is already granted (or the system grants them at
     * install, before Android 6.0); otherwise asks the user for the missing ones.
     */
    public void request(OnPermission callback) {
        List<String> denied = denied(activity, permissions);
        if (denied.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            report(activity, permissions, callback);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = denied.toArray(new String[0]);
        fragment.callback = callback;
        fragment.allPermissions = permissions;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        return denied(context, permissions).isEmpty();
    }

    /**
     * Opens this app's page in the system settings, where the user can grant permissions by hand.
     */
    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static List<String> denied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Sorts the permissions into granted and denied by their current state and calls back:
     * hasPermission when any is granted, noPermission when any is denied. quick is true when a
     * denied permission may no longer be asked for (the system shows no rationale for it after a
     * request).
     */
    private static void report(Activity activity, String[] permissions, OnPermission callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean quick = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    quick = true;
                }
            }
        }
        if (!granted.isEmpty()) {
            callback.hasPermission(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.noPermission(denied, quick);
        }
    }

    /**
     * Asks for the permissions when it is attached and removes itself once the answer is in.
     */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        String[] allPermissions;
        OnPermission callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Re-created by the system after the process died: the caller is gone.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            report(getActivity(), allPermissions, callback);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
