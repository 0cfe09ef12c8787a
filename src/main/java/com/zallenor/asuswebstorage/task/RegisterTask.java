/*
 * Registers a new account in the background, then on the main thread either shows a dialog or
 * moves on to login. doInBackground picks a locale code and sets the SSL-bypass flag on a new
 * ApiConfig. It then maps the RegistrationApi result to resultCode through registerAccount. Code 0
 * sends the "com.RegisterPageActivity" broadcast within this package and opens login with the new
 * account and password. Codes 1, 2, 3 and -1 show dialogs, and no TaskCallback is called.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.filebrowser.RegistrationApi;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;

public class RegisterTask extends ApiTask {
	public static final String TAG = RegisterTask.class.getSimpleName();
	private String account;
	private String password;
	private String emailAddress;
	private String verifyCode;
	private String localeCode;
	private String serialNumber;
	private boolean newsletterOptIn;
	private boolean termsAccepted;

	public RegisterTask(Context context, String account, String password,
			String emailAddress, String verifyCode, boolean newsletterOptIn,
			boolean termsAccepted) {
		this.context = context;
		this.apiConfig = new ApiConfig();
		this.account = account;
		this.password = password;
		this.emailAddress = emailAddress;
		this.verifyCode = verifyCode;
		this.newsletterOptIn = newsletterOptIn;
		this.termsAccepted= termsAccepted;
		this.showProgress = true;
		// The device serial is read at construction and sent with the registration.
		serialNumber = Build.SERIAL;
	}

	/**
	 * Compares the default locale for exact equality with the listed constants; for example,
	 * Locale.TAIWAN gives "zh_TW" and Locale.GERMAN gives "de_DE". A locale not listed, such as
	 * German for Switzerland, falls back to "en_US".
	 */
	private String getLocaleCode() {
		Locale currentLocale = Locale.getDefault();
		if(currentLocale.equals(Locale.TRADITIONAL_CHINESE)){
			return "zh_TW";
		}else if (currentLocale.equals(Locale.TAIWAN)) {
			return "zh_TW";
		} else if (currentLocale.equals(Locale.CHINA)) {
			return "zh_CN";
		} else if (currentLocale.equals(Locale.CHINESE)) {
			return "zh_CN";
		} else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
			return "zh_CN";
		} else if (currentLocale.equals(Locale.PRC)) {
			return "zh_CN";
		} else if (currentLocale.equals(Locale.GERMAN)) {
			return "de_DE";
		} else if (currentLocale.equals(Locale.GERMANY)) {
			return "de_DE";
		} else if (currentLocale.equals(Locale.FRANCE)) {
			return "fr_FR";
		} else if (currentLocale.equals(Locale.FRENCH)) {
			return "fr_FR";
		} else if (currentLocale.equals(Locale.ITALIAN)) {
			return "it_IT";
		} else if (currentLocale.equals(Locale.ITALY)) {
			return "it_IT";
		} else if (currentLocale.equals(Locale.JAPAN)) {
			return "ja_JP";
		} else if (currentLocale.equals(Locale.JAPANESE)) {
			return "ja_JP";
		} else if (currentLocale.equals(Locale.KOREA)) {
			return "ko_KR";
		} else if (currentLocale.equals(Locale.KOREAN)) {
			return "ko_KR";
		}else {
			return "en_US";
		}
	}

	private int registerAccount() {
		// -1 remains only when the result matches none of the cases below, and onPostExecute
		// treats it like Err.
		int registerResultCode = -1;
		RegistrationApi.RegisterResult result = RegistrationApi.register(
				context, account, password, localeCode, serialNumber,
				apiConfig, true, false, true, emailAddress, verifyCode,newsletterOptIn, termsAccepted);
		switch (result) {
		// OK maps to 0, NG, MNUL and MR to 1, Err to 2, and Dup to 3.
		case OK:
			registerResultCode = 0;
			break;
		case NG:
		case MNUL:
		case MR:
			registerResultCode = 1;
			break;
		case Err:
			registerResultCode = 2;
			break;
		case Dup:
			registerResultCode = 3;
			break;
		}
		return registerResultCode;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		switch (resultCode) {
		case -1:
		// -1 and 2 share the server-unavailable dialog.
		case 2:
			DialogUtils.showNamedButtonDialog(context, null,
					context.getString(R.string.dialog_na_server),
					context.getString(R.string.app_continue), null);
			break;
		case 0:
			Intent intent = new Intent();
			intent.setAction("com.RegisterPageActivity");
			// Restricting the broadcast to this app's package keeps it inside the app before the
			// login screen opens.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
			AppNavigator.openLoginWithAccount(context, account, password, false);
			break;
		case 1:
			DialogUtils.showMessageDialog(context, null,
					context.getString(R.string.dialog_register_fail_empty_title));				
			break;
		case 3:
			DialogUtils.showNamedButtonDialog(context, context.getString(R.string.dialog_warning),
					context.getString(R.string.common_ID_repeat),
					context.getString(R.string.app_continue), null);				
			break;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			localeCode = getLocaleCode();
			// The SSL-bypass flag must be set before registerAccount passes apiConfig on to
			// RegistrationApi.
			apiConfig.isPrivate = ConfigResources.isBypassSsl(context);
			resultCode = registerAccount();
		} catch (Exception ex) {
			ex.printStackTrace();
			// After an exception, registration is tried again, up to three attempts in all; the
			// third call has no handler around it.
			try {
				resultCode = registerAccount();
			} catch (Exception exx) {
				exx.printStackTrace();
				resultCode = registerAccount();
			}
		}
		return null;
	}
}
