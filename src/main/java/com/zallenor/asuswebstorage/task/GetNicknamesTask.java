/*
 * Looks up nicknames for a list of user ids and passes the returned id-to-nickname map to the
 * callback. resultCode carries the outcome from the background call to onPostExecute, where 1
 * means success and anything else means failure.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.util.List;
import java.util.Map;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetNicknamesResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetNicknamesHelper;

public class GetNicknamesTask extends ApiTask {
    public static final String TAG         = GetNicknamesTask.class.getSimpleName();
    private Map<String, String> nicknameMap;
    private List<String>        userIds;

    public GetNicknamesTask(Context context, ApiConfig apiConfig, List<String> userIds) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.resultCode = -9999;
        // The progress indicator is only shown when the task is started from a BaseDrawerActivity.
        this.showProgress = context instanceof BaseDrawerActivity;
        this.userIds = userIds;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        try {
            if (resultCode == 1) {
                // Without a callback, the result is dropped.
                if (callback != null) {
                    callback.taskSuccess(TAG, nicknameMap);
                }
            } else {
                if (callback != null) {
                    callback.taskFail(TAG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        BaseHelper helper = new GetNicknamesHelper(userIds);
        try {
            GetNicknamesResponse response = (GetNicknamesResponse) helper.process(apiConfig);
            // A non-zero status and any exception both become -1, so the callback cannot tell them
            // apart.
            if (response.getStatus() == 0) {
                nicknameMap = response.getUserMaps();
                resultCode = 1;
            } else {
                resultCode = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultCode = -1;
        }
        return null;
    }
}
