/*
 * Registers a new account with the service portal. The constructor captures the account and option
 * fields. doApi adds a Provision describing the device, built from client constants, the Android
 * Build brand, model and product, the given uuid and a stored MAC address. It then sends the
 * registration together with the AES and SSL flags.
 */
package net.obmevia.aws.api.helper;

import android.os.Build;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.NewregisterRequest;
import net.obmevia.aws.api.entity.Provision;

import org.xml.sax.SAXException;

public class NewregisterHelper extends BaseHelper {
	private String uid;
	private String hashpwd;
	private String language;
	private String uuid;
	/**
	 * The field initializers never take effect, because the only constructor overwrites every
	 * field.
	 */
	private boolean ignorehardwaredata = true;
	private boolean isAES = false;
	private boolean isSSL = true;
	private String country;
	private String birthday;
	private boolean isnewssubscribed = false;
	private boolean edmforasus = true;
	
	public NewregisterHelper(String uid, String hashpwd, String language, String uuid, boolean ignorehardwaredata, boolean isAES, boolean isSSL, String country, String birthday, boolean isnewssubscribed, boolean edmforasus) {
		super();
		this.uid = uid;
		this.hashpwd = hashpwd;
		this.language = language;
		this.uuid = uuid;
		this.ignorehardwaredata = ignorehardwaredata;
		this.isAES = isAES;
		this.isSSL = isSSL;
		this.country = country;
		this.birthday = birthday;
		this.isnewssubscribed = isnewssubscribed;
		this.edmforasus = edmforasus;
	}

	@Override
	protected ApiResponse doApi(ApiConfig apiConfig) throws IOException, SAXException {
		Provision provision = new Provision(ApiCookies.c_ClientType, ApiCookies.v_ClientVersion, Build.BRAND, 
				Build.MODEL, Build.PRODUCT, uuid, ApiCookies.macaddr);
		// isSSL is not part of the request; it is passed only to newRegister next to isAES, which
		// appears in both places.
		NewregisterRequest request = new NewregisterRequest(uid, hashpwd, language, provision, ignorehardwaredata, isAES, country, birthday, isnewssubscribed, edmforasus);
		// The portal host is fixed, and only isPrivate and userid come from the config.
		ServicePortalApi api = new ServicePortalApi("portal.drivehub.example", "https://proxy.drivehub.example/api/", apiConfig.isPrivate, apiConfig.userid);
		return api.newRegister(request, isAES, isSSL);
	}
}
