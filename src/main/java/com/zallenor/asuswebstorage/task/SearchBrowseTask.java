/*
 * Runs a search or folder browse for account "0" off the main thread and merges each result page
 * into a list of entries owned by the caller. doInBackground builds a FileBrowser, calls its
 * search with the request's filters, paging and cache flags, and sets resultCode to 1 for items,
 * -2 for an expired session, 2 when no request was given and 0 otherwise. onPostExecute then
 * appends the page and manages the trailing "more" row, or sends the outcome to onRetry,
 * onSessionExpired or showError. These hooks and onResult are meant for subclasses to override.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.filebrowser.FileBrowser;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;

import java.util.LinkedList;
import java.util.List;

public class SearchBrowseTask extends ApiTask {
    public static final String TAG = ApiTask.class.getSimpleName();

    /**
     * The request. When it is null, doInBackground sets resultCode 2, which leads to onRetry.
     */
    private FolderBrowseModel params;
    private FolderBrowseModel result;
    private FileBrowser queryHelper;
    /**
     * Set when search throws IllegalArgumentException, and showError then suppresses its toast.
     */
    private boolean errorShown;
    /**
     * Both cache flags are passed unchanged to every search call, and nothing in this class
     * changes them.
     */
    private boolean skipCache=false;
    private boolean useCache=true;
    /**
     * The caller's list, changed in place when it is non-null and the offset is nonzero. It is
     * replaced by a new list when it is null or when offset is 0.
     */
    private List<FileEntry> items;

    public SearchBrowseTask(Context context, FolderBrowseModel params, List<FileEntry> items){
        this.context = context;
        this.apiConfig = ASUSWebstorage.getApiConfig("0");
        this.items = items;
        this.params = params;
        this.showProgress = false;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            if (resultCode == 1) {
                // On a later search page (offset at least one page size) the placeholder row from
                // the previous page is dropped before new items are added. Only the last entry is
                // checked, and only a SearchMore or BrowseMore row is removed. Example: pageSize
                // 50 and offset 50 gives 50 >= 50, so the row goes.
                if(result.getBrowseType() == FolderBrowseModel.BrowseType.Search && result.getOffset() >= result.getPageSize() && items!=null && items.size()>0) {
                    if(items.get(items.size()-1).entryType == FileEntry.EntryType.SearchMore){
                        items.remove(items.size()-1);
                    } else if(items.get(items.size()-1).entryType == FileEntry.EntryType.BrowseMore){
                        items.remove(items.size()-1);
                    }
                }

                // Offset 0 means a first page, so earlier entries are discarded.
                if (items == null || result.getOffset() == 0) {
                    items = new LinkedList<>();
                }

                items.addAll(result.getItems());
                // Adds a SearchMore row when offset + pageSize is below startIndex. Example:
                // offset 0, pageSize 50 and startIndex 120 gives 50 < 120, so the row is added.
                // Offset 100 gives 150 >= 120, so none is added.
                if(result.isPaging() && result.getOffset()+result.getPageSize()<result.getStartIndex()){
                    items.add(new FileEntry(FileEntry.EntryType.SearchMore, context.getString(R.string.common_more)));
                }

                result.setItems(items);
                result.setRequestId(FolderBrowseModel.ResultCode.Success.getCode());
                result.setRecursive(false);
                result.setFavorite(true);
                onResult(result);

        } else if (resultCode == 2) {
            onRetry();
        } else if(resultCode == -2) {
            onSessionExpired();
        } else {
            // The failure branch keeps the current items, resets startIndex to 0 and prefixes the
            // helper's error text. Full-text searches (sort order part "1") use a different prefix.
            if (result == null) {
                // result is still null when search threw on the first try, so the request object
                // is reused to carry the error back.
                result = params;
            }
            result.setItems(items);
            result.setStartIndex(0);
            result.setRequestId(FolderBrowseModel.ResultCode.GeneralErr.getCode());
            String message;
            if(result.getSearchRequest()!=null && result.getSearchRequest().getSortOrder()!=null && result.getSearchRequest().getSortOrder().equals("1")){
                message = context.getString(R.string.dialog_fulltext101) + queryHelper.errorMessage;
            } else {
                message = context.getString(R.string.dialog_svr_err) + queryHelper.errorMessage;
            }
            // The prefixed text is written back to the helper, so any later read of errorMessage
            // already includes the prefix.
            queryHelper.errorMessage = message;
            result.setRecursive(false);
            result.setFavorite(true);
            showError(result, queryHelper.errorMessage);
        }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        publishProgress(0);

        // do-while(false) runs exactly once and lets each outcome break out to the single return.
        do {
            try {
                if (this.params == null) {
                    resultCode = 2;
                    break;
                }
                this.params.setApiConfig(apiConfig);

                queryHelper = new FileBrowser(context, apiConfig);

                try {
                    boolean isRootFolder = "0".equals(this.params.getSearchRequest().getKeyword());
                    // For the root folder "0" with no type codes, the file filter is passed as null.
                    // Any other request passes its sort field.
                    if(isRootFolder && this.params.getSearchRequest().getTypeCodes() ==null) {
                        // The second argument is true only when the sort order is "1".
                        // onPostExecute uses the same value to choose the full-text error prefix.
                        result = queryHelper.search(
                                this.params, "1".equals(this.params.getSearchRequest().getSortOrder()),
                                this.params.getSearchRequest().getDateRange(),
                                this.params.getSearchRequest().getKeyword(),
                                null,
                                this.params.getFolderIds(),
                                this.params.getPageSize(),
                                this.params.getOffset(),
                                skipCache,
                                useCache);
                    }else{
                        result = queryHelper.search(
                                this.params, "1".equals(this.params.getSearchRequest().getSortOrder()),
                                this.params.getSearchRequest().getDateRange(),
                                this.params.getSearchRequest().getKeyword(),
                                this.params.getSearchRequest().getExtensions(),
                                this.params.getFolderIds(),
                                this.params.getPageSize(),
                                this.params.getOffset(),
                                skipCache,
                                useCache);
                    }

                } catch (IllegalArgumentException iae) {
                    errorShown = true;
                    iae.printStackTrace();
                } catch (Exception e) {
                    // Other exceptions leave result as it was, which is null on the first run, so
                    // the checks below fall through to resultCode 0.
                    e.printStackTrace();
                }

                // request id 2 marks an expired session
                if(result!=null && result.getRequestId() == 2){
                    resultCode = -2;
                    break;
                }

                // Any non-null item list counts as success, even an empty one.
                if (result != null && result.getItems() != null) {
                    resultCode = 1;
                    break;
                }

                resultCode = 0;

            } catch (Exception e) {
                // An exception outside the search call, such as one thrown while reading the
                // request, also ends with resultCode 0.
                resultCode = 0;
                break;
            }
        } while (false);
        return null;
    }


    /**
     * onPostExecute catches the throw and only prints it, so without an override an expired
     * session has no visible effect.
     */
    protected void onSessionExpired(){
        // meant to be overridden
        throw new NullPointerException();

    }

    /**
     * Called for resultCode 2, when no request was supplied. It is empty by default.
     */
    protected void onRetry() {

    }

    /**
     * Receives the merged page, whose request id is already set to Success. It is empty by
     * default.
     */
    protected void onResult(FolderBrowseModel result) {

    }

    protected void showError(FolderBrowseModel result, String message) {
        if(!errorShown) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

}
