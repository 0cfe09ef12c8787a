/*
 * Sends one access-log entry for a user action to the server and records a matching analytics
 * event, both on a background thread with no progress dialog. The constructors differ only in
 * which optional fields they set: planType, accountId, remark, and type, which becomes "2" when
 * isGlobal is true and otherwise stays null. doInBackground logs the analytics event before the
 * server call. onPostExecute only writes the response status to the debug log, and API errors are
 * printed and otherwise ignored.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.zallenor.asuswebstorage.utility.AnalyticsUtil;
import com.zallenor.asuswebstorage.utility.Logger;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SetAccessLogResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.SetAccessLogHelper;

public class SetAccessLogTask extends ApiTask {

	private String accountId;
	private String action;
	private String source;
	private String remark;
	private String type;
	private String planType;
	/**
	 * Request config kept in this task's own field rather than the inherited apiConfig.
	 */
	private ApiConfig config;
	private ApiResponse response;

	public SetAccessLogTask(Context context, ApiConfig config, String action, String source) {
		super();
		this.context = context;
		this.config = config;
		this.action = action;
		this.source = source;
		showProgress = false;
	}

	public SetAccessLogTask(Context context, ApiConfig config, String action, String source, String planType) {
		super();
		this.context = context;
		this.config = config;
		this.action = action;
		this.source = source;
		this.planType = planType;
		showProgress = false;
	}

	public SetAccessLogTask(Context context, ApiConfig config, String action, String source, String planType, boolean isGlobal) {
		super();
		this.context = context;
		this.config = config;
		this.action = action;
		this.source = source;
		this.planType = planType;
		if (isGlobal) {
			this.type = "2";
		}
		showProgress = false;
	}

	public SetAccessLogTask(Context context, ApiConfig config, String action, String source, boolean isGlobal) {
		super();
		this.context = context;
		this.config = config;
		this.action = action;
		this.source = source;
		if (isGlobal) {
			this.type = "2";
		}
		showProgress = false;
	}

	public SetAccessLogTask(Context context, String accountId, ApiConfig config, String action, String source, boolean isGlobal, String remark) {
		super();
		this.context = context;
		this.config = config;
		this.accountId = accountId;
		this.action = action;
		this.source = source;
		this.remark = remark;
		if (isGlobal) {
			this.type = "2";
		}
		showProgress = false;
	}

	private void trackAnalytics(String action) {
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		// Only three action paths add a parameter; any other action leaves the map empty, and the
		// event is still logged with no parameters.
		switch (action) {
			case "/iap/select_capacity/":
				params.put("\u5546\u54c1\u9673\u5217", "\u9ede\u64ca\u8cfc\u8cb7\u4efb\u4e00\u65b9\u6848");
				break;
			case "/iap/select_buyingtype/":
				// Reads the last character of planType: 'Y' picks one label, anything else the
				// other. For this action planType must be non-null and non-empty, so callers need
				// a constructor that sets it.
				String actionType = planType.charAt(planType.length() -1) == 'Y'
						? "\u9078\u64c7\u5e74\u4ed8" : "\u9078\u64c7\u6708\u4ed8";
				params.put("\u9ede\u64ca\u5546\u54c1", actionType);
				break;
			case "/iap/click_updatepackage/":
				params.put("\u5165\u53e3\u9801\u9762", "\u9ede\u64ca\u5347\u7d1a\u6309\u9215");
				break;
		}

		// Each parameter value is written to the debug log before the event is sent.
		for (String key : params.keySet()) {
			Logger.debug(true, "SendAnalyticsEvent", params.get(key), null);
		}

		AnalyticsUtil.logEvent(context, params, "App\u5167\u8cfc");
	}

	@Override
	protected void onPostExecute(final Void result) {
		super.onPostExecute(result);
		if (response != null)
			Logger.debug(true, "SetAccessLogTask", "Send Log reg:" + ((SetAccessLogResponse) response).status, null);
	}

	@Override
	protected Void doInBackground(final Void... params) {
		trackAnalytics(action);
		try {
			SetAccessLogHelper helper;
			
			// The third argument is the fixed string "0"; accountId, type and remark may be null,
			// depending on the constructor used.
			helper = new SetAccessLogHelper(accountId, action, "0", source, type, remark);
			response = helper.process(config);
		} catch (final APIException e) {
			e.printStackTrace();
		}
		return null;
	}

}
