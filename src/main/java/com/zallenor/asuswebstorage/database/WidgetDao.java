/*
 * Stores one row per widget id in widget_list, holding the browse id and display text that the
 * widget shows. WidgetRepository opens the inherited database around each call. The where clauses
 * embed the int id directly, so no selection arguments are passed.
 */
package com.zallenor.asuswebstorage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class WidgetDao extends DatabaseAccess {
    private static final String COLUMNS[] = new String[]{
            "widget_id",
            "browse_id",
            "browse_display"
    };

    WidgetDao(Context context) {
        super(context);
    }

    /**
     * Returns true when at least one row was deleted. An id of -1 passes a null where clause,
     * which deletes every row: deleteWidget(-1) empties the table, while deleteWidget(5) builds
     * "widget_id= 5".
     */
    boolean deleteWidget(int id) {
        // Where id=???, or every row when id is -1
        String whereClause = null;
        if (id != -1) {
            whereClause = COLUMNS[0] + "= " + id;
        }
        return database.delete("widget_list", whereClause, null) > 0;
    }

    Cursor queryWidget(int id) {
        // Where id=???
        String whereClause = COLUMNS[0] + "= " + id;

        return database.query("widget_list", COLUMNS,
                whereClause, null, null, null, null);
    }

    void insertWidget(int widgetId, String browseId, String browseDisplay) {

        ContentValues values = new ContentValues();
        values.put(COLUMNS[0], widgetId);
        values.put(COLUMNS[1], browseId);
        values.put(COLUMNS[2], browseDisplay);

        database.insert("widget_list", null,
                values);
    }

    /**
     * Returns the count of rows changed, which is 0 when widgetId has no row; widget_id itself is
     * never rewritten.
     */
    long updateWidget(int widgetId, String browseId, String browseDisplay) {
        // Where widgetId=???
        String whereClause = COLUMNS[0] + "=" + widgetId;

        ContentValues values = new ContentValues();
        values.put(COLUMNS[1], browseId);
        values.put(COLUMNS[2], browseDisplay);

        return database.update("widget_list", values,
                whereClause, null);
    }
}
