/*
 * Only the Entries array is kept as a field; it starts as an empty list.
 */
package com.zallenor.asuswebstorage.view.message;

import java.util.ArrayList;

/** The comment list of an entry as the message store returns it: {"status":0,"Entries":[...]}. */
public class CommentList {
    public ArrayList<MessageEntryInfoModel> Entries = new ArrayList<>();
}
