/*
 * Creates, styles and immediately shows long-duration Snackbars from string resource ids,
 * optionally with one action button. Both public methods pass fixed colours to one private
 * builder, which treats -1 as "leave this colour unchanged".
 */
package com.zallenor.asuswebstorage.view.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.asus.userprivatestorage.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {
    /**
     * Message only, in white; -1 leaves the action colour at its default.
     */
    public static Snackbar showSnackbar(Context mContext, View view, int message) {
        return createSnackbar(mContext, view,
                mContext.getString(message), null,
                R.color.materialdesign_white, -1, null);
    }

    public static Snackbar showSnackbarWithAction(Context mContext, View view,
                                                  int message, int button,
                                                  View.OnClickListener l) {
        return createSnackbar(mContext, view,
                mContext.getString(message), mContext.getString(button),
                R.color.materialdesign_white, R.color.materialdesign_white,
                l);
    }

    /**
     * Shows the Snackbar before returning it, so callers get one already on screen that they can
     * dismiss or change.
     */
    private static Snackbar createSnackbar(Context mContext, View rootView, String message,
                                           String action, int messageColorId, int actionBtnColorId,
                                           View.OnClickListener l) {
        Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
        // The action is added only with a non-empty label and a listener; otherwise no button
        // appears.
        if (action != null && !"".equals(action) && l != null) {
            snackbar.setAction(action, l);
        }
        if (actionBtnColorId != -1) {
            snackbar.setActionTextColor(ContextCompat.getColor(mContext, actionBtnColorId));
        }
        if (messageColorId != -1) {
            View snackbarView = snackbar.getView();
            // Recolours the message text by looking up the Snackbar's own message TextView inside
            // its root view.
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(mContext, messageColorId));
        }
        snackbar.show();
        return snackbar;
    }
}
