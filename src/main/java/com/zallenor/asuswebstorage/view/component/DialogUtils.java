/*
 * Builds AlertDialogs in a few fixed shapes over one shared path. The simpler helpers pass their
 * defaults down to more general ones (showMessageDialog to showMessageDialogWithListener to
 * showNamedButtonDialog), and the builder-based ones all end in show. The OK and Cancel labels
 * come from the app_ok and app_cancel string resources of the given context. showCancelableDialog
 * builds its dialog itself so it can block outside touches before showing it. showProgressDialog
 * uses the platform ProgressDialog rather than the builder.
 */
package com.zallenor.asuswebstorage.view.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.asus.userprivatestorage.R;

/**
 * The app's dialogs. Each method builds, shows and returns the dialog, so callers can still change
 * it (for example make it not cancelable). A null title shows no title; a null listener only
 * closes the dialog.
 */
public class DialogUtils {

    /**
     * Creates and shows before returning, so anything a caller changes afterwards (as
     * showAlertDialog does with setCancelable) applies to a dialog that is already on screen.
     */
    private static AlertDialog show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /** A message with one button labelled buttonText. */
    public static AlertDialog showNamedButtonDialog(Context context, String title, String message, String buttonText,
                                                    DialogInterface.OnClickListener listener) {
        return show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, listener));
    }

    /** A message with an OK button that runs the listener. */
    public static AlertDialog showMessageDialogWithListener(Context context, String title, String message,
                                                            DialogInterface.OnClickListener listener) {
        // The label is read from the context at each call, so it follows that context's resources
        // and locale.
        return showNamedButtonDialog(context, title, message, context.getString(R.string.app_ok), listener);
    }

    /** A message with an OK button. */
    public static AlertDialog showMessageDialog(Context context, String title, String message) {
        return showMessageDialogWithListener(context, title, message, null);
    }

    /** A message with an OK button that runs the listener; it cannot be dismissed otherwise. */
    public static AlertDialog showAlertDialog(Context context, String title, String message,
                                              DialogInterface.OnClickListener listener) {
        AlertDialog dialog = showMessageDialogWithListener(context, title, message, listener);
        // Set on the created dialog, because the builder is gone by now. The back key and touches
        // outside no longer close it, so only the OK button does.
        dialog.setCancelable(false);
        return dialog;
    }

    /** A question with a confirming and a cancelling button, each with its own label. */
    public static AlertDialog showNamedTwoButtonDialog(Context context, String title, String message,
                                                       String okText, DialogInterface.OnClickListener okListener,
                                                       String cancelText, DialogInterface.OnClickListener cancelListener) {
        return show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okText, okListener).setNegativeButton(cancelText, cancelListener));
    }

    /** A question with OK and Cancel. */
    public static AlertDialog showTwoButtonDialog(Context context, String title, String message,
                                                  DialogInterface.OnClickListener okListener,
                                                  DialogInterface.OnClickListener cancelListener) {
        // Both labels come from resources; the listeners may be null independently, and a null one
        // leaves its button only closing the dialog.
        return showNamedTwoButtonDialog(context, title, message, context.getString(R.string.app_ok), okListener,
                context.getString(R.string.app_cancel), cancelListener);
    }

    /** A choice among items; the listener gets the index chosen. */
    public static AlertDialog showListDialog(Context context, String title, String[] items,
                                             DialogInterface.OnClickListener listener) {
        // Each row is a plain item without a button row. The listener's which argument is the
        // index into items, and choosing an item closes the dialog.
        return show(new AlertDialog.Builder(context).setTitle(title).setItems(items, listener));
    }

    /** A choice among the items of an array resource. */
    public static AlertDialog showListDialog(Context context, String title, int itemsRes,
                                             DialogInterface.OnClickListener listener) {
        // itemsRes must name an array resource; the listener gets the index into that array.
        return show(new AlertDialog.Builder(context).setTitle(title).setItems(itemsRes, listener));
    }

    /** A dialog around a view of the caller. */
    public static AlertDialog showCustomView(Context context, View view, String title) {
        // The view must not already have a parent, because the dialog adds it to its own layout.
        return show(new AlertDialog.Builder(context).setTitle(title).setView(view));
    }

    /** A progress dialog showing the layout under the title; cancelling it runs the listener. */
    public static AlertDialog showCancelableDialog(Context context, int layoutRes, String title, boolean cancelable,
                                                   DialogInterface.OnCancelListener cancelListener) {
        // With a null root, layout parameters declared on the layout's top element are not
        // applied, so the dialog sizes the view itself.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(view).setCancelable(cancelable)
                .setOnCancelListener(cancelListener).create();
        // Even when cancelable is true, only the back key cancels and runs cancelListener; a touch
        // outside does nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * An indeterminate spinner (the true argument) that is already showing. The cancelable flag
     * decides whether the back key can close it.
     */
    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean cancelable) {
        return ProgressDialog.show(context, title, message, true, cancelable);
    }
}
