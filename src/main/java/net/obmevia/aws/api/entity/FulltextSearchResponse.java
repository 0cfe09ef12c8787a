/*
 * Holds hits in a final list created empty, so it is never null; total reads 0 until assigned.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/** Full-text hits and their total count. */
public class FulltextSearchResponse extends ApiResponse {
    public final List<FullTxtSearchEntryInfo> fulTxtEntries = new ArrayList<>();
    public int total;

    public int getTotal() { return total; }
}
