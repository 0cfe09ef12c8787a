/*
 * Loads one page of entries for a FolderBrowseModel in the background and merges it into a
 * FileEntry list when the task finishes. doInBackground picks a FileBrowser call by browse type: a
 * folder browse with a retry using the opposite flag, recent changes, share collections, shared
 * data with an optional folder creation, or ACL lists. It then turns the returned request id into
 * an internal resultCode. onPostExecute switches on that code. On success it drops a trailing
 * "more" row left by the previous page, inserts date separator rows for recent changes, adds a new
 * "more" row when more entries remain, and hands the model to onSuccess. Error codes fill the
 * model and may show a toast. The fields result and repository are set in doInBackground and read
 * afterwards, and subclasses react through the empty onSuccess, onInvalidRequest and
 * onFolderNotFound hooks.
 */
package com.zallenor.asuswebstorage.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.filebrowser.FileBrowser;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.FileEntry.EntryType;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.model.FolderBrowseModel.BrowseType;
import com.zallenor.asuswebstorage.model.FolderBrowseModel.ResultCode;
import com.zallenor.asuswebstorage.model.FolderIdResolver;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.StorageDirs;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.FolderCreateResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FolderCreateHelper;

public class FolderBrowseTask extends ApiTask {

	public static final String TAG = FolderBrowseTask.class.getSimpleName();
	/**
	 * Hides the context field inherited from ApiTask; only this one is assigned by these
	 * constructors.
	 */
	private Context context;
	/**
	 * The caller's list. Later pages are appended to it in place, while page 1 or a null list is
	 * replaced by a new list in onPostExecute.
	 */
	private List<FileEntry> items;
	/**
	 * request is what the caller asked for. result is what the repository returned, and it is
	 * replaced by request in the default error branch.
	 */
	private FolderBrowseModel request, result;
	/**
	 * Created in doInBackground. Its errorMessage field supplies or receives the toast text in the
	 * error branches.
	 */
	private FileBrowser repository;
	private ApiConfig config;
	/**
	 * Fixed once per task, so every recent-changes entry in one page is bucketed against the same
	 * instant.
	 */
	private Date referenceDate;

	/**
	 * Set by the ShareDataBrowse path when the share folder already exists or was just created. It
	 * is public so the caller can read it once the task is done.
	 */
	public boolean folderCreated = false;
	/**
	 * Passed as the flag of the first browseFolder call; the fallback call uses its inverse.
	 */
	private boolean refresh = false;

	public FolderBrowseTask(Context context, FolderBrowseModel request, List<FileEntry> items) {
		this.context = context;
		this.request = request;
		this.items = items;
		// 以今天為基準時間去計算
		referenceDate = DateFormats.normalize(new Date());
		// The dialog stays off unless showProgress is set later, so the publishProgress(0) in
		// doInBackground shows nothing by default.
		showProgress = false;
	}

	public FolderBrowseTask(Context context, FolderBrowseModel request, List<FileEntry> items, boolean refresh) {
		this.context = context;
		this.request = request;
		this.items = items;
		this.refresh = refresh;
		// 以今天為基準時間去計算
		referenceDate = DateFormats.normalize(new Date());
		showProgress = false;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// Any non-zero progress value dismisses the dialog. doInBackground publishes 0, which
		// falls through to the dialog code below.
		if (progress != null && progress[0] != 0) {
			dismissProgress();
			return;
		}
		try {
			// The two branches differ only in the handler they pass, and both handlers cancel the
			// task and may finish the activity.
			if (progress == null) {
				if (showProgress) {
					progressDialog = DialogUtils.showCancelableDialog(context, R.layout.dialog_progress, context.getString(R.string.app_name), false, di -> {
						onCancelProgressDialog(di);
					});
				}
			} else {
				if (showProgress) {
					progressDialog = DialogUtils.showCancelableDialog(context, R.layout.dialog_progress, context.getString(R.string.app_name), false, di -> {
						onDismissProgressDialog(di);
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void finishActivity() {
		try {
			// Finishes the screen only when the request is for the first page (Browse page 1 or
			// Search offset 0), so cancelling a load of more entries leaves the list open. A
			// context that is not an Activity throws ClassCastException, which is caught.
			if ((request.getBrowseType() == FolderBrowseModel.BrowseType.Browse && request.getPage() == 1) || (request.getBrowseType() == FolderBrowseModel.BrowseType.Search && request.getOffset() == 0)) {
				((Activity) context).finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onCancelProgressDialog(DialogInterface di) {
		// 透過cancel method 來設定 AsyncTask.isCancelled 為 true
		cancel(true);
		finishActivity();
	}

	private void onDismissProgressDialog(DialogInterface di) {
		// 透過cancel method 來設定 AsyncTask.isCancelled 為 true
		cancel(true);
		finishActivity();
	}

	@Override
	protected void onPostExecute(Void v) {
		super.onPostExecute(v);

		switch (this.resultCode) {
		case 1:
			// The first page starts a new list, so a reload replaces the old entries instead of
			// appending to them.
			if (this.items == null || this.result.getPage() == 1) {
				this.items = new ArrayList<FileEntry>();
			}

			if (this.result == null) {
				showMessage(null, repository.errorMessage);
				return;
			}

			try {
				// On page 2 or later, the previous page ended with a SearchMore or BrowseMore
				// placeholder. Removing it keeps the placeholder only at the very end after this
				// page is appended.
				if (this.result.getPage() > 1 && (this.items != null && this.items.size() > 0)) {
					if (this.items.get(this.items.size() - 1).entryType == EntryType.SearchMore) {
						this.items.remove(this.items.size() - 1);
					} else if (this.items.get(this.items.size() - 1).entryType == EntryType.BrowseMore) {
						this.items.remove(this.items.size() - 1);
					}
				}

				// 清單型態為最新異動
				if (this.result.getBrowseType() == BrowseType.RecentChanges) {
					for (int i = 0; result.getItems() != null && i < result.getItems().size(); i++) {
						FileEntry thisItem = result.getItems().get(i);
						if (i == 0) {
							// 第一比資料前面需要加上分類項目. (今天/最近兩天/一周內/近一個月)
							FileEntry nextItem = thisItem;
							// Creation time is a string of seconds, multiplied by 1000 for Date.
							// For example, a delta of 100000 s is at least 86400 but below 172800,
							// so the header is the yesterday label.
							Date nextDate = new Date(Long.parseLong(nextItem.attribute.getCreationtime()) * 1000);
							long deltaSecond = (referenceDate.getTime() - nextDate.getTime()) / 1000;
							if (deltaSecond < 86400) {
								// 當前時間與產生此東西的時間相差一天以內
								this.items.add(new FileEntry(EntryType.Separate, context.getString(R.string.home_recent_changes_today)));
							} else if (deltaSecond < 86400 * 2) {
								// 當前時間與產生此東西的時間相差2天以內
								this.items.add(new FileEntry(EntryType.Separate, context.getString(R.string.home_recent_changes_yesterday)));
							} else if (deltaSecond < 86400 * 7) {
								// 當前時間與產生此東西的時間相差7天以內
								this.items.add(new FileEntry(EntryType.Separate, context.getString(R.string.home_recent_changes_week)));
							} else if (deltaSecond < 86400 * 30) {
								// 當前時間與產生此東西的時間相差30天以內
								this.items.add(new FileEntry(EntryType.Separate, context.getString(R.string.home_recent_changes_month)));
							} else {
								// 當前時間與產生此東西的時間相差30天以上，不加分類直接加上全部
								this.items.addAll(result.getItems());
								// This branch runs when the first entry is 30 or more days old.
								// The whole page is added with no headers and the method returns
								// early, so addWithDateSeparator is skipped for the rest of the
								// page.
								if (this.result.isPaging() && this.result.getPage() * this.result.getPageSize() < this.result.getStartIndex()) {
									this.items.add(new FileEntry(EntryType.BrowseMore, context.getString(R.string.common_more)));
								}
								this.result.setItems(this.items);
								this.result.setRequestId(ResultCode.Success.getCode());
								onSuccess(this.result);
								return;
							}
							// The first entry follows the header chosen above.
							this.items.add(nextItem);
						} else if (i > 0) {
							// previousItem 與 nextItem可能會分屬兩個不同的類型
							FileEntry nextItem = thisItem;
							FileEntry previousItem = result.getItems().get(i - 1);
							// Each later entry is compared with the entry before it, so a
							// separator appears only where the age bucket changes.
							addWithDateSeparator(this.items, previousItem, nextItem);
						}
					}
				} else {
					// 當不是最新異動的狀況下的結果，直接加上即可。
					this.items.addAll(result.getItems());
				}

				// 若分頁情況底下，且頁記也分頁所以數量仍大於總頁數，則加上「更多」按鈕的Entry
				if (this.result.isPaging() && this.result.getPage() * this.result.getPageSize() < this.result.getStartIndex()) {
					this.items.add(new FileEntry(EntryType.BrowseMore, context.getString(R.string.common_more)));
				}
				this.result.setItems(this.items);
				// The Success code is set before onSuccess, so the hook sees a successful model.
				this.result.setRequestId(ResultCode.Success.getCode());
				onSuccess(this.result);
			} catch (Exception e) {
				// Any failure while merging reports GeneralErr with the list as it stands and
				// startIndex reset to 0.
				this.result.setItems(items);
				this.result.setStartIndex(0);
				this.result.setRequestId(ResultCode.GeneralErr.getCode());
				showMessage(this.result, repository.errorMessage);
			}
			break;
		// Code 2 is set only when doInBackground got a null request.
		case 2:
			onInvalidRequest();
			break;
		// Set for request id 2 or 252.
		case -2:
			onGeneralError();
			break;
		// Set when a repository call returned null, or for ShareDataBrowse when the request failed
		// while offline.
		case -10:
			onFolderNotFound();
			Toast.makeText(context.getApplicationContext(), R.string.error_msg_folder_open, Toast.LENGTH_LONG).show();
			break;
		// Request id 218 is reported as NotExited and passed on with an empty message string.
		case -218:
			this.result.setItems(items);
			this.result.setStartIndex(0);
			this.result.setRequestId(ResultCode.NotExited.getCode());
			showMessage(this.result, "");
			break;
		case -219:
			// Request id 219 stores the invalid-share text on the repository but passes an empty
			// message to showMessage.
			this.result.setItems(items);
			this.result.setStartIndex(0);
			this.result.setRequestId(ResultCode.GeneralErr.getCode());
			repository.errorMessage = context.getString(R.string.invalid_share_msg);
			showMessage(this.result, "");
			break;
		// Unlike the other error branches, this one keeps result's items and startIndex unchanged.
		case -245:
			Logger.error(false, TAG, "status = 245", null);
			this.result.setRequestId(ResultCode.SharingFail.getCode());
			repository.errorMessage = context.getString(R.string.access_file_permission_denied);
			showMessage(this.result, repository.errorMessage);
			break;
		default:
			// Covers code 0 (an exception, or a null result or item list). result may be null
			// here, so the request model is reused to carry the error.
			this.result = request;
			this.result.setItems(items);
			this.result.setStartIndex(0);
			this.result.setRequestId(ResultCode.GeneralErr.getCode());
			repository.errorMessage = context.getString(R.string.dialog_na_server);
			showMessage(this.result, repository.errorMessage);
			break;

		}
	}

	@Override
	protected Void doInBackground(Void... p) {
		// Asks onProgressUpdate for the progress dialog before any network work.
		publishProgress(0);
		if (request == null) {
			resultCode = 2;
			return null;
		}
		try {
			this.config = ASUSWebstorage.getApiConfig("0");
			// The request carries the config the repository uses, so it must be set before any
			// FileBrowser call.
			request.setApiConfig(this.config);
			repository = new FileBrowser(this.context, this.config);
			switch (request.getBrowseType()) {
			case Browse:
				// The first call uses the caller's flag. If it returns null, the second call below
				// retries with the opposite flag.
				result = repository.browseFolder(request, this.refresh, cacheFilePath(request.toString()));
				if (result != null) {
					break;
				}
				FolderBrowseModel cachedResult = repository.browseFolder(request, !this.refresh, cacheFilePath(request.toString()));
				if (cachedResult != null) {
					// With refresh set, the fallback result is used as is. Without refresh, a
					// non-zero request id clears the browse cache for that folder and leaves
					// result null, which later becomes code 0. A zero request id is used with
					// deleted entries hidden.
					if (this.refresh) {
						result = cachedResult;
						break;
					} else if (cachedResult.getRequestId() != 0 && !this.refresh) {
						cachedResult.setHideDeleted(false);
						ASUSWebstorage.clearBrowseCache(this.config.userid, cachedResult.getBrowseType(), cachedResult.getFolderId());
						break;
					} else {
						result = cachedResult;
						cachedResult.setHideDeleted(true);
						break;
					}
				} else {
					// Both calls returned null, so the task reports the folder as not found.
					resultCode = -10;
					return null;
				}
			case RecentChanges:
				// Always asks for page 1 with 20 entries; if that call returns null, it retries
				// once with the flag set to true.
				result = repository.listLatestChanges(request, false, 1, 20, cacheFilePath(request.toString()));
				if (result == null) {
					result = repository.listLatestChanges(request, true, 1, 20, cacheFilePath(request.toString()));
				}
				if (result == null) {
					resultCode = -10;
					return null;
				}
				break;
			case ShareCollection:
				// 取得shared data folder id
				long showPrivate = FolderIdResolver.getShareFolderId(this.context, this.config);
				if (showPrivate <= 0)
					break;
				result = repository.listShareCollections(request);
				if (result == null)
					resultCode = -10;
				else
					resultCode = 1;
				return null;
			case ShareDataBrowse:
				result = repository.getEntryInfo(request, false, cacheFilePath(request.toString()));
				// A non-zero request id, or null while online, goes straight to the mapping below.
				// Only null while offline is treated as not found.
				if (result == null || result.getRequestId() != 0) {
					if (result == null && !ASUSWebstorage.isNetworkAvailable()) {
						resultCode = -10;
						return null;
					}
					break;
				}
				Attribute attr = new Attribute();
				// Timestamps are in seconds, matching the creation times parsed in onPostExecute.
				String currentTime = String.valueOf(new Date().getTime() / 1000);
				attr.setCreationtime(currentTime);
				attr.setLastaccesstime(currentTime);
				attr.setLastwritetime(currentTime);
				attr.setxMachinename("android");
				if (result.getInputShareCode() != null) {
					ApiConfig config = ASUSWebstorage.getApiConfig("0");
					long folderId = FolderIdResolver.getShareFolderId(this.context, this.config);
					if (folderId <= 0)
						break;
					// Creates a folder named "<share code>:<parent path>" under the share folder.
					// Status 0 or 214, or an APIException with status 60, counts as created.
					// Status 2 marks the result with request id 2, which maps to -2.
					BaseHelper helper = new FolderCreateHelper(String.valueOf(folderId), result.getInputShareCode() + ":" + result.getParentPath(), attr, false);
					try {
						FolderCreateResponse response = (FolderCreateResponse) helper.process(config);
						if (response.getStatus() == 0 || response.getStatus() == 214) {
							folderCreated = true;
						}
					} catch (APIException e) {
						if (e.status == 2) {
							this.result.setRequestId(2);
						} else if (e.status == 60) {
							folderCreated = true;
						} else {
							Logger.error(false, TAG, e.getMessage(), e);
						}
					}
				}
				break;
			case CollDataBrowse:
				result = repository.listAcls(request, null);
				if (result == null) {
					resultCode = -10;
					return null;
				}
				break;
			case ProjectSpaceBrowse:
				result = repository.listAcls(request, "projectspace");
				if (result == null) {
					resultCode = -10;
					return null;
				}
				break;
			default:
			}
			if (result != null) {
				Logger.debug(true, TAG, "status = " + result.getRequestId(), null);
			}
			// Server request ids become negative task codes so they cannot collide with 1
			// (success), 2 (null request) and 0 (failure).
			if (result != null && (result.getRequestId() == 2 || result.getRequestId() == 252))
				resultCode = -2;
			else if (result != null && result.getRequestId() == 218) {
				resultCode = -218;
			} else if (result != null && result.getRequestId() == 245) {
				resultCode = -245;
			} else if (result != null && result.getRequestId() == 219) {
				resultCode = -219;
			} else {
				// Success needs a non-null item list, but an empty list still counts as success.
				if (result != null && result.getItems() != null) {
					resultCode = 1;
				} else {
					resultCode = 0;
					return null;
				}
			}
		} catch (Exception e) {
			// Any exception in the fetch becomes code 0 and is handled by the default branch.
			resultCode = 0;
			return null;
		}
		return null;
	}

	/**
	 * Empty hooks that subclasses override to receive the merged model or react to failures.
	 */
	protected void onSuccess(FolderBrowseModel browseMode) {
	};

	protected void onGeneralError() {
		result.setItems(items);
		result.setStartIndex(0);
		result.setRequestId(ResultCode.GeneralErr.getCode());
		// For shared data, the repository's message is replaced with the invalid-share text before
		// the toast.
		if (result.getBrowseType() == BrowseType.ShareDataBrowse) {
			repository.errorMessage = context.getString(R.string.invalid_share_msg);
		}
		showMessage(result, repository.errorMessage);
	};

	protected void onInvalidRequest() {
	};

	protected void onFolderNotFound() {
	};

	protected void showMessage(FolderBrowseModel browseModel, String errorMessage) {
		// Shows the message as a long toast on the application context unless
		// LinkUtils.isNullOrEmpty rejects it.
		if (!LinkUtils.isNullOrEmpty(errorMessage)) {
			Toast.makeText(context.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/* 計算兩個File Entry時間差然後決定該不該加上分類訊息 */
	private void addWithDateSeparator(List<FileEntry> items, FileEntry previousItem, FileEntry nextItem) {
		try {
			// Adds one separator when the previous and next entries fall on either side of an age
			// boundary, checking 30, 7, 2 and then 1 days. For example, a previous entry 5 days
			// old (432000 s) and a next one 10 days old (864000 s) first match at the 7-day check.
			// If parsing fails, nextItem itself is not added.
			Date previousDate = new Date(Long.parseLong(previousItem.attribute.getCreationtime()) * 1000);
			Date nextDate = new Date(Long.parseLong(nextItem.attribute.getCreationtime()) * 1000);
			long deltaSecond1 = (referenceDate.getTime() - previousDate.getTime()) / 1000;
			long deltaSecond2 = (referenceDate.getTime() - nextDate.getTime()) / 1000;

			if (deltaSecond1 < 86400 * 30 && deltaSecond2 >= 86400 * 30) {
				// 當前時間與產生此東西的時間相差30天以內
				FileEntry child = new FileEntry(EntryType.Separate, context.getString(R.string.home_recent_changes_month_ago));
				items.add(child);
			} else if (deltaSecond1 < 86400 * 7 && deltaSecond2 >= 86400 * 7) {
				// 當前時間與產生此東西的時間相差7天以內
				FileEntry child = new FileEntry(EntryType.Separate, context.getString(R.string.home_recent_changes_month));
				items.add(child);
			} else if (deltaSecond1 < 86400 * 2 && deltaSecond2 >= 86400 * 2) {
				// 當前時間與產生此東西的時間相差兩天以內
				FileEntry child = new FileEntry(EntryType.Separate, context.getString(R.string.home_recent_changes_week));
				items.add(child);
			} else if (deltaSecond1 < 86400 && deltaSecond2 >= 86400) {
				// 當前時間與產生此東西的時間相差一天以內
				FileEntry child = new FileEntry(EntryType.Separate, context.getString(R.string.home_recent_changes_yesterday));
				items.add(child);
			}
			items.add(nextItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String cacheFilePath(String code) {
		// Security mode returns null, so no cache file path is given to the repository.
		if (ConfigResources.isSecurityMode(this.context)) {
			return null;
		}
		// One cache file per request, named from request.toString() with an .xml suffix in the
		// folderBrowseCache directory.
		File localFolder = new File(StorageDirs.getInternalSubDir(this.context, "folderBrowseCache"), code + ".xml");
		return localFolder.getAbsolutePath();
	}
}
