/*
 * Posts a share message for one entry and, when that succeeds, adds a notification for each other
 * user on the entry's access list. doInBackground URL-encodes message3 as UTF-8 and sends it with
 * EntryCommonHelper.add. Status 0 runs addShareNotifications and sets resultCode 1, a non-zero
 * status gives -2 and an exception gives -3. onPostExecute passes 1 to taskSuccess and other
 * codes, with message, to taskOtherProblem.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.EntryCommonHelper;
import net.obmevia.aws.api.helper.GetAclHelper;
import net.obmevia.aws.api.helper.MessageHelper;

public class ShareEntryTask extends ApiTask {
	public final static String TAG = ShareEntryTask.class.getSimpleName();
	private MessageInfoModel entryInfo;
	private String message3;

	public ShareEntryTask(Context context, ApiConfig apiConfig, MessageInfoModel entryInfo, String message3) {
		this.context = context;
		this.apiConfig = apiConfig;
		resultCode = -9999;
		showProgress = true;
		this.entryInfo = entryInfo;
		this.message3 = message3;
	}

	/**
	 * Reads the entry's ACL and adds a notification naming the entry for each ACL entry whose
	 * shareForUserid differs from the signed-in user, so the sender gets none. Exceptions are
	 * caught here, so a notification failure does not change the success result.
	 */
	private void addShareNotifications() {
		BaseHelper helper = new GetAclHelper(entryInfo.isFolder(), entryInfo.getEntryId(), null, 1);
		try {
			GetAclResponse resp = (GetAclResponse) helper.process(apiConfig);
			if (resp != null && resp.getAcls() != null && resp.getAcls().size() > 0) {
				MessageHelper msgHelper = new MessageHelper(apiConfig.chameleonDB, apiConfig.isPrivate, apiConfig.userid);
				for (int i = 0; i < resp.getAcls().size(); i++) {
					Acl acl = (Acl) resp.getAcls().get(i);
					if (!acl.shareForUserid.equals(apiConfig.userid))
						msgHelper.add(apiConfig, entryInfo.getEntryId(), apiConfig.avatarid, entryInfo.isFolder() ? "true" : "false", entryInfo.getRootFolder(), "1", "false", acl.shareForUserid, entryInfo.getFname());
				}
			}
		} catch (IOException ioe) {
			// IO failures get a fixed log line; other exceptions are only printed.
			Logger.error(true, TAG, "add notification failed", null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (callback != null) {
			try {
				if (resultCode == 1) {
					callback.taskSuccess(TAG, null);
				} else if (resultCode == -1) {
					callback.taskFail(TAG);
				} else {
					callback.taskOtherProblem(TAG, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Void doInBackground(Void... v) {
		EntryCommonHelper helper = new EntryCommonHelper(apiConfig.chameleonDB, apiConfig.isPrivate, apiConfig.userid);
		String isFolder = entryInfo.isFolder() ? "1" : "0";
		try {
			HashMap<String, Object> addResult = helper.add(apiConfig, entryInfo.getOwner(), entryInfo.avatarid, entryInfo.getEntryId(), isFolder, URLEncoder.encode(message3, "UTF-8"));
			// A missing status makes the unboxing throw, which the catch turns into -3.
			int status = (Integer) addResult.get("status");
			if (status == 0) {
				addShareNotifications();
				// Set after notifications, so success is reported only once they have been
				// attempted.
				resultCode = 1;
			} else {
				resultCode = -2;
				// message holds the raw status value as text.
				message = String.format("%s", addResult.get("status"));
			}
		} catch (Exception e) {
			Logger.error(false, TAG, e.getMessage(), e);
			resultCode = -3;
			message = e.getMessage();
		}
		return null;
	}
}
