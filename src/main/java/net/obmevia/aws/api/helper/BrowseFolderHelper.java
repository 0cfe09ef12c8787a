/*
 * Builds a folder-browse request from the config credentials and the stored sort and paging
 * settings, then adds the folderinfo flag. It sends the request through InfoRelayApi together with
 * an optional path where the raw reply is saved.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderBrowseRequest;

/**
 * Lists a folder, a page at a time when paging (page from 1), with the browsed folder's own info
 * when folderInfo is 1. The reply is also saved to the first xmlSavePath given.
 */
public class BrowseFolderHelper extends BaseInfoHelper {
    private final String parent;
    private final int sort, sortByDesc, pagesize, page, folderInfo;
    private final boolean pageEnable;
    /**
     * Null when no save path was given; folderBrowse then receives null.
     */
    private String xmlSavePath;

    public BrowseFolderHelper(String parent, int sort, int sortByDesc, boolean pageEnable, int pagesize, int page,
            int folderInfo, String... xmlSavePath) {
        this.parent = parent;
        this.sort = sort;
        this.sortByDesc = sortByDesc;
        this.pageEnable = pageEnable;
        this.pagesize = pagesize;
        this.page = page;
        this.folderInfo = folderInfo;
        // A null array, or no arguments at all, leaves the path null; any paths after the first
        // are ignored.
        if (xmlSavePath != null && xmlSavePath.length > 0) this.xmlSavePath = xmlSavePath[0];
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        FolderBrowseRequest request = new FolderBrowseRequest(config.userid, config.getToken(), parent, sort,
                sortByDesc);
        request.setPageEnable(pageEnable);
        // Page number and size are set only when paging is on and both are positive; page 0, for
        // example, sends the paging flag without them.
        if (pageEnable && page > 0 && pagesize > 0) {
            request.setPageno(page);
            request.setPagesize(pagesize);
        }
        request.put("folderinfo", folderInfo);
        return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).folderBrowse(request, xmlSavePath);
    }
}
