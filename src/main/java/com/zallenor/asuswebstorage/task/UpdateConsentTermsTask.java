/*
 * Records on the server that an account accepted a terms document, then either calls
 * onTermsUpdated or shows a failure dialog. The integer type selects the document key: 0 and 1 map
 * to two fixed keys, and any other value leaves termsType null. doInBackground builds a fresh
 * ApiConfig whose isPrivate flag comes from ConfigResources.isBypassSsl, so no login config is
 * needed. It then takes resultCode from the "status" field of the JSON reply.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.UpdateConsentTermsResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.UpdateConsenttermsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateConsentTermsTask extends ApiTask{
	public static final String TAG = UpdateConsentTermsTask.class.getSimpleName();
	private String accountId;
	private String locale;
	/**
	 * Stays 1 when the four-argument constructor is used; that constructor also leaves
	 * clientVersion and deviceId null.
	 */
	private int version = 1;
	private String termsType = null;
	private String clientVersion;
	private String deviceId;

    public UpdateConsentTermsTask(Context context, String accountId, String locale, int type, int version, String clientVersion, String deviceId) {
        super();
        this.context = context;
        this.accountId = accountId;
        this.locale = locale;
        this.version = version;
		this.clientVersion = clientVersion;
		this.deviceId = deviceId;

        if (type == 0) {
            termsType = "serviceagreement";
        } else if (type == 1) {
            termsType = "privacypolicy";
        }
    }

    public UpdateConsentTermsTask(Context context, String accountId, String locale, int type) {
		super();
		this.context = context;
		this.accountId = accountId;
		this.locale = locale;

		if (type == 0) {
			termsType = "serviceagreement";
		} else if (type == 1) {
			termsType = "privacypolicy";
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		UpdateConsenttermsHelper helper = new UpdateConsenttermsHelper(
				accountId, locale, termsType, version, clientVersion, deviceId);
		// A caught APIException or JSONException leaves resultCode at -1, which onPostExecute
		// handles as a failure.
		resultCode = -1;

		try {
			apiConfig = new ApiConfig();
			apiConfig.isPrivate = ConfigResources.isBypassSsl(context);
			ApiResponse response = helper.process(apiConfig);
			int status = new JSONObject(((UpdateConsentTermsResponse) response).getJsonString()).getInt("status");
			resultCode = status;
		} catch (APIException e) {
			e.printStackTrace();
			Logger.error(false, TAG, e.getMessage(), e);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Only a JSON status of 0 counts as success; a non-zero server status and the -1 left by a
		// caught exception both show the same dialog.
		if ((this.resultCode == 0)) {
            onTermsUpdated();
		} else {
            DialogUtils.showNamedButtonDialog(context, null, context.getString(R.string.dialog_login_fail_empty_title),
                    context.getString(R.string.app_continue), null);
		}
	}

    /**
     * Empty hook run only on success; subclasses override it to continue after the update.
     */
    protected void onTermsUpdated() {

    }
}
