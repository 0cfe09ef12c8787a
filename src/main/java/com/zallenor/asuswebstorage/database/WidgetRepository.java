/*
 * Wraps WidgetDao calls for widget settings; each method opens the database, runs one operation
 * and closes it. saveWidgetSetting works as an upsert: it queries the widget id, updates the row
 * when it is found and inserts one otherwise. This keeps one row per id as long as writes go
 * through here. getWidget builds a WidgetFolderInfo from the first matching row, or returns null.
 */
package com.zallenor.asuswebstorage.database;

import android.content.Context;
import android.database.Cursor;

import com.zallenor.asuswebstorage.data.records.WidgetFolderInfo;
import com.zallenor.asuswebstorage.utility.Logger;

public class WidgetRepository {
    public static final String TAG = "b0";

    /**
     * Passing -1 removes every widget row, and the result is true only if some row was deleted.
     */
    public static boolean deleteWidget(Context context, int widgetId) {
        WidgetDao dao = new WidgetDao(context);
        dao.openDatabase();
        boolean isDelete = dao.deleteWidget(widgetId);
        Logger.info(true, TAG, "deleteWidget:" + isDelete, null);
        dao.closeDatabase();
        return isDelete;
    }

    public static WidgetFolderInfo getWidget(Context context, int widgetId) {
        Logger.info(true, TAG, "getWidget", null);
        WidgetFolderInfo widget = null;
        Cursor cur = null;
        WidgetDao dao = new WidgetDao(context);
        dao.openDatabase();
        try {
            cur = dao.queryWidget(widgetId);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    widget = new WidgetFolderInfo(cur);
                }
            }
            return widget;
        } finally {
            if (cur != null) {
                cur.close();
            }
            dao.closeDatabase();
        }
    }

    public static void saveWidgetSetting(Context context, int widgetId, String browseId, String browseDisplay) {
        Logger.info(true, TAG, String.format("widgetId = %s, browseDisplay = %s", widgetId, browseDisplay), null);
        WidgetDao dao = new WidgetDao(context);
        dao.openDatabase();
        Cursor cur = null;
        // Closing in finally releases the cursor and database whether the update, the insert or
        // the logging throws.
        try {
            cur = dao.queryWidget(widgetId);
            if (cur != null && cur.getCount() > 0) {
                dao.updateWidget(widgetId, browseId, browseDisplay);
                Logger.info(true, TAG, "updateSetting : " + widgetId, null);
            } else {
                dao.insertWidget(widgetId, browseId, browseDisplay);
                Logger.info(true, TAG, "saveSetting : " + widgetId, null);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
            dao.closeDatabase();
        }
    }
}
