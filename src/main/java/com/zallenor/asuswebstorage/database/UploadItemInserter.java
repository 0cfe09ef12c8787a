package com.zallenor.asuswebstorage.database;

import android.content.Context;

import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;
import com.zallenor.asuswebstorage.utility.Logger;

import java.util.List;

public class UploadItemInserter {
    public static String tag = "h";

    /**
     * Inserts one item unless a pending row (status -1 or -2) with the same user, home, path and
     * folder already exists. In security mode ui.userId is replaced in place by its encrypted
     * form, because the stored rows hold that form.
     */
    public static void insertUploadItem(Context c, UploadItem ui) {
        Logger.info(true, tag, "insertUploadItem", null);
        AutoUploadDao upload = new AutoUploadDao(c);
        upload.openDatabase();
        boolean hasUpload = false;
        if (ConfigResources.isSecurityMode(c)) {
            Crypto decrypt = new Crypto();
            String cloudKey = AppPreferences.getCloudKey(c);
            ui.userId = decrypt.encrypt(cloudKey, ui.userId);
        }

        hasUpload = (upload.hasPendingUpload(ui.userId, ui.homeId, ui.path,
                ui.uploadFolder, -1)) || (upload.hasPendingUpload(ui.userId, ui.homeId, ui.path,
                ui.uploadFolder, -2));

        if (!hasUpload)
            upload.insertUpload(ui.userId, ui.homeId, ui.path, ui.uploadFileName,
                    ui.size, ui.upType, ui.uploadFolder, ui.attr, ui.uploadMode, ui.retryCount,
                    ui.priority);
        upload.closeDatabase();
    }

    /**
     * Applies the same check to a list, done by AutoUploadDao.insertUploads inside one
     * transaction.
     */
    public static void insertUploadItems(Context c, List<UploadItem> uis) {
        Logger.info(true, tag, "insertUploadItem", null);
        AutoUploadDao upload = new AutoUploadDao(c);
        upload.openDatabase();
        upload.insertUploads(uis);
        upload.closeDatabase();
    }
}
