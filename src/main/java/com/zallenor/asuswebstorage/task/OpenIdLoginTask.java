/*
 * Turns an OpenID token response into a saved, logged-in account. doInBackground builds a new
 * ApiConfig for the token's user and points it at the static service gateway. It then lets
 * LoginHelper.applyAccountInfo fill the config from the token response, and stores the credentials
 * and the config locally. On success the completed ApiConfig goes to the callback under "openid".
 * After any exception an error dialog is shown and taskFail is called.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.asus.userprivatestorage.R;
import com.brireria.ascapi.common.config.AscApiConfig;
import com.zallenor.asuswebstorage.data.records.AuthInfo;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.database.AwsAccountStore;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.model.UserIdToken2;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.WifiKeyCipher;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.RequestTokenResponse;

public class OpenIdLoginTask extends ApiTask{
	public final static String TAG = OpenIdLoginTask.class.getSimpleName();
	private UserIdToken2 userIdToken;
	
	public OpenIdLoginTask(Context context, ApiConfig apiConfig,UserIdToken2 userIdToken)
	{		
		this.context = context;
		this.apiConfig = apiConfig;
		this.resultCode = -9999;
		this.showProgress = true;
		this.userIdToken=userIdToken;	
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try{
			if (resultCode == 1) {
				// A null callback throws inside this try, and the exception is only printed.
				this.callback.taskSuccess("openid", apiConfig);
			} else {				
				DialogUtils.showNamedButtonDialog(
						context,
						context.getString(R.string.dialog_error),
						context.getString(R.string.dialog_na_server),
						context.getString(R.string.Btn_confirm), null);
				this.callback.taskFail("openid");
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try{
			// Replaces the ApiConfig given to the constructor, so on success the callback receives
			// the one built here.
			apiConfig = new ApiConfig();
			apiConfig.userid=userIdToken.getUserId();
			apiConfig.ServiceGateway = ConfigResources
					.getStaticServiceGateway(context);
			// Sets the gateway host list globally on AscApiConfig before the account info is
			// applied.
			AscApiConfig.setSgHostList(apiConfig.ServiceGateway);
			this.apiConfig=LoginHelper.applyAccountInfo((RequestTokenResponse) userIdToken.getResponse(), apiConfig);
			AuthInfo info=new AuthInfo();
			info.userId=apiConfig.userid;
			info.hashPwd=apiConfig.hashedPwd;
			// deviceId is stored empty, and the original password is encrypted with WifiKeyCipher
			// before saving.
			info.deviceId="";
			info.encryptPwd=new WifiKeyCipher(context).encrypt(apiConfig.orgPwd);
			AwsAccountStore.saveAccount(context, info);
			AccountConfigStore.saveAccountConfig(context, apiConfig,"0");
			this.resultCode=1;			
		}catch(Exception ex)
		{
			// Any failing step, including either save, gives -1; an account saved before the
			// failure is not removed.
			this.resultCode=-1;
		}
		return null;
	}

}
