/*
 * Pairs a message id with its key. Both are null by default or read from cursor columns 0 and 1,
 * and toString prints them as two name=value lines.
 */
package com.zallenor.asuswebstorage.data.records;

import android.database.Cursor;

public class MessageRecord {

    public String messageId;

    public String messageKey;

    // Default constructor
    public MessageRecord() {

        messageId       = null;
        messageKey      = null;
    }

    public MessageRecord(Cursor cs) {
        this.messageId          = cs.getString(0);
        this.messageKey         = cs.getString(1);
    }

    @Override
    public String toString()
    {
        String str = "messageID=" + this.messageId + "\n" +
                "messageKey=" + this.messageKey;

        return str;
    }
}
