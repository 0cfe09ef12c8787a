/*
 * Completes a single sign-on login from a returned URI whose full text is parsed as XML into a
 * UserIdToken. Some response statuses end the flow with a message or hand off to LoginActivity.
 * Otherwise an AccountInfoTask runs with this object as its callback. On success the returned
 * ApiConfig gets a service gateway and an SSO success flag is saved. The account and transfers are
 * then reset, the download service is bound, the session is synced and the hosting Activity is
 * finished.
 */
package com.zallenor.asuswebstorage.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.callback.UriCallback;
import com.zallenor.asuswebstorage.model.UserIdToken;
import com.zallenor.asuswebstorage.task.AccountInfoTask;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.DownloadServiceBindTask;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.ServiceConfigUtil;
import com.zallenor.asuswebstorage.view.common.login.LoginActivity;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RequestTokenResponse;

import org.xml.sax.SAXException;

public class SsoLoginHandler implements UriCallback,TaskCallback {

	private Context context;
	private ApiConfig apiConfig;

	public SsoLoginHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onUriReceived(Uri uri) {
		UserIdToken token = new UserIdToken();
		try {
			Xml.parse(uri.toString(), token);
			// Status 7 and statuses 411/412 show a message and stop, and 516 opens LoginActivity.
			// Any other status, or a SAX parse error, falls through to AccountInfoTask below.
			int status = token.getResponse().getStatus();
			if (status == 7) {
				DialogUtils.showMessageDialog(context, null,
						context.getString(R.string.login_new_status_7));
				return;
			}
			if (status == 516) {
				// A 516 response must be a RequestTokenResponse; any other response type here
				// throws ClassCastException.
				RequestTokenResponse response = (RequestTokenResponse) token
						.getResponse();
				launchLogin(response.getUserId(), response.getMidwayToken(),
						response.getTicketDeliveryMethod());
				return;
			}

			if (status == 411 || status == 412) {
				DialogUtils.showMessageDialog(context, null,
						context.getString(R.string.login_new_status_411));
				return;
			}

		} catch (SAXException e) {
			e.printStackTrace();
		}
		ApiTask task = new AccountInfoTask(context, new ApiConfig(), token);
		task.setCallback(this);
		task.executeOn(null, null);
	}

	private void launchLogin(String userId, String midToken,
			String deliveryMethod) {
		String sso_sgUrl = AppPreferences.getSsoSgUrl(context);
		Intent intent = new Intent(context, LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("name", userId);
		bundle.putString("midToken", midToken);
		bundle.putString("deliveryMethod", deliveryMethod);
		bundle.putString("SSOUrl", sso_sgUrl);
		// LoginActivity receives all four values packed in one Bundle under the SSOLogin extra.
		intent.putExtra("SSOLogin", bundle);
		context.startActivity(intent);
	}

	@Override
	public void taskSuccess(Object task, Object result) {
		apiConfig = (ApiConfig) result;
		applyGateway();
		clearSessionAndFinish();
	}


	private void applyGateway() {
		if (ConfigResources.getStaticServiceGateway(context) != null) {
			apiConfig.ServiceGateway = ConfigResources
					.getStaticServiceGateway(context);
		} else {
			apiConfig.ServiceGateway = AppPreferences.getSsoSgUrl(context);
		}

		// This flag is written on every successful login, whichever gateway was chosen, and
		// readers must use the key exactly as written here.
		new AppPreferences(context, "aws").saveBoolean(
				"sso_login_seccess", true);
	}

	/**
	 * context must be an Activity. After the session steps it is cast and finished, and any other
	 * Context throws ClassCastException.
	 */
	private void clearSessionAndFinish() {
		ASUSWebstorage.restoreAccount();
		ASUSWebstorage.resetTransfers();
		new DownloadServiceBindTask(context, false).executeOn(null, null);
		ServiceConfigUtil.checkSessionAndSync(context);
		((Activity) context).finish();
	}

	@Override
	public void taskOtherProblem(Object task, Object result) {

	}

	@Override
	public void taskFail(Object task) {
		DialogUtils.showNamedButtonDialog(context,
				context.getString(R.string.dialog_error),
				context.getString(R.string.dialog_na_server),
				context.getString(R.string.Btn_confirm), null);
	}
}
