/*
 * Searches members for the keyword passed as the first execute argument and hands the response to
 * a SearchCallback on the UI thread. Any exception or null response becomes onSearchFailed.
 */
package com.zallenor.asuswebstorage.task;

import android.os.AsyncTask;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.SearchMemberListResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.SearchMemberListHelp;

public class SearchMemberTask extends AsyncTask<String, Void, SearchMemberListResponse> {
    private ApiConfig      config;
    private SearchCallback callback;

    public SearchMemberTask(ApiConfig config, SearchCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    @Override
    protected SearchMemberListResponse doInBackground(String... params) {
        // Exactly one keyword is expected; calling execute with no arguments throws here, outside
        // the try block.
        BaseHelper helper = new SearchMemberListHelp(params[0]);

        SearchMemberListResponse result = null;
        try {
            result = (SearchMemberListResponse) helper.process(config);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(SearchMemberListResponse result) {
        super.onPostExecute(result);

        // A callback must be supplied, since it is called without a check.
        if (result == null) {
            callback.onSearchFailed();
        } else {
            callback.onSearchResult(result);
        }
    }

    /**
     * Exactly one of the two methods runs for each search.
     */
    public interface SearchCallback {
        void onSearchResult(SearchMemberListResponse result);

        void onSearchFailed();
    }
}
