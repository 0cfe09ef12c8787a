/*
 * Resolves a preview URL for one FileEntry in the background. Image files are handled by a polling
 * convert step when the stored web relay version is greater than 1.6.1. That step calls the
 * convert API up to a configured number of times with a configured pause, and on status 0 builds a
 * direct-download URL for the converted version. All other files get a URL built locally by
 * buildPreviewUrl from their wildcard MIME type. onPostExecute passes the outcome to one of three
 * empty hooks: 1 for ready, 403 for forbidden, and anything else for failed. Cancelling the task
 * also cancels pendingTask.
 */
package com.zallenor.asuswebstorage.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.Logger;

import util.bytes.Base64Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.FileConvertFormatResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.HttpStatusException;
import net.obmevia.aws.api.helper.FileConvertFormatHelper;

public class PreviewUrlTask extends ApiTask {
	public static final String TAG = PreviewUrlTask.class.getSimpleName();

	private int size;
	/**
	 * A follow-up task that is cancelled together with this one in onCancelled.
	 */
	protected UrlTextLoadTask pendingTask;
	public FileEntry fileItem;
	/**
	 * Both are written in doInBackground and read in onPostExecute.
	 */
	private String url, mimeType;

	public PreviewUrlTask(Context context, ApiConfig apiConfig, FileEntry fileItem, int size) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.fileItem = fileItem;
		this.size = size;
		showProgress = false;
	}

	private String buildPreviewUrl(ApiConfig config, long fileId, String fileName, String mimeType) {
		// Stays null for MIME types with no branch below and for image names without a listed
		// extension.
		String shortLinkUrl = null;
		String encodeParam = null;
		String device = Build.DEVICE;
		try {
			// The device name is Base64-encoded and then URL-encoded. If either step throws, the
			// value reached so far is used.
			device = Base64Util.encodeWithCharset(device, "UTF-8");
			device = URLEncoder.encode(device, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		// Common query parameters appended to every URL this method builds.
		String params = "&x-asc-device-name=" + device + "&x-asc-sid-version=" + ApiCookies.v_ClientVersion + "&v=" + ApiCookies.v_ClientVersion;
		if ("image/*".equals(mimeType)) {
			if (fileName.toLowerCase().endsWith("jpg") || fileName.toLowerCase().endsWith("gif") || fileName.toLowerCase().endsWith("png") || fileName.toLowerCase().endsWith("jpeg")
					|| fileName.toLowerCase().endsWith("bmp")) {
				// 自動透過此Device的長寬資訊來決定要抓取的size長寬
				WindowManager w = ((Activity) context).getWindowManager();
				Point point = new Point();
				w.getDefaultDisplay().getSize(point);
				int x = point.x;
				int y = point.y;
				// The size is raised only when both screen sides are below 1280. For example,
				// 720x1200 becomes 1280x1280, while 720x1280 stays as is.
				if (x < 1280 && y < 1280) {
					x = 1280;
					y = 1280;
				}

				// The encoded parameter string is URL-decoded before it is placed in the URL path.
				encodeParam = Base64Util.encode("pfd=" + fileId + ",st=0,size=" + x + "x" + y + ",preview=1");
				try {
					encodeParam = URLDecoder.decode(encodeParam, "UTF-8");
					shortLinkUrl = "https://" + config.getWebRelay() + "/webrelay/getresizedphoto/" + config.getToken() + "/" + encodeParam + ".jpg?dis=" + ASUSWebstorage.getProductSid()
							+ "&ecd=1" + params;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Logger.info(false, TAG, "URL created: " + (shortLinkUrl != null), null);
			}
		} else if ("text/*".equals(mimeType)) {
			encodeParam = Base64Util.encode("fi=" + fileId + ",pv=1,k=0");
			try {
				encodeParam = URLDecoder.decode(encodeParam, "UTF-8");
				shortLinkUrl = "https://" + config.getWebRelay() + "/webrelay/getfulltextcompanion/" + config.getToken() + "/" + encodeParam + ".txt?dis=" + ASUSWebstorage.getProductSid()
						+ "&ecd=1" + params;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (mimeType.startsWith("audio/") || fileName.endsWith("caf")) {
			shortLinkUrl = "https://" + config.getWebRelay() + "/webrelay/directdownload/" + config.getToken() + "/?dis=" + ASUSWebstorage.getProductSid() + "&fi=" + fileId + "&pv=1" + params;
		} else if ("video/*".equals(mimeType)) {
			encodeParam = Base64Util.encode("fi=" + fileId + ",pv=1");
			try {
				encodeParam = URLDecoder.decode(encodeParam, "UTF-8");
				shortLinkUrl = "https://" + config.getWebRelay() + "/webrelay/getvideosnapshot/" + config.getToken() + "/" + encodeParam + ".jpg?dis=" + ASUSWebstorage.getProductSid() + "&ecd=1"
						+ params;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return shortLinkUrl;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		switch (resultCode) {
		case 1:
			onPreviewReady(url, mimeType);
			break;
		// 403 can only come from an HttpStatusException status set in doInBackground.
		case 403:
			onPreviewForbidden(resultCode);
			break;
		default:
			onPreviewFailed();
			break;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// A null fileItem leaves code 0, which goes to onPreviewFailed.
		resultCode = 0;
		if (fileItem != null) {
			mimeType = FileTypeHelper.getWildcardMimeType(fileItem.displayName);
			if (ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context), "1.6.1") && FileTypeHelper.getMediaType(fileItem.displayName) == FileTypeHelper.MediaType.IMAGE) {
				int version = -1;
				if (fileItem.version != null && !fileItem.version.equals("")) {
					// -1 stands for no version when the entry has none.
					version = Integer.parseInt(fileItem.version);
				}
				try {
					int count = ConfigResources.getConvertFormatCount(context);
					int second = ConfigResources.getConvertFormatTime(context);
					// Up to count attempts, sleeping second seconds after each attempt that does
					// not succeed. Each response's version is used for the next request. With
					// count 3 and second 2, there are at most three calls and six seconds of
					// sleep, and a count of 0 leaves code 0.
					for (int i = 0; i < count; i++) {
						FileConvertFormatHelper convertHelper = new FileConvertFormatHelper(true, true, true, "", fileItem.fileId, version);
						FileConvertFormatResponse result = null;
						result = (FileConvertFormatResponse) convertHelper.process(apiConfig);
						if (result == null) {
							// A null response sets -1 but the loop keeps retrying.
							resultCode = -1;
						} else if (result != null) {
							version = result.getVersion();
							if (result.getStatus() == 0) {
								String shortLinkUrl = null;
								String device = Build.DEVICE;
								try {
									device = Base64Util.encodeWithCharset(device, "UTF-8");
									device = URLEncoder.encode(device, "UTF-8");
								} catch (UnsupportedEncodingException e2) {
									e2.printStackTrace();
								}
								String urlParams = "&x-asc-device-name=" + device + "&x-asc-sid-version=" + ApiCookies.v_ClientVersion + "&v=" + ApiCookies.v_ClientVersion;
								resultCode = 1;
								// The URL points at the converted file's id and version with
								// queryMode=pft, and the task returns as soon as it is built.
								shortLinkUrl = "https://" + apiConfig.getWebRelay() + "/webrelay/directdownload/" + apiConfig.getToken() + "/?dis=" + ASUSWebstorage.getProductSid() + "&fi="
										+ result.getFileId() + "&pv=1&queryMode=pft&ve=" + result.getVersion() + urlParams;
								url = shortLinkUrl;
								return null;
							} else {
								// A non-zero status is kept as text in message, and the last
								// attempt's code is the one reported.
								resultCode = -2;
								message = "" + result.getStatus();
							}
						}
						Thread.sleep(second * 1000L);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag; resultCode keeps whatever the last attempt set.
					Thread.currentThread().interrupt();
				} catch (HttpStatusException e) {
					e.printStackTrace();
					// The HTTP status becomes resultCode, which is how 403 reaches
					// onPreviewForbidden.
					resultCode = e.status;
				} catch (APIException e) {
					e.printStackTrace();
					resultCode = -1;
				}
			} else {
				// No network call here, and code 1 is set even when buildPreviewUrl returns null,
				// so onPreviewReady may receive a null url.
				url = buildPreviewUrl(apiConfig, Long.parseLong(fileItem.fileId), fileItem.displayName, mimeType);
				resultCode = 1;
			}
		}
		return null;
	}

	protected void onPreviewReady(String url, String mimeType) {
	};

	protected void onPreviewForbidden(int resultCode) {
	};

	protected void onPreviewFailed() {
	};

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Cancels the follow-up task only if it exists and is not already cancelled.
		if (pendingTask != null && !pendingTask.isCancelled()) {
			pendingTask.cancel(true);
		}
	}
}
