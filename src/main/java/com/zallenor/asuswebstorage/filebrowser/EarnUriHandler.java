/*
 * Handles an incoming URI that carries an XML login token in its earn query parameter. The token
 * is parsed into a UserIdToken2, and an OpenIdLoginTask runs with a fresh ApiConfig and this
 * object as its callback. On success the returned ApiConfig is kept and gets the static gateway
 * when one is configured. The account, transfers, download service binding and session sync are
 * then reset in that order. On failure an error dialog with one confirm button is shown.
 */
package com.zallenor.asuswebstorage.filebrowser;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.callback.UriCallback;
import com.zallenor.asuswebstorage.model.UserIdToken2;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.DownloadServiceBindTask;
import com.zallenor.asuswebstorage.task.OpenIdLoginTask;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.ServiceConfigUtil;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import net.obmevia.aws.api.ApiConfig;

import org.xml.sax.SAXException;

public class EarnUriHandler implements UriCallback,TaskCallback {

	private Context context;
	private ApiConfig apiConfig;

	public EarnUriHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onUriReceived(Uri uri) {
		// The SAX parse below fills this token. A parse error is only printed, so the login task
		// still runs with whatever fields were set before the error.
		UserIdToken2 token = new UserIdToken2();
		try {
			Xml.parse(uri.getQueryParameter("earn"), token);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		ApiTask task = new OpenIdLoginTask(context, new ApiConfig(), token);
		task.setCallback(this);
		task.executeOn(null, null);
	}

	@Override
	public void taskSuccess(Object task, Object result) {
		apiConfig = (ApiConfig)result;
		applyGateway();
		clearSession();
	}

	private void applyGateway() {
		if(ConfigResources.getStaticServiceGateway(context)!=null){
			apiConfig.ServiceGateway = ConfigResources.getStaticServiceGateway(context);
		}
	}
	
	private void clearSession() {
		ASUSWebstorage.restoreAccount();
		ASUSWebstorage.resetTransfers();
		new DownloadServiceBindTask(context, false).executeOn(null, null);
		ServiceConfigUtil.checkSessionAndSync(context);
	}
	
	/**
	 * Other task outcomes are ignored, with no dialog and no state change.
	 */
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
