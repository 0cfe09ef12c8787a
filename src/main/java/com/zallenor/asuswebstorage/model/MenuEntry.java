/*
 * Immutable menu item holding a title, an optional icon resolved from a drawable resource when it
 * is built, and an integer tag.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class MenuEntry {
    public final CharSequence title;
    public final Drawable icon;
    public final int iconRes;
    public final int tag;

    public MenuEntry(Context ctx, CharSequence title, int iconRes, int tag) {
        this.title = title;
        // An iconRes of -1 means no icon, so icon is null and iconRes stays -1; any other value is
        // resolved through ContextCompat at construction.
        if (iconRes != -1) {
            this.iconRes = iconRes;
            icon = ContextCompat.getDrawable(ctx, iconRes);
        } else {
            this.iconRes = -1;
            icon = null;
        }

        this.tag = tag;
    }

    /**
     * Without an explicit tag, the icon resource doubles as the tag, so entries sharing an icon
     * share a tag and an entry without an icon gets tag -1.
     */
    public MenuEntry(Context ctx, CharSequence title, int iconRes) {
        this.title = title;
        if (iconRes != -1) {
            this.iconRes = iconRes;
            icon = ContextCompat.getDrawable(ctx, iconRes);
        } else {
            this.iconRes = -1;
            icon = null;
        }
        this.tag = iconRes;
    }

    /**
     * title is a string resource id, resolved once through ctx.getString.
     */
    public MenuEntry(Context ctx, int title, int iconRes, int tag) {
        this.title = ctx.getString(title);
        if (iconRes != -1) {
            this.iconRes = iconRes;
            icon = ContextCompat.getDrawable(ctx, iconRes);
        } else {
            this.iconRes = -1;
            icon = null;
        }
        this.tag = tag;
    }
}
