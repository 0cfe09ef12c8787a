/*
 * Builds the file-list models that the browser screens display, by calling the storage service's
 * folder-browse, ACL-list, latest-changes, entry-info, full-text and SQL search helpers and
 * turning each response into FileEntry items on a FolderBrowseModel. Each public method fills the
 * caller's model and returns it, or returns a new FolderBrowseModel built from a status code, or
 * returns null. The instance keeps shared state: errorMessage collects the text of the last
 * failure for showErrorDialog, and getEntryInfo replaces apiConfig, which every later call that
 * uses apiConfig then sees. browseFolder also merges pending local uploads into page one, and
 * getEntryInfo hands folders on to browseFolder.
 */
package com.zallenor.asuswebstorage.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.asus.userprivatestorage.R;
import com.brireria.ascapi.model.response.GetReFreshTicketResponse;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppSession;
import com.zallenor.asuswebstorage.api.RefreshTicketApi;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.FileEntry.EntryType;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.Entry;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderInfo;
import net.obmevia.aws.api.entity.FullTxtSearchEntryInfo;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.entity.FulltextSearchResponse;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;
import net.obmevia.aws.api.entity.ListAclsResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.BackupPCNotExistException;
import net.obmevia.aws.api.exception.EntryNotExistException;
import net.obmevia.aws.api.exception.HttpException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.exception.NotConfirmEmailException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.BrowseFolderHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.api.helper.GetLatestChangeFilesHelper;
import net.obmevia.aws.api.helper.ListAclsHelper;
import net.obmevia.aws.api.helper.OfflineGetLatestChangeFilesHelper;

/**
 * Fetches listings per call and keeps no per-folder cache; any FolderBrowseModel passed in is
 * changed in place.
 */
public class FileBrowser {
    private static final String TAG = "j";
    /**
     * Used for the upload-queue lookup, preferences, string resources and navigation.
     */
    private Context context = null;
    /**
     * Configuration for listAcls, search, listLatestChanges and listShareCollections. browseFolder
     * does not read it, and getEntryInfo overwrites it, so the account used by later calls can
     * change.
     */
    private ApiConfig apiConfig = null;
    /**
     * Set on some failures, either to ">>" plus the exception message or to an error key. Only the
     * constructor clears it, so a value from an earlier call stays until it is overwritten.
     */
    public String errorMessage = "";

    public FileBrowser(Context context, ApiConfig apiConfig) {
        this.errorMessage = "";
        this.context = context;
        this.apiConfig = apiConfig;
    }

    /**
     * Turns this user's and device's upload-queue items for the folder that are not yet ready into
     * FileEntry rows, so pending uploads show in the listing before the server's entries.
     */
    private List<FileEntry> loadCachedEntries(long folderId) {
        List<UploadItem> cachedItems = UploadQueueManager2.getNotReadyItemsByFolder(this.context, this.apiConfig.userid, this.apiConfig.deviceId, folderId);
        List<FileEntry> files2 = new LinkedList();
        for (UploadItem file : cachedItems) {
            files2.add(new FileEntry(file));
        }
        return files2;
    }

    /**
     * Turns SQL-query results into items. Every entry flagged as originally deleted is dropped and
     * lowers totalCount by one, so the count stored as start index matches what is shown. With
     * null entries or totalCount of zero or less, items are an empty list.
     */
    private FolderBrowseModel fillFromEntryInfos(FolderBrowseModel model, List<EntryInfo> entries, int totalCount, String queryFulltext) {
        List<FileEntry> files = new LinkedList();
        if (entries != null && totalCount > 0) {
            for (EntryInfo entry : entries) {
                if (entry.getIsorigdeleted()) {
                    totalCount--;
                } else {
                    FileEntry file = new FileEntry(entry);
                    // childIds carries a single display string: the lowercased raw name, with the
                    // keyword wrapped in a red font tag when a keyword is given. For example
                    // "Report.pdf" with keyword "pdf" becomes "report.<font
                    // color='red'>pdf</font>".
                    if (entry.getRawentryname() != null) {
                        ArrayList<String> arrayList = new ArrayList();
                        String txt = entry.getRawentryname();
                        if (queryFulltext != null) {
                            txt = txt.toLowerCase().replace(queryFulltext, "<font color='red'>" + queryFulltext + "</font>");
                        }
                        arrayList.add(txt);
                        file.childIds = arrayList;
                    }
                    files.add(file);
                }
            }
        }
        // The start index here holds the adjusted total count, not a position.
        model.setItems(files);
        model.setStartIndex(totalCount);
        return model;
    }

    /**
     * Turns full-text search hits into items. As with the SQL path, entries that were originally
     * deleted are skipped and lower the total. If response is null, as on the SQL search path, the
     * result is an empty item list.
     */
    private FolderBrowseModel fillFromFullTextResults(FolderBrowseModel model, FulltextSearchResponse response, List<FullTxtSearchEntryInfo> entries, int totalCount, String queryFulltext) {
        List<FileEntry> files = new LinkedList();
        if (response != null && entries != null && totalCount > 0) {
            for (FullTxtSearchEntryInfo entry : entries) {
                if (entry.getIsorigdeleted()) {
                    totalCount--;
                } else {
                    FileEntry file = new FileEntry(entry);
                    // File hits get a size of -2 instead of a real size.
                    if (file.entryType == EntryType.File) {
                        file.size = -2;
                    }
                    // Hits with content snippets keep those snippets in tags and the raw names in
                    // childIds. Hits without snippets get a highlighted display name in thumbnail
                    // and their infection and privacy flags.
                    if (entry.getContent() != null) {
                        ArrayList<String> arrayList = new ArrayList();
                        for (int i = 0; i < entry.getContent().size(); i++) {
                            try {
                                // Each snippet is cut to start five characters before the first
                                // highlight tag. With the tag at index 12 it keeps from index 7.
                                // If there is no tag (index -1 gives -6), or the tag starts in the
                                // first five characters, substring throws and the whole snippet is
                                // kept.
                                arrayList.add(((String) entry.getContent().get(i)).substring(((String) entry.getContent().get(i)).indexOf("<font color='red'>") - 5));
                            } catch (StringIndexOutOfBoundsException e) {
                                arrayList.add((String) entry.getContent().get(i));
                            }
                        }
                        file.tags = arrayList;
                        file.childIds = entry.getRawentryName();
                    } else {
                        // The keyword is matched against the display name as it is, with no
                        // lowercasing.
                        file.thumbnail = file.displayName.replace(queryFulltext, "<font color='red'>" + queryFulltext + "</font>");
                        file.infected = entry.isInfected();
                        file.privacyRisk = entry.isPrivacyRisk();
                        file.privacySuspect = entry.isPrivacySuspect();
                    }
                    files.add(file);
                }
            }
        }
        // The start index holds the total after deleted hits are taken off.
        model.setItems(files);
        model.setStartIndex(totalCount);
        return model;
    }

    /**
     * Browses one folder page and returns the filled model. It returns null when there is no
     * folder id, on a general failure or when the response lacks its lists, and a status-code
     * model on the account-related exceptions. Server requests use config "0" or the config for
     * the model's mode, not this.apiConfig.
     */
    public FolderBrowseModel browseFolder(FolderBrowseModel model, boolean useDefaultConfig, String searchString) {
        FolderBrowseModel folderBrowseModel = null;
        if (model.getFolderId() == null) {
            return null;
        }
        List<FileEntry> files = new ArrayList();
        // Pending local uploads are merged in only on page one of a non-recursive browse, so later
        // pages never repeat them.
        if (!model.isRecursive() && model.getPage() == 1) {
            long parentId = 0;
            try {
                // A folder id that is not numeric is logged and looks up queued items under parent
                // 0.
                parentId = Long.parseLong(model.getFolderId());
            } catch (Exception e) {
                Logger.error(true, TAG, "convert value error", null);
            }
            files = loadCachedEntries(parentId);
        }
        // Built from the model's sort field, sort order, paging flag, page size and page, plus the
        // caller's search string.
        BaseHelper helper = new BrowseFolderHelper(model.getFolderId(), model.getSortField().getCode(), model.getSortOrder().getCode(), model.isPaging(), model.getPageSize(), model.getPage(), 1, searchString);
        BrowseFolderResponse response = null;
        try {
            // The refresh ticket is read from, and saved back onto, the config for "0", whichever
            // config is used for the browse.
            ApiConfig c = ASUSWebstorage.getApiConfig("0");
            if (c.refreshticket == null) {
                // Keep asking until a refresh ticket is obtained; an error status ends the asking and
                // the browse goes on without one
                RefreshTicketApi rfTck = new RefreshTicketApi();
                do {
                    GetReFreshTicketResponse rs = rfTck.getRefreshTicket(c.userid, c.getToken());
                    if (rs.getGetrefreshticket().getStatus() == 0) {
                        c.refreshticket = rs.getGetrefreshticket().getRefreshticket();
                    } else {
                        break;
                    }
                } while (c.refreshticket == null);
                // Only a ticket that was obtained is saved and placed in the app session; after a
                // failed status the config stays as it was.
                if (c.refreshticket != null) {
                    AccountConfigStore.saveAccountConfig(context, c, "0");
                    AppSession.getInstance().apiConfig = c;
                }
            }
            if (model.getMode() == 0 || useDefaultConfig) {     //默认使用0服务器
                response = (BrowseFolderResponse) helper.process(c);
            } else {
                // Other modes use the config stored under the mode number as a string; for example
                // mode 3 looks up "3".
                response = (BrowseFolderResponse) helper.process(ASUSWebstorage.getApiConfig(String.valueOf(model.getMode())));
            }
        } catch (AAAException e) {
            folderBrowseModel = new FolderBrowseModel(2);
            return folderBrowseModel;
        } catch (BackupPCNotExistException e2) {
            folderBrowseModel = new FolderBrowseModel(218);
            return folderBrowseModel;
        } catch (NoPriorityException e3) {
            folderBrowseModel = new FolderBrowseModel(245);
            return folderBrowseModel;
        } catch (NotConfirmEmailException e4) {
            folderBrowseModel = new FolderBrowseModel(252);
            return folderBrowseModel;
        } catch (Exception e5) {
            if (e5.getMessage() != null) {
                this.errorMessage = ">>" + e5.getMessage();
                e5.printStackTrace();
            }
            return null;
        }
        Iterator<FolderInfo> folders;
        Iterator<FileInfo> fileInfos;
        // A response missing either list counts as a failure and returns null, even though pending
        // uploads may already have been gathered.
        try {
            folders = response.getFolderList().iterator();
            fileInfos = response.getFileList().iterator();
        } catch (NullPointerException e6) {
            return null;
        }
        while (folders.hasNext()) {
            FolderInfo folder = folders.next();
            // The folder with this fixed id is never listed.
            if (!"system.my.encrypted.root".equals(folder.getId())) {
                FileEntry file = new FileEntry(folder);
                file.parentId = response.getParent();
                file.count = model.getMode();
                file.ownerId = response.getOwner();
                files.add(file);
            }
        }
        while (fileInfos.hasNext()) {
            FileInfo fileInfo = fileInfos.next();
            // Encrypted files are left out of the listing.
            if (!fileInfo.getIsencrypted()) {
                // The backup flag on each file follows the model's recursive setting.
                fileInfo.setIsbackup(model.isRecursive());
                FileEntry entry = new FileEntry(fileInfo);
                entry.parentId = response.getParent();
                // count holds the server mode the entry came from, so later calls on it can use
                // the same config.
                entry.count = model.getMode();
                entry.ownerId = response.getOwner();
                entry.infected = fileInfo.getIsinfected();
                entry.privacyRisk = fileInfo.getIsprivacyrisk();
                entry.privacySuspect = fileInfo.getIsprivacysuspect();
                files.add(entry);
            }
        }
        // keyword is overwritten with the parent folder id and startIndex with the server's total
        // count, so on return these fields do not hold what the caller put there.
        model.setItems(files);
        model.setKeyword(response.getParentFolder().getId());
        model.setFolderName(response.getParentFolder().getName());
        model.setStartIndex(response.getTotalcount());
        model.setOwner(response.getOwner());
        // parentPath is left as it was when the response carries no self folder.
        if (response.getSelfFolder() != null) {
            model.setParentPath(response.getSelfFolder().getDisplay());
        }
        return model;
    }

    /**
     * Lists access-control entries as FileEntry items. requestId holds the outcome: 0 on success,
     * the response status or an APIException status otherwise, and 999 for any other exception. A
     * null response returns null.
     */
    public FolderBrowseModel listAcls(FolderBrowseModel model, String entryid) {
        BaseHelper helper = new ListAclsHelper(entryid);
        List<FileEntry> files = new ArrayList();
        // Items are set to an empty list first, so every failure path that returns the model has
        // an empty list, never stale items.
        model.setItems(files);
        int status = 999;
        try {
            ListAclsResponse response = (ListAclsResponse) helper.process(this.apiConfig);
            if (response == null || response.getStatus() != 0) {
                if (response == null) {
                    return null;
                }
                status = response.getStatus();
            } else {
                for (int i = 0; i < response.getEntryList().size(); i++) {
                    Entry entry = (Entry) response.getEntryList().get(i);
                    FileEntry file;
                    // Folders are marked as collaboration; files get an icon chosen from their
                    // name and type.
                    if (entry.getIsfolder() == 1) {
                        file = new FileEntry(EntryType.Folder, entry.getRawentryname());
                        file.collaboration = true;
                    } else {
                        file = new FileEntry(EntryType.File, entry.getRawentryname());
                        file.iconRes = FileTypeHelper.getIconResId(file.displayName, file.entryType);
                    }
                    file.contributor = entry.getUserid();
                    file.fileId = entry.getEntryid();
                    file.hidden = entry.isPasswordAccess();
                    file.label = entry.getUserid();
                    file.collectionOwnerId = entry.getUserid();
                    file.ownerId = entry.getUserid();
                    // FileEntry fields are reused to carry ACL data: privilege goes in shareLink,
                    // non-member privilege in ownerName, the contributor and team-member entity
                    // modes in revision and hash, and the user id in label, contributor and both
                    // owner fields. Code reading these items must use the same mapping.
                    file.shareLink = entry.getPrivilege();
                    file.ownerName = entry.getNonmemberprivilege();
                    file.starred = entry.isMark();
                    file.bulletin = entry.isBulletin();
                    file.parentId = entry.getRootFolderId();
                    file.attribute = new Attribute();
                    file.origDeleted = "0";
                    file.backupFlag = "0";
                    file.publicFlag = "0";
                    file.groupAware = 1;
                    // Any non-null entry id marks every item as project space.
                    if (entryid != null) {
                        file.projectSpace = true;
                    }
                    // Ownership is "1" only when the entry's user id matches the configured user;
                    // this throws if the entry has no user id, and that falls to the general
                    // catch.
                    if (entry.getUserid().equals(this.apiConfig.userid)) {
                        file.isOwner = "1";
                    } else {
                        file.isOwner = "0";
                    }
                    file.privacySuspect = entry.getIsPrivacysuspect();
                    file.privacyRisk = entry.getIsPrivacyrisk();
                    file.revision = entry.getEntityModeContributor();
                    file.hash = entry.getEntityModeTeamMember();
                    files.add(file);
                }
                model.setRequestId(0);
                model.setItems(files);
                return model;
            }
        } catch (APIException e) {
            // An APIException keeps its own status; any other exception leaves 999.
            status = e.status;
        } catch (Exception e2) {
        }
        model.setRequestId(status);
        return model;
    }

    /**
     * Lists recently changed files for one page. Account-related exceptions give status-code
     * models, and other failures set errorMessage and return null.
     */
    public FolderBrowseModel listLatestChanges(FolderBrowseModel model, boolean isOffLine, int page, int pageSize, String searchString) {
        FolderBrowseModel folderBrowseModel = null;
        List<FileEntry> files = new ArrayList();
        // The offline and online helpers get the same page, filter string, page size and search
        // text; only the flag picks which helper runs.
        BaseHelper helper = isOffLine ? new OfflineGetLatestChangeFilesHelper(page, "0,-3,-5", pageSize, searchString) : new GetLatestChangeFilesHelper(page, "0,-3,-5", pageSize, searchString);
        GetLatestChangeFilesResponse response;
        try {
            response = (GetLatestChangeFilesResponse) helper.process(this.apiConfig);
        } catch (AAAException e) {
            folderBrowseModel = new FolderBrowseModel(2);
            return folderBrowseModel;
        } catch (NotConfirmEmailException e2) {
            folderBrowseModel = new FolderBrowseModel(252);
            return folderBrowseModel;
        } catch (Exception e3) {
            this.errorMessage = ">>" + e3.getMessage();
            e3.printStackTrace();
            return folderBrowseModel;
        }
        for (BaseEntry entry : response.getLatestChangeFileList()) {
            // Infected and originally deleted entries are never listed.
            if (!entry.getIsInfected() && !entry.getIsOrigdeleted()) {
                FileEntry item = new FileEntry(entry);
                files.add(item);
            }
        }
        model.setItems(files);
        model.setKeyword("");
        model.setFolderName("");
        // startIndex holds the requested page number here, not a count.
        model.setStartIndex(page);
        return model;
    }

    /**
     * Runs a full-text search, or a SQL search over folders and then files, and fills the model
     * through one of the two fill helpers. A non-zero service status or an exception caught here
     * gives a status-code model; a null response sets errorMessage and goes on with no entries.
     */
    public FolderBrowseModel search(FolderBrowseModel model, boolean isFullText, String keyword, String condition,
            String fileFilter, ArrayList<String> folderIds, int page, int pageSize, boolean firstQueryFlag,
            boolean secondQueryFlag) {
        FulltextSearchResponse response = null;
        // -1 stays as the total when no query sets it.
        int totalCount = -1;
        List<FullTxtSearchEntryInfo> fullTextEntries;
        List<EntryInfo> entries;
        if (isFullText) {
            try {
                // The last argument tells the service whether the stored server version is greater
                // than "2.0.0".
                response = FulltextSearchApi.searchFulltext(this.apiConfig, keyword, folderIds, page, pageSize,
                        ASUSWebstorage.isVersionGreater(AppPreferences.getSsVersion(this.context), "2.0.0"));
                // A null full-text response is not returned as an error; it leads to an empty item
                // list with total -1.
                if (response == null) {
                    this.errorMessage = "err.full.text.null";
                    Logger.debug(true, TAG, "response is null", null);
                    fullTextEntries = null;
                } else {
                    if (response.getStatus() != 0) {
                        this.errorMessage = "err.full.text.ngstatus";
                        Logger.debug(true, TAG, "Exception : status = " + response.getStatus(), null);
                        return new FolderBrowseModel(response.getStatus());
                    }
                    totalCount = response.getTotal();
                    Logger.error(false, TAG, "total: " + totalCount, null);
                    fullTextEntries = response.fulTxtEntries;
                }
            } catch (AAAException e) {
                return new FolderBrowseModel(2);
            }
            entries = null;
        } else {
            // With a non-empty file filter, the folder query is skipped and the total starts at 0.
            if (fileFilter != null && fileFilter.length() != 0) {
                // With a file filter only files are queried
                entries = new LinkedList<>();
                totalCount = 0;
            } else {
                try {
                    // Only the first folder id is sent, or null when there is no list.
                    FulltextQueryResponse folderResponse = FulltextSearchApi.querySql(this.apiConfig, keyword, condition,
                            fileFilter, folderIds == null ? null : folderIds.get(0), page, pageSize,
                            FulltextQueryRequest.Kind.FOLDER, firstQueryFlag, secondQueryFlag);
                    if (folderResponse == null) {
                        this.errorMessage = "err.sql.folder.null";
                        Logger.debug(true, TAG, "response is null(query folder)", null);
                        entries = null;
                    } else {
                        if (folderResponse.getStatus() != 0) {
                            this.errorMessage = "err.sql.folder.ngstatus";
                            Logger.debug(true, TAG, "Exception : status = " + folderResponse.getStatus(), null);
                            return new FolderBrowseModel(folderResponse.getStatus());
                        }
                        // On success the folder total and entries seed the result, and the file
                        // query adds to them.
                        totalCount = folderResponse.getTotal();
                        entries = folderResponse.getEntries();
                    }
                } catch (AAAException e) {
                    return new FolderBrowseModel(2);
                } catch (HttpException e) {
                    return new FolderBrowseModel(-3);
                } catch (APIException e) {
                    return new FolderBrowseModel(e.status);
                }
            }
            try {
                // The file query always runs, with the same arguments except the kind.
                FulltextQueryResponse fileResponse = FulltextSearchApi.querySql(this.apiConfig, keyword, condition,
                        fileFilter, folderIds == null ? null : folderIds.get(0), page, pageSize,
                        FulltextQueryRequest.Kind.FILE, firstQueryFlag, secondQueryFlag);
                if (fileResponse == null) {
                    this.errorMessage = "err.sql.folder.null";
                    Logger.debug(true, TAG, "response is null(query folder)", null);
                } else {
                    if (fileResponse.getStatus() != 0) {
                        this.errorMessage = "err.sql.folder.ngstatus";
                        Logger.debug(true, TAG, "Exception : status = " + fileResponse.getStatus(), null);
                        return new FolderBrowseModel(fileResponse.getStatus());
                    }
                    // The file total is added to whatever total the folder step left, including a
                    // starting -1 when the folder response was null: a file total of 5 then gives
                    // 4.
                    totalCount += fileResponse.getTotal();
                    if (fileResponse.getEntries() != null) {
                        // A fresh list is made only when the folder step gave none, so file hits
                        // follow folder hits.
                        if (entries == null) {
                            entries = new ArrayList<>();
                        }
                        entries.addAll(fileResponse.getEntries());
                    }
                }
            } catch (AAAException e) {
                return new FolderBrowseModel(2);
            } catch (HttpException e) {
                return new FolderBrowseModel(-3);
            } catch (APIException e) {
                return new FolderBrowseModel(e.status);
            }
            fullTextEntries = null;
        }
        // The choice of fill helper depends on whether entries ended up null. On the SQL path with
        // no entries at all, response is null, so fillFromFullTextResults returns an empty list.
        if (entries == null) {
            return fillFromFullTextResults(model, response, fullTextEntries, totalCount, keyword);
        }
        return fillFromEntryInfos(model, entries, totalCount, keyword);
    }

    /**
     * Loads info for a single entry. A file becomes a one-item model, and a folder goes on to
     * browseFolder. Picking the config here also replaces this.apiConfig for later calls.
     */
    public FolderBrowseModel getEntryInfo(FolderBrowseModel model, boolean isPasswordAccess, String showNone) {
        // Password access always uses config "0". Otherwise the mode's config is used, and if
        // there is none a login for that area is tried; after an OK result the config is looked up
        // again.
        if (isPasswordAccess) {
            this.apiConfig = ASUSWebstorage.getApiConfig("0");
        } else if ((this.apiConfig = ASUSWebstorage.getApiConfig(String.valueOf(model.getMode()))) == null
                && LoginHelper.loginByAreaId(String.valueOf(model.getMode())) == LoginHelper.LoginResult.OK) {
            this.apiConfig = ASUSWebstorage.getApiConfig(String.valueOf(model.getMode()));
        }
        // Pages after the first skip the info lookup and go straight to browseFolder, even when no
        // config was found.
        if (model.getPage() > 1) {
            return browseFolder(model, false, showNone);
        }
        // A missing config is reported as status 219.
        if (this.apiConfig == null) {
            return new FolderBrowseModel(219);
        }
        try {
            // The folder id must be numeric. If it is not, the parse throws, errorMessage is set
            // and null is returned. The first argument is true only when the item type code is 1.
            GetEntryInfoResponse response = (GetEntryInfoResponse) new GetEntryInfoHelper(model.getItemType().getCode() == 1, Long.parseLong(model.getFolderId())).process(this.apiConfig);
            // An infected entry is rejected even with status 0; it then returns a bare model built
            // from status 0, with no items.
            if (response == null || response.getStatus() != 0 || response.getIsInfected()) {
                FolderBrowseModel folderBrowseModel;
                if (response != null) {
                    folderBrowseModel = new FolderBrowseModel(response.getStatus());
                } else {
                    folderBrowseModel = new FolderBrowseModel(219);
                }
                return folderBrowseModel;
            }
            model.setItems(new ArrayList());
            model.setRequestId(response.getStatus());
            // Any type other than Folder is shown as a single item, with startIndex 1 as the
            // count.
            if (model.getItemType() != EntryType.Folder) {
                FileEntry file = new FileEntry();
                file.parentId = model.getKeyword();
                file.fileId = model.getFolderId();
                file.count = model.getMode();
                file.displayName = response.getDisplay();
                file.entryType = model.getItemType();
                file.size = response.getFileSize();
                file.attribute = response.getAttribute();
                file.isOwner = "0";
                file.infected = response.getIsInfected();
                file.iconRes = FileTypeHelper.getIconResId(file.displayName, file.entryType);
                file.privacyRisk = response.isPrivacyRisk();
                file.privacySuspect = response.isPrivacySuspect();
                model.getItems().add(file);
                model.setStartIndex(1);
                // keyword is changed to the share-collection folder id of the account behind
                // config "0".
                model.setKeyword(String.valueOf(ASUSWebstorage.getOrCreateAccount(ASUSWebstorage.getApiConfig("0").userid).shareCollectionFolder));
            } else {
                // Folders are listed through browseFolder, so the result can be null or a
                // status-code model from there.
                model = browseFolder(model, false, showNone);
            }
            return model;
        } catch (AAAException e) {
            return new FolderBrowseModel(2);
        } catch (EntryNotExistException e2) {
            return new FolderBrowseModel(219);
        } catch (BackupPCNotExistException e3) {
            return new FolderBrowseModel(219);
        } catch (NoPriorityException e4) {
            return new FolderBrowseModel(245);
        } catch (Exception e5) {
            if (e5.getMessage() != null) {
                this.errorMessage = ">>" + e5.getMessage();
                e5.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Lists the share collections found as folders under the account's share-collection folder,
     * using the account's saved sort settings.
     */
    public FolderBrowseModel listShareCollections(FolderBrowseModel model) {
        AccountSettings acs = ASUSWebstorage.getOrCreateAccount(this.apiConfig.userid);
        // Paging is off and the page size is 500 on page 1, so one request returns the whole list.
        BaseHelper helper = new BrowseFolderHelper(String.valueOf(acs.shareCollectionFolder), acs.browseSort, acs.browseSortByDesc, false, 500, 1, 1);
        try {
            BrowseFolderResponse response = (BrowseFolderResponse) helper.process(this.apiConfig);
            // A null response and any exception other than AAAException both return null.
            if (response == null) {
                return null;
            }
            List<FileEntry> files = new ArrayList();
            for (FolderInfo folder : response.getFolderList()) {
                // Originally deleted collections are skipped, and startIndex is set to the number
                // of items kept.
                if (!folder.getIsorigdeleted()) {
                    FileEntry file = new FileEntry(folder, EntryType.ShareCollection);
                    file.entryType = EntryType.ShareCollection;
                    files.add(file);
                }
            }
            model.setItems(files);
            model.setStartIndex(files.size());
            return model;
        } catch (AAAException e) {
            return new FolderBrowseModel(2);
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Shows a dialog for the login and connection error keys in errorMessage; any other value
     * shows nothing.
     */
    public void showErrorDialog(final AlertDialogHelper dialogHelper, final Activity activity) {
        switch (this.errorMessage) {
            case "err.login.fail":
            case "err.connect":
                // The OK button closes the dialog and finishes the given activity.
                dialogHelper.showMessageWithOk(this.context.getString(R.string.dialog_login_fail_empty_title), this.context.getString(R.string.dialog_na_server), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHelper.dismiss();
                        activity.finish();
                    }
                });
                dialogHelper.show();
                return;
            // A frozen account and a rejected login both clear the stored login data, show a
            // message and open the login screen right away without waiting for the dialog.
            case "err.login.freeze":
                LoginHelper.clearLoginData(this.context);
                dialogHelper.showMessage(this.context.getString(R.string.dialog_login_fail_empty_title), this.context.getString(R.string.dialog_login_fail_freeze));
                dialogHelper.show();
                AppNavigator.openLogin(this.context);
                return;
            case "err.login.reject":
                LoginHelper.clearLoginData(this.context);
                dialogHelper.showMessage(this.context.getString(R.string.dialog_login_fail_empty_title), this.context.getString(R.string.dialog_login_fail_authen));
                dialogHelper.show();
                AppNavigator.openLogin(this.context);
                return;
            // Values that match no case, including "" and the ">>" messages set in this class, do
            // nothing.
            default:
                return;
        }
    }
}
