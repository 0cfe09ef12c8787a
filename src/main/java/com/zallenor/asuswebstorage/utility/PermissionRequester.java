/*
 * Runs the runtime permission flow for either an Activity or a Fragment host, chosen by
 * constructor and remembered in useActivity. requestPermissions finds which permissions are
 * missing, calls onGranted at once if none are, and otherwise asks only for the missing ones under
 * request code 111. The host must forward its onRequestPermissionsResult here. That method returns
 * true only for code 111, and then reports onGranted or onDenied with the permissions still
 * missing.
 */
package com.zallenor.asuswebstorage.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class PermissionRequester {
    private Activity activity;
    private Fragment fragment;
    private String[] permissions;
    private PermissionCallback callback;
    private boolean permissionsGranted;
    private boolean useActivity;
    /**
     * Every request this class makes uses this code, and onRequestPermissionsResult ignores any
     * other.
     */
    public final int requestCode = 111;

    public PermissionRequester(Activity activity, String[] permissions, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.permissions = permissions;
        this.useActivity = true;
    }

    public PermissionRequester(Fragment fragment, String[] permissions, PermissionCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
        this.permissions = permissions;
        this.useActivity = false;
    }

    /**
     * Collects the permissions not currently granted, returning null rather than an empty array
     * when all are granted; the null checks in hasAllPermissions and requestPermissions depend on
     * that.
     */
    private String[] getDeniedPermissions(Context context, String[] permissions) {
        ArrayList<String> deniedList = new ArrayList<String>();

        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }

        if (deniedList.size() > 0) {
            String[] deniedPermissions = new String[0];
            return (String[]) deniedList.toArray(deniedPermissions);
        }

        return null;
    }

    private void requestFromActivity(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    private void requestFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    public boolean hasAllPermissions() {
        Context context = useActivity ? activity : fragment.getContext();
        return getDeniedPermissions(context, permissions) == null;
    }

    public void requestPermissions() {
        String[] deniedPermissions;

        if (useActivity) {
            deniedPermissions = getDeniedPermissions(activity, permissions);
        } else {
            deniedPermissions = getDeniedPermissions(fragment.getActivity(), permissions);
        }

        if (deniedPermissions == null || deniedPermissions.length <= 0) {
            permissionsGranted = true;
            callback.onGranted();
        } else {
            permissionsGranted = false;

            if (useActivity) {
                requestFromActivity(activity, deniedPermissions, requestCode);
            } else {
                requestFromFragment(fragment, deniedPermissions, requestCode);
            }
        }
    }

    /**
     * An empty grantResults array, as delivered when the request is interrupted, counts as denial.
     * Otherwise a single PERMISSION_DENIED is enough: results [GRANTED, DENIED] stop at the second
     * entry and lead to onDenied. The denied list is rebuilt by re-checking the permissions passed
     * in here, so it holds those still missing at this moment.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            boolean hasGranted = grantResults.length > 0;

            for (int length = grantResults.length, i = 0; i < length; ++i) {
                int grantResult = grantResults[i];
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    hasGranted = false;
                    break;
                }
            }

            permissionsGranted = hasGranted;

            if (permissionsGranted) {
                callback.onGranted();
            } else {
                Context context = useActivity ? activity : fragment.getContext();

                callback.onDenied(
                        getDeniedPermissions(context, permissions)
                );
            }

            return true;
        }

        return false;
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied(String[] permissions);
    }
}
