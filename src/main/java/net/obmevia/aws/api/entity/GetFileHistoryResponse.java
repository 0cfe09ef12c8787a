/*
 * Holds the versions in a final list created empty, so getFileList never returns null.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/** The versions of a file, newest first as the server lists them. */
public class GetFileHistoryResponse extends ApiResponse {
    public final List<HistoryFileInfo> fileList = new ArrayList<>();

    public List<HistoryFileInfo> getFileList() { return fileList; }
}
