/*
 * Holds the attributes of one storage entry, file or folder: path, name, owner, size, the shared,
 * hidden, locked and read-only flags, and its ACL list. Every field is set once by the constructor
 * and there are no setters, only getters.
 */
package com.zallenor.asuswebstorage.model;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Acl;

public class EntryInfo2 {
    private boolean folder;
    private String path;
    private boolean shared;
    private boolean hidden;
    private boolean locked;
    private String owner;
    private String name;
    private boolean readOnly;
    private ArrayList<Acl> acls;
    /**
     * The initial 0 is always replaced by the constructor argument.
     */
    private long size = 0;

    /**
     * Parameter order differs from field order: hidden and locked come right after shared, and
     * size is last; mixing up the boolean positions compiles silently.
     */
    public EntryInfo2(boolean folder, String path, boolean shared, boolean hidden, boolean locked, String owner, String name, boolean readOnly, ArrayList<Acl> acls, long size) {
        this.folder = folder;
        this.path = path;
        this.shared = shared;
        this.owner = owner;
        this.name = name;
        this.readOnly = readOnly;
        this.acls = acls;
        this.size = size;
        this.hidden = hidden;
        this.locked = locked;
    }

    /**
     * Returns the very list given to the constructor, so changes made by a caller are seen through
     * this entry.
     */
    public ArrayList<Acl> getAcls() {
        return acls;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
