/*
 * Carries one notification as Gson reads it. Gson fills fields by name whatever their access, so
 * the JSON keys must match these names, including msg_key and msg_localization, which have no
 * accessors. The getters and setters let other code read and edit an entry, for example setRead to
 * mark it read, without going through Gson again.
 */
package com.zallenor.asuswebstorage.view.message;

import java.util.Map;

/**
 * One notification of the message centre, read by Gson from an entry of the message list.
 * type 1 and 2 are comments on a file or folder, 3 and 4 are server messages that carry a string
 * key (msg_key) or texts per language (msg_localization).
 */
public class MessageInfoModel {
    private String key;
    private String entryId;
    private String parentId;
    /**
     * The getter is isFolder() and the setter is setIsFolder, while Gson uses the field name
     * isFolder as the JSON key.
     */
    private boolean isFolder;
    /**
     * Holds the 1 to 4 codes from the class comment; any other value passes through unchecked.
     */
    private int type;
    private boolean read;
    private String owner;
    private String nickname;
    private String rootFolder;
    private String fname;
    public String avatarid;
    public long timestamp;
    /**
     * Read directly as public fields; msg_key or msg_localization stays null when the reply lacks
     * it.
     */
    public String msg_key;
    public Map<String, String> msg_localization;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getEntryId() { return entryId; }
    public void setEntryId(String entryId) { this.entryId = entryId; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public boolean isFolder() { return isFolder; }
    public void setIsFolder(boolean isFolder) { this.isFolder = isFolder; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getRootFolder() { return rootFolder; }
    public void setRootFolder(String rootFolder) { this.rootFolder = rootFolder; }
    public String getFname() { return fname; }
    public void setFname(String fname) { this.fname = fname; }
    public String getAvatarid() { return avatarid; }
    public void setAvatarid(String avatarid) { this.avatarid = avatarid; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
