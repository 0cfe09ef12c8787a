/*
 * Registers a new account and resends the registration email through the storage API, reporting
 * each outcome as a RegisterResult instead of throwing. register normalises and validates its
 * inputs and copies the user id and password into the caller's ApiConfig. It then lets doRegister
 * map helper exceptions to result values. resendRegistrationEmail builds its own ApiConfig.
 */
package com.zallenor.asuswebstorage.filebrowser;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Logger;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.RegisterException;
import net.obmevia.aws.api.exception.SaxException;
import net.obmevia.aws.api.exception.UrlException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.NewregisterHelper;
import net.obmevia.aws.api.helper.ResendRegistrationEmailHelper;

public class RegistrationApi {
	public enum RegisterResult {
		OK, NG, Dup, Err, ACTed, MNUL, MR;
	}

	private final static String TAG = "n";

	public static RegisterResult register(Context context, String userid,
			String password, String term, String ip, ApiConfig config,
			boolean sendDailyReport, boolean sendEpaperEveryMonth,
			boolean sendPartnerMail, String storageUsageGB,
			String maxUploadQuotaGB, boolean autoLogin, boolean deductWeb) {
		// NG is returned without any request when the user id, password or term is empty after
		// trimming. A null user id or password counts as empty, while a null term falls back to
		// en_US.
		RegisterResult result = RegisterResult.NG;
		if (password == null) {
			password = "";
		}
		if (term == null) {
			term = "en_US";
		}
		if (userid == null)
			userid = "";
		userid = userid.trim();
		password = password.trim();
		term = term.trim();
		if (userid.length() > 0
				&& password.length() > 0
				&& term.length() > 0) {
			// These writes change the caller's config, and doRegister reads the user id and
			// password back from it for the helper.
			config.userid = userid;
			config.hashedPwd = password;
			result = doRegister(config, term, ip, sendDailyReport,
					sendEpaperEveryMonth, sendPartnerMail, storageUsageGB,
					maxUploadQuotaGB, autoLogin, deductWeb);
			// doRegister only yields OK, Dup, Err or NG, so the MNUL and MR branches are not
			// reached from this path.
			switch (result) {
			case OK:
				Logger.debug(true, TAG, "Register Success", null);
				break;
			case NG:
				Logger.warn(true, TAG, "Register NG", null);
				break;
			case Dup:
				Logger.warn(true, TAG, "Register Duplicate", null);
				break;
			case Err:
				Logger.warn(true, TAG, "Register ERR", null);
				break;
			case MNUL:
				Logger.warn(true, TAG, "Mac Has Not UpdateLogin!!", null);
				break;
			case MR:
				Logger.warn(true, TAG, "Mac Has Reg!!", null);
				break;
			}
		}
		return result;
	}

	private static RegisterResult doRegister(ApiConfig config, String term,
			String ip, boolean sendDailyReport, boolean sendEpaperEveryMonth,
			boolean sendPartnerMail, String storageUsageGB,
			String maxUploadQuotaGB, boolean autoLogin, boolean deductWeb) {
		RegisterResult result = RegisterResult.OK;
		BaseHelper helper = new NewregisterHelper(config.userid,
				config.hashedPwd, term, ip, sendDailyReport,
				sendEpaperEveryMonth, sendPartnerMail, storageUsageGB,
				maxUploadQuotaGB, autoLogin, deductWeb);
		// OK stays when process returns normally. A RegisterException maps to Dup, which register
		// logs as a duplicate. HTTP and XML parse failures map to Err, and AAA, URL or other API
		// failures map to NG.
		try {
			helper.process(config);
		} catch (RegisterException e) {
			result = RegisterResult.Dup;
		} catch (HttpException e) {
			result = RegisterResult.Err;
		} catch (SaxException e) {
			result = RegisterResult.Err;
		} catch (AAAException e) {
			result = RegisterResult.NG;
		} catch (UrlException e) {
			result = RegisterResult.NG;
		} catch (APIException e) {
			result = RegisterResult.NG;
		}
		return result;
	}

	public static RegisterResult resendRegistrationEmail(Context context,
        String userId, String lang) {
        RegisterResult result = RegisterResult.NG;
        if (userId == null) userId = "";
        if (lang == null) lang = "";
        userId = userId.trim();
        // Only the user id is trimmed, so a language of spaces passes this check and is sent as
        // given. Empty input gives NG with no request, and any exception from process, checked or
        // not, becomes Err.
        if (userId.length() > 0 && lang.length() > 0) {
            ResendRegistrationEmailHelper helper =
                new ResendRegistrationEmailHelper(userId, lang);
            ApiConfig config = new ApiConfig();
            // A fresh config is used rather than a caller's one, with isPrivate taken from the SSL
            // bypass setting.
            config.isPrivate = ConfigResources.isBypassSsl(context);
            config.userid = userId;
            try {
                helper.process(config);
                result = RegisterResult.OK;
            }
            catch (Exception e) {
                result = RegisterResult.Err;
            }
        }
		return result;
	}
}
