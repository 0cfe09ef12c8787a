/*
 * Shows the signed-in account's ID, nickname, avatar, used space and expiry date, and sends taps
 * to web pages for password change, profile editing and account deletion, or to ConsoleActivity.
 * onCreate inflates the layout and calls initContentView, which reads the shared ApiConfig stored
 * under key "0" and binds the views, or opens login if the session check fails. Each onResume
 * starts a background fetch that writes capacity and used quota back into that same ApiConfig and
 * saves it. The used-space label is redrawn at once from whatever values the object holds at that
 * moment.
 */
package com.zallenor.asuswebstorage.view.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.asus.userprivatestorage.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.api.GetInfoApi;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.utility.FileSizeUtils;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.others.ConsoleActivity;
import util.bytes.Base64Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.GetAccountInfoResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetAccountInfoHelper;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.AppNavigator;

public class SettingAccountActivity extends BaseToolbarActivity implements
		View.OnClickListener {
	private AppCompatImageView pwdChangeButton;
	private View pwdChangeRow;
	private TextView accountIdText, nicknameText, usedSpaceText;
	private AppCompatImageView accountPhoto;
	private View infoChangeView;
	private TextView expiredText;
	private AppCompatButton deleteAccountButton;
	private View spaceView;
	private TextView expiredTitle;
	private View expiredDivider;
	private View spaceDivider;
	private ApiConfig apiConfig;
	/**
	 * Passed as the toolbar's navigation listener, so the navigation button closes this screen.
	 */
	private NavigationListener finishAction = this::finish;

	private void initContentView() {
		setNavigationListener(finishAction);
		apiConfig = ASUSWebstorage.getApiConfig("0");
		// The session counts as valid when a user ID is present, or otherwise when
		// isSessionInvalid reports false for the config; only then are the views bound.
		boolean isSessionValid = (apiConfig != null && !LinkUtils.isNullOrEmpty(apiConfig.userid))
				|| !ASUSWebstorage.isSessionInvalid(apiConfig);  //apiConfig是否有效

		if(isSessionValid){
			accountIdText = findViewById(R.id.account_id);
			findViewById(R.id.account_id_title).setVisibility(View.VISIBLE);
			findViewById(R.id.view2).setVisibility(View.VISIBLE);
			accountIdText.setVisibility(View.VISIBLE);
			accountIdText.setText(apiConfig.userid);

			nicknameText = findViewById(R.id.account_nickname);
			nicknameText.setText((apiConfig.nickname != null && !apiConfig.nickname.isEmpty()) ? apiConfig.nickname : apiConfig.userid);

			usedSpaceText = findViewById(R.id.account_used_space);
			// Placeholder text shown until updateUsedSpace replaces it with real figures.
			usedSpaceText.setText(getString(R.string.used_space) + ": 0.0 MB (0%)");

			/* Update password button */
			pwdChangeButton = findViewById(R.id.account_pwd_change_btn);
			pwdChangeButton.setOnClickListener(this);

			accountPhoto = findViewById(R.id.iv_account_photo);
			infoChangeView = findViewById(R.id.infoChange);
			expiredText = findViewById(R.id.tvExpired);
			expiredText.setText(apiConfig.expireDate);
			deleteAccountButton = findViewById(R.id.btnDeleteAccount);

			this.spaceView = findViewById(R.id.viewSpace);
			spaceDivider = findViewById(R.id.view7);

			expiredTitle = findViewById(R.id.tvTitleExpired);
			expiredDivider = findViewById(R.id.view6);
			infoChangeView.setOnClickListener(this);
			deleteAccountButton.setOnClickListener(this);
			spaceView.setOnClickListener( this );

			/* 自訂大頭照 */
			loadAvatar(accountPhoto);
			// Password-row visibility depends on server version and account type. The
			// profile-change, delete and space-divider views are hidden regardless.
			updatePwdChangeVisibility();
			infoChangeView.setVisibility(View.GONE);
			deleteAccountButton.setVisibility(View.GONE);
			spaceDivider.setVisibility(View.GONE);

			// Without an expiry date the whole expiry block (title, value and divider) is hidden
			// rather than left blank.
			if (LinkUtils.isNullOrEmpty(apiConfig.expireDate)) {
				expiredTitle.setVisibility(View.GONE);
				expiredText.setVisibility(View.GONE);
				expiredDivider.setVisibility(View.GONE);
			}
		}else{  //apiConfig無效
			// With no usable session this hands off to login, and the view fields stay unassigned.
			AppNavigator.openLogin(this);
		}

	}   //initContentView

	/**
	 * Hides the password-change row first, then shows it only when the saved server version is
	 * newer than 1.9.5 and the account type is "DB". A missing version keeps it hidden.
	 */
	private void updatePwdChangeVisibility() {
		pwdChangeRow = findViewById(R.id.account_pwd_change);
		if (pwdChangeRow.getVisibility() == View.VISIBLE) {
			pwdChangeRow.setVisibility(View.GONE);
		}
		pwdChangeRow.setOnClickListener(this);
		
		String serviceGateway = AppPreferences.getServerVersion(this);
		if (serviceGateway != null) {
			if (ASUSWebstorage.isVersionGreater(serviceGateway, "1.9.5")) {
				if (apiConfig != null && "DB".equals(apiConfig.accountType))
					pwdChangeRow.setVisibility(View.VISIBLE);
			}
		}
	}

	private void refreshAccountInfo() {
		// The fetch runs on a worker thread because it makes network calls. updateUsedSpace does
		// not wait for it, so the label reflects values saved by an earlier fetch.
		new Thread(() -> fetchAccountInfo()).start();
		updateUsedSpace( apiConfig );
	}

	private void fetchAccountInfo() {
		BaseHelper gaHelper = new GetAccountInfoHelper();
		try {
			GetAccountInfoResponse result = (GetAccountInfoResponse) gaHelper.process(apiConfig);
			// Capacity is overwritten only when the server returns a real value; a null or the
			// literal text "null" or "Null" keeps the previous capacity.
			if (result.getPackageinfo().getCapacity()!=null && !result.getPackageinfo().getCapacity().equals("null") && !result.getPackageinfo().getCapacity().equals("Null")){
				apiConfig.capacity = result.getPackageinfo().getCapacity();
			}

			apiConfig.usedquota = Long.toString(result.getUsedcapacity());
			// Saved under the same key "0" that initContentView reads from, so a later load sees
			// the updated figures. A failure anywhere in the fetch is only printed, and the status
			// check below still runs.
			AccountConfigStore.saveAccountConfig(this, apiConfig,"0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		//帳號資訊狀態為2時重設應用程式狀態
		GetInfoApi api = new GetInfoApi();
		// A status of 2 from the info call resets the application state; this call sits outside
		// the try block.
		if (api.getInfo(apiConfig).getStatus()==2) {
			ASUSWebstorage.resetAppState(this);
		}
	}

	private void updateUsedSpace( ApiConfig apiConfig) {
		if (apiConfig != null) {
			float used = 0;
			float capacity = 0;
			// Empty strings leave the value at zero. Quota and capacity are stored in megabytes
			// and converted to bytes here: a usedquota of "2" gives 2 × 1024 × 1024 = 2097152
			// bytes.
			if(!apiConfig.usedquota.equals("")) {
				if (apiConfig.usedquota.length() > 0) {
					float usedFloat = (FileSizeUtils.parseFloatSafe(apiConfig.usedquota));
					used = usedFloat * 1024F * 1024F;
				}
			}
			if (!apiConfig.capacity.equals("")) {
				if(apiConfig.capacity.length() > 0) {
					float capFloat = (FileSizeUtils.parseFloatSafe(apiConfig.capacity));
					capacity = capFloat * 1024F * 1024F;
				}
			}
			float percentage = FileSizeUtils.percentage(used, capacity);

			String usedText = FileSizeUtils.formatFileSize(used);

			// Only the used amount is shown, with the formatted size appended directly after the
			// label text.
			String spaceString = getString(R.string.used_space)
					+ usedText;
			usedSpaceText.setText(spaceString);
		}
	}

	@Override
	public void onClick(View v) {
		Intent redirectIntent = null;
		if (v.getId() == pwdChangeButton.getId() || v.getId() == pwdChangeRow.getId()) {
			// The web host is the service gateway with "/sg" removed, so "host/sg" becomes "host".
			String redirectDomain = apiConfig.ServiceGateway.replace("/sg", "");
			String clientInfo = "&clientInfo=", clientData = "";
			String deviceName = Build.DEVICE;
			try {
				// The device name is Base64-encoded and then URL-encoded so it can sit inside
				// clientData. If encoding throws, the raw device name is kept.
				deviceName = Base64Util
						.encode(deviceName, "UTF-8");
				deviceName = URLEncoder
						.encode(deviceName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			clientData = "sid=" + ASUSWebstorage.getProductSid()
					+ "&osVersion=" + Build.VERSION.RELEASE
					+ "&clientVersion="
					+ ApiCookies.v_ClientVersion + "(1027)"
					+ "&deviceName=" + deviceName + "&deviceMaker="
					+ Build.MANUFACTURER + "&deviceModel="
					+ Build.MODEL;
			// The whole clientData string is Base64-encoded into the clientInfo parameter. On
			// failure clientInfo stays as the bare "&clientInfo=" prefix.
			try {
				clientInfo = "&clientInfo=" + Base64Util.encode(clientData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The URL carries the user ID, the app scheme and password-host resource strings, and
			// the encoded clientInfo.
			Uri uri = Uri.parse("https://" + redirectDomain + "/navigate/pwd/change/?uid="+apiConfig.userid+
					"&pr=" + getString(R.string.app_scheme) +
					"&ur=" +  getString(R.string.pwd_host) + clientInfo);
			redirectIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		}else if (v.getId() == infoChangeView.getId()) {
			Uri uri = Uri.parse("https://service.asuswebstorage.com/");
			redirectIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		}else if (v.getId() == deleteAccountButton.getId()) {
			String supportUrl;
			// Any default language whose code contains "zh" gets the Chinese article; every other
			// language gets the English one.
			if(!Locale.getDefault().getLanguage().contains("zh")){
				supportUrl = "https://asuscloudsupport.asuswebstorage.com/hc/en-us/articles/9201649689497-How-to-delete-an-account-";
			}else{
				supportUrl = "https://asuscloudsupport.asuswebstorage.com/hc/zh-tw/articles/9201649689497-%E5%A6%82%E4%BD%95%E5%88%AA%E9%99%A4%E5%B8%B3%E6%88%B6-";
			}
			Uri uri = Uri.parse(supportUrl);
			redirectIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		}else if (v.getId() == spaceView.getId() ){
			// Opens ConsoleActivity directly and leaves redirectIntent null, so the browser block
			// below is skipped.
			Intent intent = new Intent(  SettingAccountActivity.this, ConsoleActivity.class ) ;
			 startActivity( intent )  ;
		}
		if (redirectIntent != null) {
			try{
				startActivity(redirectIntent);
			}catch(ActivityNotFoundException e){
				DialogUtils.showMessageDialog(this,getString(R.string.dialog_error), getString(R.string.cannot_open_file_format_message));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initContentView, which looks up its views by ID.
		setContentView(R.layout.activity_setting_account);
		getSupportActionBar().setTitle(R.string.account_info);
		initContentView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate updates the figures each time the user returns
		// to the screen.
		refreshAccountInfo();
	}

	protected void loadAvatar( ImageView view){
		String instanceID = apiConfig.accountid ;
		String avatarURL = null ;
		try {
			// The avatar path combines the web relay host, the token, and a Base64 segment
			// encoding the account ID with fixed st and pv flags. If encoding throws, avatarURL
			// stays null.
			avatarURL = "https://" +  apiConfig.getWebRelay() + "/webrelay/getuseravatar/" +   apiConfig.getToken()  +"/" +  Base64Util.encode( "ac=" +  instanceID + "," + "st=0" + "," + "pv=1",  "UTF-8" ) + ".jpg?dis=" + ASUSWebstorage.getProductSid()  + "&ecd=1&fue=0";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A null URL makes Glide show the fallback icon. Disk and memory caches are both skipped,
		// so every load fetches the current avatar, and the image is cropped to a circle.
		Glide.with(this)
				.load( avatarURL )
				.error( R.drawable.icon_user)
				.fallback( R.drawable.icon_user)
				.placeholder(R.drawable.icon_user )
				.diskCacheStrategy( DiskCacheStrategy.NONE)
				.skipMemoryCache( true )
				.apply( RequestOptions.bitmapTransform( new CircleCrop()))
				.into(view);
	}

}
