/*
 * Builds a WebView as the whole content view and starts DocumentLinkTask with the file id and mode
 * from the intent. The task runs GetDocumentLinkHelper in doInBackground against the account
 * config under key "0". Its onPostExecute then either loads the returned URL or shows an error
 * dialog that closes the screen. Back steps through web history before leaving, and onDestroy
 * releases the WebView.
 */
package com.zallenor.asuswebstorage.view.common;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.view.base.BaseActivity;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import net.obmevia.aws.api.entity.GetDocumentLinkResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.GetDocumentLinkHelper;

/**
 * Web office for one file: asks the WOPI service for the document link of the file "id" in mode
 * "type" (edit or view) and opens it in a WebView.
 */
public class OxOfficeActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (ConfigResources.isBypassSsl(OxOfficeActivity.this)) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        });
        setContentView(webView);

        // A missing type falls back to GetDocumentLinkHelper.TYPE_VIEW.
        String type = getIntent().getStringExtra("type");
        new DocumentLinkTask(getIntent().getStringExtra("id"),
                type != null ? type : GetDocumentLinkHelper.TYPE_VIEW).executeOn(null, null);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history first; the screen closes only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // destroy frees the WebView's resources; the view must not be used after it.
        webView.destroy();
        super.onDestroy();
    }

    private class DocumentLinkTask extends ApiTask {
        private final String fileId;
        private final String type;

        DocumentLinkTask(String fileId, String type) {
            // context is a field of ApiTask and is set here, before executeOn runs the task.
            this.context = OxOfficeActivity.this;
            this.fileId = fileId;
            this.type = type;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The config is read when the task runs, so it is the one current at that time.
            apiConfig = ASUSWebstorage.getApiConfig("0");
            try {
                apiResponse = new GetDocumentLinkHelper(fileId, type).process(apiConfig);
            } catch (APIException e) {
                e.printStackTrace();
                message = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A screen closed while the request ran gets neither a page load nor a dialog.
            if (isFinishing()) {
                return;
            }
            // A null response, a response of another type or an empty URL all lead to the error
            // dialog.
            String url = apiResponse instanceof GetDocumentLinkResponse ? ((GetDocumentLinkResponse) apiResponse).url : null;
            if (url != null && !url.isEmpty()) {
                webView.loadUrl(url);
            } else {
                DialogUtils.showMessageDialogWithListener(OxOfficeActivity.this, getString(R.string.cannot_open_file_format_title),
                        getString(R.string.cloud_status_999), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog's button closes the activity, as there is nothing to
                                // show.
                                finish();
                            }
                        });
            }
        }
    }
}
