/*
 * Extends EntryInfo with the names and snippets of a full-text hit.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/** A full-text hit: the entry, the matching names and the text snippets (keyword in a red font tag). */
public class FullTxtSearchEntryInfo extends EntryInfo {
    /**
     * Final and created empty, so getRawentryName never returns null; content stays null until
     * assigned.
     */
    public final ArrayList<String> rawentryNames = new ArrayList<>();
    public List<String> content;

    public ArrayList<String> getRawentryName() { return rawentryNames; }
    public List<String> getContent() { return content; }
}
