/*
 * Holds the changed files as BaseEntry items in a final list created empty, so it is never null.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

public class GetLatestChangeFilesResponse extends ApiResponse {
    public final List<BaseEntry> latestChangeFileList = new ArrayList<>();

    public List<BaseEntry> getLatestChangeFileList() { return latestChangeFileList; }
}
