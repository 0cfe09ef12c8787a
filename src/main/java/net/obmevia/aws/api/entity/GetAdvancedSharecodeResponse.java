/*
 * Holds the share code with accessors; the shared-for id list is final and created empty, and
 * getShareforuserid returns that same list for callers to fill or read.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/** The share code of an entry and the users it is shared for. */
public class GetAdvancedSharecodeResponse extends ApiResponse {
    private String sharecode;
    private final ArrayList<String> shareforuserid = new ArrayList<>();

    public String getSharecode() { return sharecode; }
    public void setSharecode(String sharecode) { this.sharecode = sharecode; }
    public List<String> getShareforuserid() { return shareforuserid; }
}
