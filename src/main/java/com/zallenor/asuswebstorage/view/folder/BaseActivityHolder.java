/*
 * A Fragment base that fills every shared field in onAttach from the attaching context. Until then
 * all of them are null. The activity fields stay null when the host is not a BaseDrawerActivity,
 * and accountSettings is set only when that activity already has an apiConfig. Permission results
 * are passed on to permissionRequester, which is never assigned here.
 */
package com.zallenor.asuswebstorage.view.folder;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.model.FileActionDialogs;
import com.zallenor.asuswebstorage.utility.PermissionRequester;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;

/**
 * Base of the browse fragments hosted by BaseDrawerActivity. It holds the host activity, its
 * context and the helpers that the fragments share. The subclasses name the same objects in
 * several ways, so the aliases below are set together when the fragment is attached.
 */
public class BaseActivityHolder extends Fragment
{
    /** Set when the host goes to the background; the lists reload on their next visit. */
    public static boolean needsRefresh = false;

    public Context context;
    protected Context hostContext;
    public BaseDrawerActivity activity;
    protected BaseDrawerActivity drawerActivity;
    protected BaseDrawerActivity hostActivity;
    public AlertDialogHelper alertDialogHelper;
    protected AlertDialogHelper alertHelper;
    protected AlertDialogHelper dialogHelper;
    protected AlertDialogHelper alertDialog;
    protected AlertDialogHelper messageDialog;
    protected AlertDialogHelper errorDialog;
    protected AlertDialogHelper snackbar;
    protected AlertDialogHelper snackBar;
    protected AlertDialogHelper messageBar;
    public PermissionRequester permissionRequester;
    public FileActionDialogs fileActionDialogs;
    public AccountSettings accountSettings;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Both context fields refer to the same object; changing one later does not change the
        // other.
        context = hostContext = ctx;
        if (ctx instanceof BaseDrawerActivity) {
            // All three activity fields refer to the same host.
            activity = drawerActivity = hostActivity = (BaseDrawerActivity) ctx;
            // With no apiConfig yet, accountSettings keeps whatever it held before, which is null
            // on the first attach.
            if (activity.apiConfig != null) {
                accountSettings = ASUSWebstorage.getOrCreateAccount(activity.apiConfig.userid);
            }
        }
        // A new helper on each attach, shared by all nine fields, so any of them reaches the same
        // instance.
        alertDialogHelper = alertHelper = dialogHelper = alertDialog = messageDialog = errorDialog
                = snackbar = snackBar = messageBar = new AlertDialogHelper(ctx);
    }

    /** Hands the answer to a permission request on to the requester that asked. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If no requester has been assigned, the result is dropped after the default handling.
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
