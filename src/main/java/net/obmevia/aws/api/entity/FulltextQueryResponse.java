/*
 * Collects query hits in a final list created empty, so getEntries never returns null; total reads
 * 0 until setTotal runs.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/** Search hits and their total count. */
public class FulltextQueryResponse extends ApiResponse {
    private final List<EntryInfo> entries = new ArrayList<>();
    private int total;

    public List<EntryInfo> getEntries() { return entries; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
}
