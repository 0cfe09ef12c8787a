/*
 * Runs a one-page file search for the current account and reports it through the callback.
 * SortSettings doubles as the result: doInBackground writes the entries into its items and an
 * outcome code into its sort mode. onPostExecute then sends sort mode 0 to taskSuccess and any
 * value other than 0 or SORT_BY_NAME to taskOtherProblem, both with the SortSettings object.
 * SORT_BY_NAME goes to taskFail.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.filebrowser.FileBrowser;
import com.zallenor.asuswebstorage.fileentry.SearchQuery;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.model.SortSettings;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;

public class FileListTask extends ApiTask {
    public static final String TAG = FileListTask.class.getSimpleName();
    private FolderBrowseModel searchModel;
    private FolderBrowseModel resultModel;
    private SortSettings sortSettings;

    public FileListTask(Context context, ApiConfig config, TaskCallback callback) {
        this.context = context;
        this.apiConfig = config;
        this.callback = callback;
        this.showProgress = false;
        sortSettings = new SortSettings();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (sortSettings.getSortMode() == 0) {
            callback.taskSuccess(TAG, sortSettings);
        } else if (sortSettings.getSortMode() == SortSettings.SORT_BY_NAME) {
            callback.taskFail(TAG);
        } else {
            callback.taskOtherProblem(TAG, sortSettings);
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        // The query's keyword, sort order, ranges and type codes are read back through
        // getSearchRequest below.
        searchModel = new FolderBrowseModel(apiConfig, new SearchQuery("0?-?-?1?0?"));
        searchModel.setApiConfig(apiConfig);
        // Passes offset 0 and ASUSWebstorage.batchSize, so only the first page is requested.
        searchModel.setPagingOffset(ASUSWebstorage.isFirstRun, 0, ASUSWebstorage.batchSize);

        // Without an account the search is skipped and the outcome is recorded as SORT_BY_DATE.
        if (ASUSWebstorage.getOrCreateAccount(apiConfig.userid) != null) {
            FileBrowser fileBrowser = new FileBrowser(context, apiConfig);
            try {
                if ("0".equals(searchModel.getSearchRequest().getKeyword()) && searchModel.getSearchRequest().getTypeCodes() == null) {
                    // no extension filter
                    resultModel = fileBrowser.search(searchModel, "1".equals(searchModel.getSearchRequest().getSortOrder()),
                            searchModel.getSearchRequest().getDateRange(), searchModel.getSearchRequest().getSizeRange(), null, null,
                            searchModel.getPageSize(), searchModel.getOffset(), true, false);
                } else {
                    // filtered by extensions
                    resultModel = fileBrowser.search(searchModel, "1".equals(searchModel.getSearchRequest().getSortOrder()),
                            searchModel.getSearchRequest().getDateRange(), searchModel.getSearchRequest().getSizeRange(),
                            searchModel.getSearchRequest().getExtensions(), null, searchModel.getPageSize(), searchModel.getOffset(), true, false);
                }
            } catch (Exception e) {
                sortSettings.setSortMode(SortSettings.SORT_BY_SIZE);
            }
            if (resultModel != null) {
                // Request id 0 is success; any other id is copied into the sort mode and reaches
                // the callback as the outcome code.
                if (resultModel.getRequestId() == 0) {
                    if (resultModel.getItems() != null) {
                        // The items are copied into a new list before being stored on
                        // SortSettings.
                        ArrayList entryInfo2s = new ArrayList<>(resultModel.getItems());
                        sortSettings.setSortMode(SortSettings.SORT_NONE);
                        sortSettings.setItems(entryInfo2s);
                    }
                } else {
                    sortSettings.setSortMode(resultModel.getRequestId());
                }
            } else {
                // A missing result model is recorded as SORT_BY_NAME, which onPostExecute reports
                // as a failure.
                sortSettings.setSortMode(SortSettings.SORT_BY_NAME);
            }

        } else {
            sortSettings.setSortMode(SortSettings.SORT_BY_DATE);
        }
        return null;
    }
}
