/*
 * Sends the account and token parameters through FetchTokenHelper, then stores the resulting
 * identity and configuration and reports back through the task callback. doInBackground runs the
 * request and fills userid and ServiceGateway. It lets LoginHelper.applyAccountInfo merge account
 * details, then saves the credentials, the config under key "0" and the account settings. It
 * records 1 on success or -1 on any exception, and onPostExecute maps that code to taskSuccess,
 * taskFail or taskOtherProblem when a callback is set.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.database.AwsAccountStore;
import com.zallenor.asuswebstorage.database.SettingRepository;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.data.records.AuthInfo;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.WifiKeyCipher;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FetchTokenResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FetchTokenHelper;

public class FetchTokenTask extends ApiTask {
	public static final String TAG = FetchTokenTask.class.getSimpleName();
	private String account;
	/**
	 * Working copy of the config. It starts as the same object as apiConfig, is replaced by
	 * whatever applyAccountInfo returns, and is what taskSuccess hands back.
	 */
	private ApiConfig apiConfig2;
	private FetchTokenResponse tokenResponse;
	private ArrayList<String> tokenParams;
	
	public FetchTokenTask(Context context, ApiConfig apiConfig, ArrayList<String> tokenParams, String account) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.apiConfig2 = apiConfig;
		// -9999 matches no case in onPostExecute, so no callback fires unless doInBackground
		// records a result.
		this.resultCode = -9999;
		this.showProgress = true;
		this.tokenParams = tokenParams;
		this.account = account;

		tokenResponse = null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		try {
			switch (resultCode) {
				// fetchtoken fail
				case -1:
					if (this.callback != null) {
						this.callback.taskFail(TAG);
					}
					break;
				// fetchtoken success
				case 1:
					if (this.callback != null) {
						this.callback.taskSuccess(TAG, apiConfig2);
					}
					break;
				case -2:
					if (this.callback != null) {
						this.callback.taskOtherProblem(TAG, tokenResponse);
					}
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected Void doInBackground(Void... arg0) {
		BaseHelper helper = new FetchTokenHelper(this.account, this.tokenParams);
		try {
			this.tokenResponse = (FetchTokenResponse) helper.process(apiConfig2);
			// userid must be set here, before getOrCreateAccount reads it from apiConfig2 further
			// down.
			apiConfig2.userid = tokenResponse.getUserId();
			apiConfig2.ServiceGateway = ConfigResources.getStaticServiceGateway(this.context);
			// update account info
			this.apiConfig2 = LoginHelper.applyAccountInfo(tokenResponse, apiConfig2);

			AuthInfo authInfo = new AuthInfo();
			authInfo.userId = apiConfig.userid;
			authInfo.hashPwd = apiConfig.hashedPwd;
			authInfo.deviceId = "";
			// Device id is left empty, and orgPwd is encrypted with WifiKeyCipher before saving,
			// next to the hashed password.
			authInfo.encryptPwd = new WifiKeyCipher(context).encrypt(apiConfig.orgPwd);
			AwsAccountStore.saveAccount(ASUSWebstorage.appContext, authInfo);
			AccountConfigStore.saveAccountConfig(ASUSWebstorage.appContext, this.apiConfig2, "0");
			AccountSettings setting = ASUSWebstorage.getOrCreateAccount(this.apiConfig2.userid);
			SettingRepository.saveSetting(context, setting);

			// Reached only after every save succeeds; a failure in any store call falls to a catch
			// and yields -1.
			resultCode = 1;
		} catch (APIException e) {
			e.printStackTrace();
			resultCode = -1;
		}catch (Exception e1) {
			e1.printStackTrace();
			resultCode = -1;
		}
		return null;
	}
}
