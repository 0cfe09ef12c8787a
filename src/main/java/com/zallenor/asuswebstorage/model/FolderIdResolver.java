/*
 * Resolves server folder ids for an account through the storage API helpers and creates the folder
 * with FolderCreator when a lookup gives no positive id. findOrCreateFolder looks a folder up by
 * parent and name. getMySyncFolderId caches its result in ApiConfig and persists the config.
 * getShareFolderId chains two findOrCreateFolder calls, navigate then shareCollection, and stores
 * the outcome in the account settings. On an AAAException the retry is handed to
 * LoginHelper.loginAndNotify, while the current call still returns its own value.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.database.SettingRepository;
import com.zallenor.asuswebstorage.filebrowser.LoginHelper;
import com.zallenor.asuswebstorage.utility.Logger;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FindPropfindResponse;
import net.obmevia.aws.api.entity.GetMySyncFolderResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FindPropfindHelper;
import net.obmevia.aws.api.helper.GetMySyncFolderHelper;

public class FolderIdResolver {

    public static final String TAG = "q";

    /**
     * Returns -999 unless a lookup or creation produces an id; a missing apiConfig, userid or info
     * relay skips everything. The loop has no break, so three requests are sent unless one throws,
     * and id keeps the last non-empty id seen; a non-numeric id throws and ends in the generic
     * catch.
     */
    public static long findOrCreateFolder(final Context context, final ApiConfig apiConfig, final long parentID, final String folderName, final String folderType) {
        long id = -999;
        if (apiConfig != null && apiConfig.userid != null && apiConfig.getInfoRelay() != null) {
            BaseHelper h = new FindPropfindHelper(String.valueOf(parentID), folderName, folderType);
            try {
                for (int retryInt = 0; retryInt < 3; retryInt++) {
                    FindPropfindResponse response = (FindPropfindResponse) h.process(apiConfig);
                    if (response != null && response.getStatus() == 0) {
                        if (response.getId() != null && response.getId().trim().length() > 0) {
                            id = Long.parseLong(response.getId());
                            Logger.debug(true, TAG, "Find Folder：" + folderName + " Got ID：" + id, null);
                        }
                    }
                }
                // Only a missing or non-positive id leads to creating the folder under parentID.
                if (id <= 0) {
                    FolderCreator fc = new FolderCreator(context, apiConfig);
                    id = fc.createFolder(parentID, folderName);
                    Logger.debug(true, TAG, "Create Folder：" + folderName + " Got ID：" + id, null);
                }
            } catch (AAAException ex) {
                // After login, the callback repeats the whole lookup with the new config, but its
                // result is not returned here; this call returns id as it stands.
                LoginHelper.loginAndNotify(context, apiConfig, (ApiConfig newConfig) -> findOrCreateFolder(context, newConfig, parentID, folderName, folderType), null);
            } catch (Exception ex) {
                Logger.error(false, TAG, ex.getMessage(), ex);
            }
        }
        return id;

    }


    /**
     * Once apiConfig.MySyncFolderId holds a non-empty value, no request is made. Otherwise up to
     * three lookups run and stop at the first positive id, and then creation under parent id -5 is
     * tried. A positive result is stored in apiConfig and saved through AccountConfigStore; a
     * failure returns the previous null or empty value. apiConfig must not be null.
     */
    public static String getMySyncFolderId(final Context context, final ApiConfig apiConfig) {
        if (apiConfig.MySyncFolderId == null || apiConfig.MySyncFolderId.isEmpty()) {
            long folderID = -999;
            BaseHelper h = new GetMySyncFolderHelper();
            try {
                for (int retryInt = 0; retryInt < 3; retryInt++) {
                    GetMySyncFolderResponse fr = (GetMySyncFolderResponse) h.process(apiConfig);
                    if (fr != null) {
                        // A null or non-numeric id throws NumberFormatException, which ends all
                        // tries in the generic catch.
                        long myFolderId = Long.parseLong(fr.getId());
                        if (myFolderId > 0) {
                            folderID = Long.parseLong(fr.getId());
                            Logger.debug(true, TAG, "Find MySyncFolder ID:" + folderID, null);
                            break;
                        }
                    }
                }
                if (folderID <= 0) {
                    FolderCreator fc = new FolderCreator(context, apiConfig);
                    folderID = fc.createFolder(-5, "MySyncFolder");
                    Logger.debug(true, TAG, "Create MySyncFolder ID:" + folderID, null);
                }
                if (folderID <= 0) {
                    return apiConfig.MySyncFolderId;
                }
                apiConfig.MySyncFolderId = String.valueOf(folderID);
                AccountConfigStore.saveAccountConfig(context, apiConfig, "0");
            } catch (AAAException ex) {
                LoginHelper.loginAndNotify(context, apiConfig, (ApiConfig newConfig) -> getMySyncFolderId(context, newConfig), null);
            } catch (Exception ex) {
                Logger.error(false, TAG, ex.getMessage(), ex);
            }
        }
        return apiConfig.MySyncFolderId;
    }


    /**
     * Reads shareCollectionFolder from the account settings and creates and saves default settings
     * when none exist. A negative value triggers lookup of navigate under parent -23 and of
     * shareCollection inside it. The id is stored, made the current account and saved only when
     * both ids are positive; otherwise the negative value is returned and the lookup runs again on
     * the next call.
     */
    public static long getShareFolderId(final Context context, final ApiConfig apiConfig) {
        long shareFolderId;
        AccountSettings accountSettings = SettingRepository.getSetting(context, apiConfig.userid);
        if (accountSettings != null) {
            shareFolderId = accountSettings.shareCollectionFolder;

        } else {
            accountSettings = new AccountSettings(apiConfig.userid);
            SettingRepository.saveSetting(context, accountSettings);
            shareFolderId = accountSettings.shareCollectionFolder;

        }
        if (shareFolderId < 0) {
            long navigateFolderId = findOrCreateFolder(context, apiConfig, -23, "navigate", "system.folder");
            if (navigateFolderId > 0) {
                long shareCollectionFolderId = findOrCreateFolder(context, apiConfig, navigateFolderId, "shareCollection", "system.folder");
                if (shareCollectionFolderId > 0) {
                    shareFolderId = shareCollectionFolderId;
                    accountSettings.shareCollectionFolder = shareFolderId;
                    ASUSWebstorage.setCurrentAccount(accountSettings);
                    SettingRepository.saveSetting(ASUSWebstorage.appContext, accountSettings);

                }
            }
        }

        return shareFolderId;
    }
}
