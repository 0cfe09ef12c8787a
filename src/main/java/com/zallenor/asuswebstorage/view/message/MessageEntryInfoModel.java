/*
 * Gson fills each field from the JSON key of the same name, so renaming a field drops that value.
 * authorNickname alone has a setter, for the lookup done after parsing.
 */
package com.zallenor.asuswebstorage.view.message;

/**
 * One comment on a file or folder, read by Gson from an entry of the comment list. datetime is
 * the comment's key; authorNickname is filled in afterwards from the author's id.
 */
public class MessageEntryInfoModel {
    public String author;
    public String authorNickname;
    public String avatarid;
    public String datetime;
    public String msg;
    /**
     * A reply without timestamp leaves it at 0.
     */
    public long timestamp;

    public String getAuthor() { return author; }
    public void setAuthorNickname(String authorNickname) { this.authorNickname = authorNickname; }
    public String getAvatarid() { return avatarid; }
    public String getDatetime() { return datetime; }
}
