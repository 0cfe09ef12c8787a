/*
 * Gson target of the list reply; without an Entries key the empty list stays.
 */
package com.zallenor.asuswebstorage.view.message;

import java.util.ArrayList;

/** The message list as the message store returns it: {"status":0,"Entries":[...]}. */
public class NotificationList {
    public ArrayList<MessageInfoModel> Entries = new ArrayList<>();
}
