/*
 * Creates one folder on the remote storage under a numeric parent id through FolderCreateHelper,
 * with up to three attempts. createFolder drives the attempts, and createFolderOnce builds the
 * timestamp attributes and reads the response. An authentication exception starts a login whose
 * callback swaps in the new ApiConfig and tries once more. Every attempt reads the shared
 * apiConfig field, so the replacement also applies to later calls.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.utility.Logger;

import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.helper.FolderCreateHelper;

public class FolderCreator {
	private static final String LOG_TAG = "m";
	private ApiConfig apiConfig;
	private Context context;

	public FolderCreator(Context context, ApiConfig apiConfig) {
		this.apiConfig = apiConfig;
		this.context = context;
	}

	/**
	 * Returns the new folder's id when the status is 0 or 214, and -999 for any other status or
	 * any exception.
	 */
	private long createFolderOnce(long folderId, String folderName) {
		long id = -999;
		try {
			Attribute attr = new Attribute();
			// Creation, access and write times share one value in whole seconds since the Unix
			// epoch, the milliseconds divided by 1000 and truncated.
			long t = new Date().getTime() / 1000;
			attr.setCreationtime(String.valueOf(t));
			attr.setLastaccesstime(String.valueOf(t));
			attr.setLastwritetime(String.valueOf(t));
			attr.setxMachinename("android");
			attr.setClienttype(ASUSWebstorage.getProductSid());
			FolderCreateResponse response = (FolderCreateResponse) new FolderCreateHelper(String.valueOf(folderId), folderName, attr, false)
					.process(apiConfig);
			if (response.getStatus() == 0 || response.getStatus() == 214) {
				id = response.getId();
				Logger.debug(true, LOG_TAG, "FolderCreate " + folderName + " Got ID:" + id, null);
			} else {
				Logger.debug(true, LOG_TAG, "FolderCreate Exception status:" + response.getStatus(), null);
			}
		} catch (AAAException e) {
			// On an authentication failure this attempt still returns -999; the retry runs from
			// the login callback, and its id is not passed back to the caller.
			LoginHelper.loginAndNotify(ASUSWebstorage.appContext, apiConfig, config -> retryCreateFolder(folderId, folderName, config), null);
		} catch (Exception e) {
			Logger.error(false, LOG_TAG, e.getMessage(), e);
		}
		return id;
	}

	private void retryCreateFolder(long folderId, String folderName, ApiConfig config) {
		this.apiConfig = config;
		createFolderOnce(folderId, folderName);
	}

    /**
     * Returns -999 without contacting the server when apiConfig is null. Otherwise it stops at the
     * first id above 0, so a reply with status 0 but an id of 0 or less also leads to another
     * attempt.
     */
    public long createFolder(long folderId, String folderName) {
        long id = -999;
        if (apiConfig != null) {
			for (int i = 0; i < 3; i++) {
				id = createFolderOnce(folderId, folderName);
				if (id > 0)
					break;
			}
        }
        return id;
    }
}
