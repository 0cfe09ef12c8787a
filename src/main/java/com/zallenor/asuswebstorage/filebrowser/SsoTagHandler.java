/*
 * Extracts token values from an incoming URI by locating, in order, each tag named in the sso_tags
 * string array and taking the text after it. When every tag is found, the values go to a
 * FetchTokenTask that uses the static service gateway. Success resets the account, transfers,
 * download binding and session sync. Other problems log the response status, and failure shows an
 * error dialog.
 */
package com.zallenor.asuswebstorage.filebrowser;

import android.content.Context;
import android.net.Uri;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.callback.UriCallback;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.DownloadServiceBindTask;
import com.zallenor.asuswebstorage.task.FetchTokenTask;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.ServiceConfigUtil;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RequestTokenResponse;

public class SsoTagHandler implements UriCallback,TaskCallback {

	
	private Context context;
	private ApiConfig apiConfig;
	public static final String TAG = "p";

	public SsoTagHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public void onUriReceived(Uri uri) {
		String url=uri.toString().trim();
		String[] taglist;
		taglist = context.getResources().getStringArray(R.array.sso_tags);
		ArrayList<String> tokens = new ArrayList<String>();
		if (taglist.length > 0) {
			int startIndex = 0;
			int endIndex = 0;
			for (int i = 0; i < taglist.length; i++) {
				String valueStr = "";
				// One missing tag silently aborts the whole URI. Each tag is found by its first
				// occurrence anywhere in the trimmed URL.
				if (url.indexOf(taglist[i]) < 0) {
					return;
				}
				// 切割所需參數
				if (i == taglist.length - 1) {
					// 開始位置
					startIndex = url.indexOf(taglist[i]) + taglist[i].length()
							+ 1;
					// 終止位置(預期直到字串結束)
					valueStr = url.substring(startIndex);
				} else {
					// 開始位置
					startIndex = url.indexOf(taglist[i]) + taglist[i].length()
							+ 1;
					// 終止位置(找到下一個Tag為止)
					endIndex = url.indexOf(taglist[i + 1]) - 1;
					// The +1 and -1 skip one separator character on each side. With tags A and B
					// and url "A=42&B=xyz", A gives start 2 and end 4 (B sits at 5, minus 1), so
					// its value is "42". B is the last tag, so it gives start 7 and runs to the
					// end, yielding "xyz". If the next tag is found before the value start, the
					// URI is aborted.
					if (endIndex < startIndex) {
						return;
					}

					valueStr = url.substring(startIndex, endIndex);
				}
				tokens.add(valueStr);
			}

		}

		// tokens can be empty here only when sso_tags has no entries, since any missing tag
		// already returned. The static gateway read below may be null.
		if (!tokens.isEmpty()) {

			ApiConfig mApiConfig = new ApiConfig();
			mApiConfig.ServiceGateway = ConfigResources
					.getStaticServiceGateway(context);

			ApiTask task = new FetchTokenTask(context, mApiConfig,
					tokens, null);
			task.setCallback(this);
			task.executeOn(null, null);
		}
	}

	@Override
	public void taskSuccess(Object task, Object result) {
		Logger.error(false, TAG, "Success", null);
		apiConfig = (ApiConfig) result;
		applyGateway();
		clearSession();
	}
	
	private void applyGateway() {
		if (ConfigResources.getStaticServiceGateway(context) != null) {
			apiConfig.ServiceGateway = ConfigResources
					.getStaticServiceGateway(context);
		}
	}

	private void clearSession() {
		ASUSWebstorage.restoreAccount();

		ASUSWebstorage.resetTransfers();

		new DownloadServiceBindTask(context, false).executeOn(null, null);

		ServiceConfigUtil.checkSessionAndSync(context);
	}
	
	@Override
	public void taskOtherProblem(Object task, Object result) {
		// The cast assumes the task reports other problems with a RequestTokenResponse.
		RequestTokenResponse response = (RequestTokenResponse) result;
		Logger.error(false, TAG, "Fail:" + response.getStatus(), null);

	}

	@Override
	public void taskFail(Object task) {
		DialogUtils.showNamedButtonDialog(context,
				context.getString(R.string.dialog_error),
				context.getString(R.string.dialog_na_server),
				context.getString(R.string.Btn_confirm), null);
	}
}
