/*
 * The entry list is final and starts empty, so getEntryList never returns null; with nothing
 * shared, it returns an empty list.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/** Shared entries (listacls and the other share lists). */
public class ListAclsResponse extends ApiResponse {
    public final List<Entry> entryList = new ArrayList<>();

    public List<Entry> getEntryList() { return entryList; }
}
