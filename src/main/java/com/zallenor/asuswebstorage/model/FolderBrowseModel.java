/*
 * Carries the parameters of one folder listing request (browse type, folder id, paging window,
 * sort and an optional search query), together with the entries once they are loaded. Every
 * constructor first applies the same defaults: page 1, page size 20, start index 0, offset 20,
 * sort by LastChangeTime ascending, item type Folder, mode 0 and all flags false. Each then copies
 * only the values it is given. toString joins user id, browse type code, folder id, paging flag,
 * offset, page, page size and sort order into a key through ASUSWebstorage.appendKeyPart.
 * deleteCacheFile rebuilds a near copy of that key to remove the matching XML file from the
 * internal folderBrowseCache directory.
 */
package com.zallenor.asuswebstorage.model;

import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.SearchQuery;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.StorageDirs;

import util.bytes.Base64Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class FolderBrowseModel {
	/**
	 * Each browse type carries a fixed integer code, and toString and deleteCacheFile put this
	 * code, not the name, into the cache key.
	 */
	public enum BrowseType{Browse(0),Search(1),RecentChanges(2),ShareCollection(3),ShareDataBrowse(4),CollDataBrowse(5),ProjectSpaceBrowse(6);
		private final int code;
		BrowseType(int code) {
			this.code = code;
		}
		public int getCode() {
			return code;
		}

	}

	public enum ResultCode {
		Success(0),AuthFail(2),NotExited(218),AccFrozen(226),ProcessPwdFail(229),GeneralErr(999),SharingFail(245);
		private final int code;
		ResultCode(int code) {
			this.code = code;
		}
		public int getCode() {
			return code;
		}
	}
	public enum SortOrder {
		ASC(0),DESC(1);
		private final int code;

		/**
		 * Maps a stored integer back to an order: 1 gives DESC, and every other value, unknown
		 * ones included, falls back to ASC.
		 */
		public static SortOrder fromValue(int value) {
			switch(value){
			case 1:
				return DESC;
			default:
				return ASC;
			}
		}
		SortOrder(int code) {
			this.code = code;
		}
		public int getCode() {
			return code;
		}
	}

	public enum SortField{ RawEntryName(1), LastChangeTime(2), None(3);
		private final int code;
		SortField(int code) {
			this.code = code;
		}
		/**
		 * 1 gives RawEntryName and 3 gives None; 2 and any other value fall back to
		 * LastChangeTime, which is also the constructors' default.
		 */
		public static SortField fromValue(int value) {
			switch(value){
				case 1: return RawEntryName;
				case 3: return None;
				default: return LastChangeTime;
			}
		}
		public int getCode() {
			return code;
		}
	}
	private String tag;
	private String owner;
	private String ownerName;
	private int mode;
	private boolean recursive;
	private FileEntry.EntryType itemType;
	private BrowseType browseType;
	private String folderId = null;
	/**
	 * The constructors that take a folder id put it here as a one-element list; constructors
	 * without one leave this null until setFolderIds is called.
	 */
	private ArrayList<String> folderIds;
	private String parentPath = null;
	private int page;
	private int startIndex;
	private int pageSize;
	private String keyword = null;
	private String folderName = null;
	private boolean paging = false;
	private List<FileEntry> items = null;
	private ApiConfig apiConfig;
	private boolean favorite;
	private boolean hideDeleted;
	private boolean readOnly;
	private SearchQuery searchRequest;
	private SortOrder sortOrder;
	/**
	 * Item offset that setPage fills instead of page for every browse type other than Browse.
	 */
	private int offset;
	private SortField sortField;
	private int requestId;
	// Share code typed by the user for a share being saved into the share collection
	private String inputShareCode;
//	Owner  可能會沒有

	public FolderBrowseModel() {
		page = 1;
		pageSize = 20;
		startIndex = 0;
		offset = 20;
		items = null;
		sortField = SortField.LastChangeTime;
		sortOrder = SortOrder.ASC;
		recursive = false;
		favorite = false;
		hideDeleted = false;
		readOnly = false;
		mode = 0;
		itemType = FileEntry.EntryType.Folder;
	}

	/**
	 * Same defaults as the no-argument constructor, plus the caller's request id.
	 */
	public FolderBrowseModel(int requestId) {
		page = 1;
		pageSize = 20;
		startIndex = 0;
		offset = 20;
		items = null;
		sortField = SortField.LastChangeTime;
		sortOrder = SortOrder.ASC;
		recursive = false;
		favorite = false;
		hideDeleted = false;
		readOnly = false;
		mode = 0;
		itemType = FileEntry.EntryType.Folder;
		setRequestId(requestId);
	}

	/**
	 * Stores the given mode, browse type, folder, path, flags and entry type over the defaults;
	 * the folder id also becomes the only element of folderIds, even when it is null.
	 */
	public FolderBrowseModel(int mode, BrowseType browseType, String folderId, String parentPath, boolean recursive, boolean favorite, FileEntry.EntryType entryType) {
		page = 1;
		pageSize = 20;
		startIndex = 0;
		offset = 20;
		items = null;
		sortField = SortField.LastChangeTime;
		sortOrder = SortOrder.ASC;
		this.recursive = false;
		this.favorite = false;
		this.hideDeleted = false;
		this.readOnly = false;
		this.mode = 0;
		this.itemType = FileEntry.EntryType.Folder;
		this.mode = mode;
		this.browseType = browseType;
		this.folderId = folderId;
		this.folderIds = new ArrayList<String>();
		folderIds.add(folderId);
		this.parentPath = parentPath;
		this.recursive = recursive;
		this.favorite = favorite;
		this.itemType = entryType;
	}

	public FolderBrowseModel(ApiConfig apiConfig, BrowseType browseType) {
		page = 1;
		pageSize = 20;
		startIndex = 0;
		offset = 20;
		items = null;
		sortField = SortField.LastChangeTime;
		sortOrder = SortOrder.ASC;
		recursive = false;
		favorite = false;
		hideDeleted = false;
		readOnly = false;
		mode = 0;
		itemType = FileEntry.EntryType.Folder;
		this.apiConfig = apiConfig;
		this.browseType = browseType;
		// browseType must not be null, since a switch on a null enum throws NullPointerException.
		// ShareDataBrowse, Search and RecentChanges turn favorite on, ShareCollection sets paging
		// false (already the default), and other types keep the defaults.
		switch(browseType){
			case ShareCollection:
				paging = false;
				break;
			case ShareDataBrowse:
				favorite = true;
				break;
			case Search:
				favorite = true;
				break;
			case RecentChanges:
				favorite = true;
				break;
		}
	}

	/**
	 * Like the mode constructor but also keeps apiConfig; mode stays 0 and itemType stays Folder.
	 */
	public FolderBrowseModel(ApiConfig apiConfig, BrowseType browseType,String folderId, String parentPath, boolean recursive, boolean favorite) {
		page = 1;
		pageSize = 20;
		startIndex = 0;
		offset = 20;
		items = null;
		sortField = SortField.LastChangeTime;
		sortOrder = SortOrder.ASC;
		this.recursive = false;
		this.favorite = false;
		this.hideDeleted = false;
		this.readOnly = false;
		this.mode = 0;
		this.itemType = FileEntry.EntryType.Folder;
		this.apiConfig = apiConfig;
		this.browseType = browseType;
		this.folderId = folderId;
		this.folderIds = new ArrayList<String>();
		folderIds.add(folderId);
		this.parentPath = parentPath;
		this.recursive = recursive;
		this.favorite = favorite;
	}
	/**
	 * 用於Browse子資料夾，需傳入之物件
	 * @param apiConfig
	 * @param item
	 * @param keyword
	 * @param folderName
	 */
	public FolderBrowseModel(ApiConfig apiConfig, FileEntry item,String keyword, String folderName) {
		page = 1;
		pageSize = 20;
		startIndex = 0;
		offset = 20;
		items = null;
		sortField = SortField.LastChangeTime;
		sortOrder = SortOrder.ASC;
		this.recursive = false;
		this.favorite = false;
		this.hideDeleted = false;
		this.readOnly = false;
		this.mode = 0;
		this.itemType = FileEntry.EntryType.Folder;
		this.apiConfig = apiConfig;
		this.browseType = BrowseType.Browse;
		this.folderId = item.fileId;
		this.folderIds = new ArrayList<String>();
		// item.fileId must be non-null here because equals is called on it directly, unlike the
		// two-argument item constructor, which turns null into an empty string. The two system
		// root ids are replaced by short numeric ids, and folderIds receives the replaced value.
		if(this.folderId.equals("system."+apiConfig.packageDisplay+".home.root"))
			this.folderId = "0"; //home
		else if(this.folderId.equals("system.backup.root"))
			this.folderId = "-3"; //back
		this.folderIds.add(this.folderId);
		this.parentPath = item.displayName;
		this.keyword = keyword;
		this.folderName = folderName;
		// recursive is true only when backupFlag is exactly the string "1", and a null flag gives
		// false; favorite is copied from item.readOnly, and readOnly is true only when groupAware
		// equals 1.
		this.recursive = (item.backupFlag != null && item.backupFlag.equals("1"));
		this.favorite = item.readOnly;
		this.readOnly =  (item.groupAware == 1);
		this.owner = item.collectionOwnerId;
		this.ownerName = item.contributor;
	}


	public FolderBrowseModel(ApiConfig apiConfig, FileEntry item) {
		page = 1;
		pageSize = 20;
		startIndex = 0;
		offset = 20;
		items = null;
		sortField = SortField.LastChangeTime;
		sortOrder = SortOrder.ASC;
		this.recursive = false;
		this.favorite = false;
		this.hideDeleted = false;
		this.readOnly = false;
		this.mode = 0;
		this.itemType = FileEntry.EntryType.Folder;
		this.apiConfig = apiConfig;
		this.browseType = BrowseType.Browse;
		this.folderId = item.fileId;
		this.folderIds = new ArrayList<String>();
		// A null file id becomes an empty string so the equals checks below cannot throw; that
		// empty string is then stored as the folder id.
		if(folderId == null){
			folderId = "";
		}
		if(folderId.equals("system."+apiConfig.packageDisplay+".home.root"))
			folderId = "0"; //home
		else if(folderId.equals("system.backup.root"))
			folderId = "-3"; //back
		folderIds.add(folderId);
		this.parentPath = item.displayName;
		this.recursive = (item.backupFlag != null && item.backupFlag.equals("1"));
		this.favorite = item.readOnly;
		this.readOnly =  (item.groupAware == 1);
		this.owner = item.collectionOwnerId;
		this.ownerName = item.contributor;
	}

	/**
	 * browseType is fixed to Search, folderId and folderIds stay null, and unlike the (apiConfig,
	 * browseType) constructor favorite stays false.
	 */
	public FolderBrowseModel(ApiConfig apiConfig, SearchQuery searchRequest) {
		page = 1;
		pageSize = 20;
		startIndex = 0;
		offset = 20;
		items = null;
		sortField = SortField.LastChangeTime;
		sortOrder = SortOrder.ASC;
		recursive = false;
		favorite = false;
		hideDeleted = false;
		readOnly = false;
		mode = 0;
		itemType = FileEntry.EntryType.Folder;
		this.apiConfig = apiConfig;
		this.browseType = BrowseType.Search;
		this.searchRequest = searchRequest;
	}
	/**
	 * Wraps entries that are already loaded; apiConfig and browseType stay null, so toString
	 * writes an empty user id and skips the browse type part, and setPage takes its offset branch.
	 */
	public FolderBrowseModel(List<FileEntry> items,String keyword, String folderName, int startIndex) {
		page = 1;
		pageSize = 20;
		this.startIndex = 0;
		offset = 20;
		this.items = null;
		sortField = SortField.LastChangeTime;
		sortOrder = SortOrder.ASC;
		recursive = false;
		favorite = false;
		hideDeleted = false;
		readOnly = false;
		mode = 0;
		itemType = FileEntry.EntryType.Folder;
		this.items = items;
		this.keyword = keyword;
		this.folderName = folderName;
		this.startIndex = startIndex;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}
	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}
	/**
	 * Only Browse stores the page number. Every other type, a null type included, converts it to
	 * an item offset and leaves page unchanged: with pageSize 20, page 3 gives offset 20 * 2 = 40
	 * and page 1 gives 0.
	 */
	public void setPage(int page) {
		if(browseType == BrowseType.Browse){
			this.page = page;
		}else{
			this.offset = pageSize * (page-1);
		}
	}
	/**
	 * Turning paging off resets to page 1 with pageSize 500, while the key from toString uses the
	 * literal 5000 for the size whenever paging is off.
	 */
	public void setPaging(boolean paging,int page,int pageSize) {
		this.paging = paging;
		if(paging){
			this.page = page;
			this.pageSize = pageSize;
		}else{
			this.page = 1;
			this.pageSize = 500;
		}
	}
	public void setBrowseType(BrowseType browseType) {
		this.browseType = browseType;
	}
	public void setHideDeleted(boolean hideDeleted) {
		this.hideDeleted = hideDeleted;
	}
	public void setItems(List<FileEntry> items) {
		this.items = items;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	/**
	 * Turns paging on and stores offset and size directly; page is left as it was.
	 */
	public void setPagingOffset(boolean oldPagingOffset,int offset, int pageSize) {
		this.paging = true;
		this.offset = offset;
		this.pageSize = pageSize;
	}
	public void setSort(SortField sortField, SortOrder sortOrder) {
		this.sortField = sortField;
		this.sortOrder = sortOrder;
	}
	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
	public ArrayList<String> getFolderIds() { return folderIds; }
	public int getMode() { return mode; }
	public String getFolderId() { return folderId; }
	public String getParentPath()  { return parentPath; }
	public int getPage() { return page; }
	public BrowseType getBrowseType() { return browseType; }
	public FileEntry.EntryType getItemType() { return itemType; }
	public List<FileEntry> getItems() {return items; }
	public String getTag() { return tag; }
	public String getOwner() { return owner; }
	public int getStartIndex() { return startIndex; }
	public int getPageSize() { return pageSize; }
	public String getKeyword() { return keyword; }
	public String getFolderName() { return folderName; }
	public SearchQuery getSearchRequest() { return searchRequest; }
	public int getOffset() { return offset; }
	public SortField getSortField() { return sortField; }
	public SortOrder getSortOrder() { return sortOrder; }
	public int getRequestId() {	return requestId;	}
	public boolean isRecursive() { return recursive; }

	@Override
	public String toString() {
		StringBuffer key = new StringBuffer();
		// The user id part is Base64-encoded when ConfigResources reports security mode, is the
		// raw id otherwise, and is empty when there is no config or no user id.
		ASUSWebstorage.appendKeyPart(key, ((apiConfig != null && apiConfig.userid != null) ? (ConfigResources.isSecurityMode(ASUSWebstorage.appContext) ? Base64Util.encode(apiConfig.userid) : apiConfig.userid):""));
		// Browse type and folder id are added only when set, so keys from partly filled models
		// have fewer parts.
		if (browseType != null) {
			ASUSWebstorage.appendKeyPart(key, String.valueOf(browseType.getCode()));
		}
		if (folderId != null)
			ASUSWebstorage.appendKeyPart(key, folderId);
		ASUSWebstorage.appendKeyPart(key, (paging) ? "1" : "0");
		ASUSWebstorage.appendKeyPart(key, String.valueOf(offset));
		ASUSWebstorage.appendKeyPart(key, String.valueOf(page));
		// Example: a Browse model after setPaging(true, 2, 20) yields the parts user, 0, folderId,
		// 1, 20, 2, 20, 0. The offset keeps its default of 20 because setPage does not touch it
		// for Browse.
		ASUSWebstorage.appendKeyPart(key, (paging) ? String.valueOf(pageSize) : "5000");
		ASUSWebstorage.appendKeyPart(key, String.valueOf(sortOrder.getCode()));
		return key.toString();
	}

	public boolean isReadOnly() { return readOnly; }
	public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
	public String getInputShareCode() { return inputShareCode; }
	public void setInputShareCode(String inputShareCode) { this.inputShareCode = inputShareCode; }
	/**
	 * Number of listed items; 0 when nothing was loaded.
	 */
	public int getTotalCount() { return items == null ? 0 : items.size(); }
	public boolean isPaging() {	return paging; }
	public boolean isFavorite() { return favorite; }

	/**
	 * Builds the key like toString, but the offset part is fixed at "0" and browse type and folder
	 * id are always appended, so it names the same file as toString only when offset is 0 and both
	 * are set. browseType must be non-null, because getCode is called before the try block.
	 */
	public void deleteCacheFile() {
		StringBuffer key = new StringBuffer();
		ASUSWebstorage.appendKeyPart(key, ((apiConfig != null && apiConfig.userid != null) ? (ConfigResources.isSecurityMode(ASUSWebstorage.appContext)?Base64Util.encode(apiConfig.userid):apiConfig.userid):""));
		ASUSWebstorage.appendKeyPart(key,String.valueOf(browseType.getCode()));
		ASUSWebstorage.appendKeyPart(key,folderId);
		ASUSWebstorage.appendKeyPart(key,(paging) ? "1" : "0");
		ASUSWebstorage.appendKeyPart(key,"0");
		ASUSWebstorage.appendKeyPart(key,String.valueOf(page));
		ASUSWebstorage.appendKeyPart(key,(paging) ? String.valueOf(pageSize) : "5000");
		ASUSWebstorage.appendKeyPart(key,String.valueOf(sortOrder.getCode()));
		try {
			// Removes <key>.xml from the internal folderBrowseCache directory; a missing file just
			// makes delete return false, and any exception from locating the directory is
			// swallowed.
			boolean isDelete = new File(StorageDirs.getInternalSubDir(ASUSWebstorage.appContext,"folderBrowseCache"), key.toString() + ".xml").delete();
			if(isDelete)
				Log.d("BrowseFolderModel","isDelete"+isDelete);
		} catch (Exception ignore) {		}

	}

	/**
	 * Replaces only the list reference; folderId is not changed, so the two can disagree
	 * afterwards.
	 */
	public void setFolderIds(ArrayList<String> folderIds) {
		this.folderIds = folderIds;
	}

	public void setApiConfig(ApiConfig apiConfig) {
		this.apiConfig = apiConfig;
	}
}
