/*
 * Reads one widget-to-folder row from a cursor and exposes it read-only. Every field is final and
 * set once by the constructor.
 */
package com.zallenor.asuswebstorage.data.records;

import android.database.Cursor;

/**
 * One row of widget_list: the app widget id and the folder (id and display name) it opens.
 */
public class WidgetFolderInfo {

    private final int widgetId;

    private final String folderId;

    private final String folderDisplay;

    /**
     * Columns are read by position: 0 widget id, 1 browse id, 2 browse display.
     */
    public WidgetFolderInfo(Cursor cs) {
        // The cursor must already be on a row. A query with another column order would fill the
        // wrong fields without any error.
        this.widgetId = cs.getInt(0);
        this.folderId = cs.getString(1);
        this.folderDisplay = cs.getString(2);
    }

    public int getWidgetId() {
        return widgetId;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getFolderDisplay() {
        return folderDisplay;
    }
}
