/*
 * Runs single sign-on inside a WebView: the user enters or is handed a service URL, the page first
 * asks the server whether SAML login is enabled, then loads the SAML login page, and finally reads
 * the result page to finish login. Control moves through page-finished callbacks: each finished
 * URL runs a script that calls back into the JavaScript bridge, which sets the fields ssoEnabled
 * or callbackUrl before the next step reads them. SSOdoLoginFunction must run first, because it
 * sets the service gateway, saves the URL and registers the bridge that every later script relies
 * on. Backing out clears the WebView and opens LoginActivity.
 */
package com.zallenor.asuswebstorage.view.common.login;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.asus.userprivatestorage.R;
import com.brireria.ascapi.common.config.AscApiConfig;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppSession;
import com.zallenor.asuswebstorage.filebrowser.SsoLoginHandler;
import com.zallenor.asuswebstorage.model.UserIdToken;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.DeviceIdentifier;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import util.bytes.Base64Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.sax.RequestToken;

import org.xml.sax.SAXException;

public class SSOActivity extends AppCompatActivity {
   public static final String TAG = SSOActivity.class.getSimpleName();
   private EditText serviceUrlEdit;
   private CheckBox memoryCheckBox;
   private ConstraintLayout loginInputArea;
   private WebView webView;
   /**
    * Set only through the checkbox listener, including when setupViews restores a saved URL and
    * checks the box; decides whether SSOdoLoginFunction keeps the URL for next time.
    */
   private boolean rememberServiceUrl = false;
   /**
    * Written from the page script through SsoJsInterface.getSSOEnable and read by loadSsoPage;
    * stays false until the enabled page reports true.
    */
   private boolean ssoEnabled = false;
   private String serviceUrl = "";
   /**
    * Filled from the first div of the "/saml/acs" page by getTokenByName and parsed as XML by
    * handleSamlResponse.
    */
   private String callbackUrl = "";
   private ProgressDialog progressDialog;
   private AppPreferences prefs;
   private final CompoundButton.OnCheckedChangeListener rememberCheckListener =
           (buttonView, isChecked) -> onRememberChanged(buttonView, isChecked);

   private void navigateBack() {
      // Skipped while finishing so a second back press cannot start LoginActivity twice.
      if (!this.isFinishing()) {
         // With no SSO button URL configured and the WebView showing, back only returns to the URL
         // input area; otherwise the page is wiped and the user goes back to LoginActivity.
         if (ConfigResources.getSsoLoginButtonUrl(this) == null
                 && this.webView != null
                 && this.webView.getVisibility() == View.VISIBLE) {
            this.loginInputArea.setVisibility(View.VISIBLE);
            this.webView.setVisibility(View.GONE);
         } else {
            this.clearWebView();
            this.goToLogin();
         }
      }
   }

   private void clearWebView() {
      // Loading an empty document first replaces the current page so nothing of the SSO session
      // stays on screen before the cache and history are cleared.
      this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
      this.webView.clearCache(true);
      this.webView.clearHistory();
      this.webView.clearFormData();
   }

   private void loadSsoPage() {
      if (this.ssoEnabled) {
         // Type 1 gives the SAML login URL; this runs after the enabled check page has been read,
         // so ssoEnabled reflects the server answer.
         this.webView.loadUrl(this.buildUrl(this.serviceUrl, 1));
      } else {
         DialogUtils.showMessageDialogWithListener(this, null, getString(R.string.SSO_unavailable),
                 (dialog, which) -> onUnavailableDialogOk(dialog, which));
      }
   }

   private void handleSamlResponse() {
      String userId = "";
      // Empty or null callbackUrl means the result page gave nothing, so nothing happens.
      if (this.callbackUrl != null && this.callbackUrl.length() > 0) {
         int status = 0;
         String midwayToken = "";

         try {
            RequestToken token = new UserIdToken();
            // The callback text is treated as an XML document and fed to the UserIdToken SAX
            // handler; on a parse error status stays 0, so the flow falls through to the normal
            // login handler with the raw text.
            Xml.parse(Uri.parse(this.callbackUrl).toString(), token);
            RequestTokenResponse response = (RequestTokenResponse) token.getResponse();
            status = response.getStatus();
            midwayToken = response.getMidwayToken();
            userId = response.getUserId();
         } catch (SAXException exception) {
            exception.printStackTrace();
         }

         // Status 524 sends the user to mail verification with the midway token and user id
         // instead of finishing login here.
         if (status == 524) {
            Intent intent = new Intent(this, MailVerifyActivity.class);
            intent.putExtra("midwayToken", midwayToken);
            intent.putExtra("userId", userId);
            this.startActivity(intent);
         } else {
            this.clearWebView();
            // The same callback text is handed to SsoLoginHandler as a Uri to complete login.
            new SsoLoginHandler(this).onUriReceived(Uri.parse(this.callbackUrl));
         }
      }
   }

   private void setupWebChromeClient() {
      this.webView.setWebChromeClient(new WebChromeClient());
   }

   private void setupWebViewClient() {
      this.webView.setWebViewClient(new WebViewClient() {
         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
               // Opens a loading dialog per page load unless one is already showing, so redirects
               // within a login do not stack dialogs.
               if (SSOActivity.this.progressDialog == null) {
                  SSOActivity.this.progressDialog = ProgressDialog.show(SSOActivity.this,
                          SSOActivity.this.getString(R.string.app_name),
                          SSOActivity.this.getString(R.string.dialog_loading), true, true, null);
               } else if (!SSOActivity.this.progressDialog.isShowing()) {
                  SSOActivity.this.progressDialog = ProgressDialog.show(SSOActivity.this,
                          SSOActivity.this.getString(R.string.app_name),
                          SSOActivity.this.getString(R.string.dialog_loading), true, true, null);
               }
            } catch (WindowManager.BadTokenException exception) {
               Logger.error(false, SSOActivity.TAG, "Progress Dialog show after SAML Login Success", exception);
            }

            super.onPageStarted(view, url, favicon);
         }

         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link and redirect stays in this WebView, so the result pages still reach
            // onPageFinished below.
            view.loadUrl(url);
            return true;
         }

         @Override
         public void onPageFinished(WebView view, String url) {
            // Order matters: the result and enabled pages are checked before the generic "login"
            // match, since the login page URL also contains "login", and that match is what makes
            // the WebView visible for the user.
            if (url.contains("/saml/acs")) {
               // The result page is hidden while its first div is handed to getTokenByName; the
               // callback then runs handleSamlResponse with callbackUrl set.
               SSOActivity.this.webView.setVisibility(View.GONE);
               SSOActivity.this.webView.evaluateJavascript(
                       "javascript:window.sso_login.getTokenByName(document.getElementsByTagName('div')[0].innerHTML);",
                       result -> onSamlAcsFinished(result));
            } else if (url.contains("/saml/enabled")) {
               // The enabled page body goes to getSSOEnable, and the callback then calls
               // loadSsoPage, which reads the flag that call set.
               SSOActivity.this.webView.evaluateJavascript(
                       "javascript:window.sso_login.getSSOEnable(document.getElementsByTagName('body')[0].innerHTML);",
                       result -> onSsoEnabledChecked(result));
            } else if (url.contains("login")) {
               SSOActivity.this.webView.setVisibility(View.VISIBLE);
            }

            super.onPageFinished(view, url);
            if (SSOActivity.this.progressDialog != null) {
               SSOActivity.this.progressDialog.dismiss();
            }

         }

         @Override
         public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A configuration switch decides whether the load carries on; otherwise the page is
            // hidden, the load cancelled and the user is told and sent back to LoginActivity.
            if (ConfigResources.isBypassSsl(SSOActivity.this)) {
               handler.proceed();
            } else {
               view.setVisibility(View.GONE);
               handler.cancel();
               if (SSOActivity.this.progressDialog != null && SSOActivity.this.progressDialog.isShowing()) {
                  SSOActivity.this.progressDialog.dismiss();
               }

               DialogUtils.showMessageDialogWithListener(SSOActivity.this, null,
                       SSOActivity.this.getString(R.string.SSO_Service_reponed_yet),
                       (dialog, which) -> {
                          clearWebView();
                          goToLogin();
                       });
            }
         }

         private void onSamlAcsFinished(String result) {
            handleSamlResponse();
         }

         private void onSsoEnabledChecked(String result) {
            loadSsoPage();
         }
      });
   }

   private void configureWebSettings() {
      WebSettings settings = this.webView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setJavaScriptCanOpenWindowsAutomatically(true);
      settings.setPluginState(WebSettings.PluginState.ON);
      settings.setUseWideViewPort(true);
      settings.setAllowContentAccess(true);
      settings.setLoadWithOverviewMode(true);
      // Cache mode -1 together with disabled app cache; clearWebView also drops the cache at the
      // end of a session.
      settings.setCacheMode(-1);
      settings.setAllowFileAccess(true);
      settings.setLoadsImagesAutomatically(true);
      settings.setDefaultTextEncodingName("utf-8");
      settings.setDomStorageEnabled(true);
      settings.setDatabaseEnabled(true);
      settings.setAppCacheEnabled(false);
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
   }

   private void clearCookies() {
      // Run both when the activity starts and when it ends, so each SSO attempt begins without
      // cookies from an earlier server.
      CookieManager.getInstance().removeAllCookies(null);
      CookieManager.getInstance().flush();
   }

   // type 0 builds the SSO availability check URL, type 1 the SAML login URL with its relay state
   private String buildUrl(String serviceUrl, int type) {
      StringBuilder sb = new StringBuilder();

      if (!serviceUrl.contains("http")) {
         sb.append("https://");
      }
      sb.append(serviceUrl);

      // A URL that already holds "/sg/saml/" is returned unchanged for either type.
      if (!sb.toString().contains("/sg/saml/")) {
         if (type == 0) {
            sb.append("/sg/saml/enabled");
         } else if (type == 1) {
            String deviceName = android.os.Build.DEVICE;
            String deviceModel = android.os.Build.MODEL;
            String deviceOsVersion = android.os.Build.VERSION.RELEASE;
            String deviceMaker = android.os.Build.MANUFACTURER;

            try {
               // Device name is Base64 encoded and then URL encoded, model only URL encoded; OS
               // version and maker go into the query unencoded.
               deviceName = Base64Util.encodeString(deviceName, "UTF-8");
               deviceName = URLEncoder.encode(deviceName, "UTF-8");
               deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
            } catch (UnsupportedEncodingException exception) {
               exception.printStackTrace();
            }

            String queryString = "sid=" + ASUSWebstorage.getProductSid() + "&" + "x-asc-sid=" + ASUSWebstorage.getProductSid() + "&" + "x-asc-device-name=" + deviceName + "&" + "x-asc-os-version=" + deviceOsVersion + "&" + "x-asc-device-maker=" + deviceMaker + "&" + "x-asc-device-model=" + deviceModel + "&" + "x-asc-sid-version=" + ApiCookies.v_ClientVersion;
            String relayState = sb + "/sg/saml/login?" + queryString;

            // The device id is resolved only once it is still empty and both storage permissions
            // are granted; otherwise the current value, possibly empty, is appended.
            if (ApiCookies.deviceId.equals("")
                    && this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
               ApiCookies.deviceId = (new DeviceIdentifier(this)).resolveDeviceId();
            }

            relayState = relayState + "&deviceId=" + ApiCookies.deviceId;

            try {
               sb.append("/sg/saml/login?RelayState=")
                       .append(URLEncoder.encode(relayState, "UTF-8"));
            } catch (UnsupportedEncodingException exception) {
               exception.printStackTrace();
            }
         }
      }

      return sb.toString();
   }

   private void goToLogin() {
      Intent intent = new Intent(this, LoginActivity.class);
      this.startActivity(intent);
      // Finishing removes this screen, so back from LoginActivity does not return here.
      this.finish();
   }

   private void setupViews() {
      Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
      this.setSupportActionBar(toolbar);
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      this.getSupportActionBar().setDisplayShowHomeEnabled(true);
      this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_backarrow);
      toolbar.setNavigationOnClickListener(view -> this.onNavigationClick(view));
      this.getSupportActionBar().setTitle(R.string.SSO_Title);
      // A URL passed in the intent makes onCreate start the login at once without user input.
      this.serviceUrl = this.getIntent().getStringExtra("URL");
      this.prefs = new AppPreferences(this, "login_input");
      // Sets db_is_remove in the "aws" preferences each time this screen opens.
      new AppPreferences(this, "aws").saveBoolean("db_is_remove", true);
      this.loginInputArea = (ConstraintLayout) this.findViewById(R.id.sso_login_input_area);
      this.webView = (WebView) this.findViewById(R.id.sso_login_webview);
      this.serviceUrlEdit = (EditText) this.findViewById(R.id.sso_service_url_edit);
      if (ConfigResources.isSecurityMode(this)) {
         // In security mode the URL input is capped at 1024 characters.
         this.serviceUrlEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1024)});
      }

      this.memoryCheckBox = (CheckBox) this.findViewById(R.id.sso_service_url_memory);
      // The listener is attached before the saved URL is restored, so setChecked below also sets
      // rememberServiceUrl to true.
      this.memoryCheckBox.setOnCheckedChangeListener(rememberCheckListener);
      String saveServiceUrl = AppPreferences.getUserviceUrlSso(this);
      if (saveServiceUrl != null) {
         this.serviceUrlEdit.setText(saveServiceUrl);
         this.memoryCheckBox.setChecked(true);
      }

   }

   private void setupWebView() {
      this.configureWebSettings();
      this.setupWebChromeClient();
      this.setupWebViewClient();
   }

   private void onNavigationClick(View view) {
      navigateBack();
   }

   private void onRememberChanged(CompoundButton buttonView, boolean isChecked) {
      this.rememberServiceUrl = isChecked;
   }

   private void onUnavailableDialogOk(DialogInterface dialog, int which) {
      this.clearWebView();
      this.goToLogin();
   }

   /**
    * Called with a view from the login button and with null from onCreate; a button tap always
    * rereads the input field, while null keeps the intent URL unless it is empty.
    */
   public void SSOdoLoginFunction(View view) {
      this.hideKeyBoard();
      this.loginInputArea.setVisibility(View.GONE);
      this.webView.setVisibility(View.VISIBLE);
      if (view != null || this.serviceUrl == null || this.serviceUrl.isEmpty()) {
         this.serviceUrl = this.serviceUrlEdit.getText().toString().trim();
      }

      String trimmedUrl = this.serviceUrl.trim();
      if (trimmedUrl.endsWith("/")) {
         this.serviceUrl = trimmedUrl.substring(0, trimmedUrl.length() - 1);
      }

      // Whitespace is removed only in the gateway value, e.g. "host" gives "host/sg"; the saved
      // and loaded URL keeps the trimmed form.
      String serviceGated = this.serviceUrl.replaceAll("\\s+", "") + "/sg";
      AscApiConfig.setSgHostList(serviceGated);
      AppSession.getInstance().apiConfig.ServiceGateway = serviceGated;
      this.prefs.saveString("sso_sg_url", this.serviceUrl);
      if (this.rememberServiceUrl) {
         this.prefs.saveString("uservice_url_sso", this.serviceUrl);
      }

      // The name "sso_login" must match the window.sso_login object used by the scripts in
      // onPageFinished.
      this.webView.addJavascriptInterface(new SSOActivity.SsoJsInterface(), "sso_login");
      // Starts with the enabled check; the rest of the flow continues from onPageFinished.
      this.webView.loadUrl(this.buildUrl(this.serviceUrl, 0));
   }

   public void hideKeyBoard() {
      InputMethodManager imm = (InputMethodManager) this.getSystemService(Application.INPUT_METHOD_SERVICE);
      if (imm != null && this.getCurrentFocus() != null) {
         imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 2);
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_sso_login);
      this.clearCookies();
      this.setupViews();
      this.setupWebView();
      // Automatic start only when the intent carried a non-empty URL.
      if (this.serviceUrl != null && !this.serviceUrl.isEmpty()) {
         this.SSOdoLoginFunction(null);
      }

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (this.progressDialog != null) {
         this.progressDialog.dismiss();
      }

      this.clearCookies();
      this.clearWebView();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Key code 4 routes through navigateBack and returns false rather than passing to the
      // default handling.
      if (keyCode == 4) {
         this.navigateBack();
         return false;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   /**
    * Methods here are called from page scripts, not from the UI code, and only change the fields
    * that the WebView callbacks read afterwards.
    */
   private final class SsoJsInterface {
      @JavascriptInterface
      public void getSSOEnable(String html) {
         // "true" is checked first, so text with both words counts as enabled; text with neither
         // leaves the flag as it was.
         if (html.contains("true")) {
            SSOActivity.this.ssoEnabled = true;
         } else if (html.contains("false")) {
            SSOActivity.this.ssoEnabled = false;
         }

      }

      @JavascriptInterface
      public void getTokenByName(String html) {
         // Stores the raw inner HTML as is; handleSamlResponse does all the parsing.
         SSOActivity.this.callbackUrl = html;
      }
   }
}
