/*
 * Shows the download queue and lets the user open a finished file, remove an entry, or pause and
 * resume it. Row positions are looked up in the shared list ASUSWebstorage.transferTasks.
 * onCreateView captures the host activity. onActivityCreated then registers this fragment for
 * transfer progress, hooks the refresh and download-clear callbacks, and calls loadQueue, which
 * runs a NavigateLoadTask and binds its adapter to the list. A tap goes through handleItemClick to
 * a list dialog, and onDownloadActionChosen applies the choice to the queue database, the
 * in-memory record and the download service binder. Progress intents arrive in onResult, which
 * updates the matching record and redraws only its visible row.
 */
package com.zallenor.asuswebstorage.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.database.DownloadQueueHelper;
import com.zallenor.asuswebstorage.model.Downloader.DownloadResult;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.task.DownloadServiceBindTask;
import com.zallenor.asuswebstorage.task.NavigateLoadTask;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.FolderBrowseFragment;
import com.zallenor.asuswebstorage.view.navigate.FileListAdapter;

import java.io.File;

public class DownloadQueueFragment extends FolderBrowseFragment implements
		IntentResultListener {
	public static final String TAG4 = DownloadQueueFragment.class
			.getSimpleName();

	private NavigateLoadTask queueLoadTask;
	private FileListAdapter queueAdapter;

	/**
	 * Cached list row of the last reported download; -1 means nothing is cached and onResult must
	 * search transferTasks.
	 */
	private int downloadPosition = -1;

	/**
	 * Deletes completed entries for the current user and device, then reloads the list. In
	 * security mode the account id is first passed through Crypto.encrypt, keyed by the preference
	 * value, so the helper receives that form of the id.
	 */
	private void saveAccountAndReload() {
		String accountId = drawerActivity.apiConfig.userid;
		if (ConfigResources.isSecurityMode(hostContext)) {
			Crypto c = new Crypto();
			accountId = c.encrypt(
					AppPreferences.getBrireRiaStatus(hostContext),
					accountId);
		}
		DownloadQueueHelper.deleteCompleteItems(hostContext, accountId,
				drawerActivity.apiConfig.deviceId);
		loadQueue();
	}

	/**
	 * Bound to the drawer's refresh menu in registerCallbacks.
	 */
	public RefreshListener2 reloadCallback = () -> loadQueue();
	
	/**
	 * Bound to the drawer's download-clear action in registerCallbacks.
	 */
	private AccountChangeCallback accountChangeCallback = new AccountChangeCallback() {
		@Override
		public void onAccountChanged() {
			saveAccountAndReload();
		}
	};

	/**
	 * Rebuilds the list listeners, then starts a fresh load. Any earlier load that is still
	 * running is cancelled first, so a slow old task cannot bind its adapter over the newer one.
	 */
	private void loadQueue() {
		initAdapters();
		if (queueLoadTask != null && !queueLoadTask.isCancelled()) {
			queueLoadTask.cancel(true);
		}
		queueLoadTask = new NavigateLoadTask(hostContext, 100) {
			@Override
			public void onAdapterReady(ArrayAdapter adapter) {
				super.onAdapterReady(adapter);
				queueAdapter = (FileListAdapter) adapter;
				bindAdapter(listView, queueAdapter, emptyView);
			}
		};
		queueLoadTask.executeOn(null, null);
	}

	private void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		handleItemClick(position);
	}

	/**
	 * A long press behaves like a tap and returns true, so the event is consumed.
	 */
	private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		handleItemClick(position);
        return true;
	}

    /**
     * Chooses the dialog for a row. Any positive status, any status of -2 or below, or a service
     * that is idle or has no current item gives the failure list with -1. Otherwise the normal
     * list is used with -2. For example, status -1 while the service is downloading gives the
     * normal list and -2, while status -3 gives the failure list and -1. Status 0 skips the dialog
     * and opens the saved file.
     */
    private void handleItemClick(int position) {
        UploadRecord download = ASUSWebstorage.transferTasks
                .get(position);

        int itemsArray;
        // -2 asks the running download to pause, -1 puts a stopped item back in the queue
        int newDownloadStatus;
        if (download.status > 0 || download.status <= -2 || !DownloadService.isDownLoading || DownloadService.nowDownloadItem == null) {
            itemsArray = R.array.download_queue_fail_item_click;
            newDownloadStatus = -1;
        } else {
            itemsArray = R.array.download_queue_item_click;
            newDownloadStatus = -2;
        }
        if (download.status == 0) {
            final File file = new File(download.savePath, download.fileName);
            ASUSWebstorage.openFile(hostContext, file, download.fileName.trim());
        } else {
            // Copied into an effectively final local so the lambda can capture it.
            int finalNewDownloadStatus = newDownloadStatus;
            DialogUtils.showListDialog(hostContext, download.fileName, itemsArray, (dialog, item) -> onDownloadActionChosen(download, finalNewDownloadStatus, position, dialog, item));
        }
    }

    /**
     * Applies the chosen dialog entry. The file built here is the ".awsdltmp" companion of the
     * download, which is deleted when the entry is removed.
     */
    private void onDownloadActionChosen(UploadRecord download, int newDownloadStatus, int position, DialogInterface dialog, int item) {
        final File file = new File(download.savePath, download.fileName + ".awsdltmp");
        switch (item) {
            case 0: //remove download
                DownloadQueueHelper.removeDownloadItem(
                        hostContext.getApplicationContext(),
                        download.index);

                // Only the adapter is told to refresh here; the record is removed through the
                // database helper.
                queueAdapter.notifyDataSetChanged();

                UploadRecord nowDownloadItem = DownloadService.nowDownloadItem;
                if (nowDownloadItem != null) {
                    // Removing the item the service is downloading right now restarts the service
                    // through startService.
                    if (download.index == nowDownloadItem.index) {
                        try {
                            ASUSWebstorage.downloadBinder.startService();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (file.exists()) {
                    boolean isDelete = file.delete();
                    if (isDelete) {
                        Log.d(TAG4, "isDelete" + isDelete);
                    }
                }

                // After a removal, the list is swapped for the empty view when nothing is left,
                // and the notification with id 9999 is cancelled.
                if (emptyView != null) {
                    if (queueAdapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        // The empty view is only drawn while the fragment is still attached,
                        // because it needs the fragment's resources.
                        if (isAdded()) {
                            showEmptyView(hostContext, R.id.s_download_queue_empty_img, R.drawable.empty_download_queue, R.id.s_download_queue_empty_txt1, hostContext.getString(R.string.no_download_record), R.id.s_download_queue_empty_txt2, "");
                        }
                        NotificationManager nm = (NotificationManager) hostContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel(9999);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }

                break;
            case 1://pause / start
                // The new status goes to the database first, then to the in-memory record at the
                // same position, so the list redraws with it straight away.
                DownloadQueueHelper.updateItemStatus(hostContext.getApplicationContext(), download.index, newDownloadStatus);
                if (newDownloadStatus == -2) {
                    // The counter is bumped only when pausing, and only when the array exists and
                    // has at least three slots.
                    if (DownloadService.downloadCnt != null) {
                        if (DownloadService.downloadCnt.length > 2) {
                            DownloadService.downloadCnt[2]++;
                        }
                    }
                }
                UploadRecord sameItem = ASUSWebstorage.transferTasks
                        .get(position);

                sameItem.status = newDownloadStatus;
                queueAdapter.notifyDataSetChanged();
                try {

                    // Only the item currently downloading is paused through the binder. Resuming,
                    // or pausing a queued item, calls resumeAll instead.
                    if ((DownloadService.nowDownloadItem != null) && (download.index == DownloadService.nowDownloadItem.index) && (newDownloadStatus == -2)) {
                        ASUSWebstorage.downloadBinder.pauseAll();
                    } else {
                        ASUSWebstorage.downloadBinder
                                .resumeAll();
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    public static DownloadQueueFragment newInstance(Bundle bundle) {
		DownloadQueueFragment fragment = new DownloadQueueFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Shows the empty message when the adapter has no rows and the list otherwise. Nothing is
	 * toggled when emptyView has not been found yet, but the adapter is always attached.
	 */
	private void bindAdapter(ListView listView, FileListAdapter adapter,
			View emptyView) {
		if (emptyView != null) {
			if (adapter.getCount() == 0) {
				listView.setVisibility(View.GONE);
				showEmptyView(hostContext, R.id.s_download_queue_empty_img,
						R.drawable.empty_download_queue,
						R.id.s_download_queue_empty_txt1,
						hostContext.getString(R.string.no_download_record),
						R.id.s_download_queue_empty_txt2, "");
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		}

		listView.setAdapter(adapter);
	}


	private void registerCallbacks() {
		drawerActivity.setRefreshMenuListener(reloadCallback);
        drawerActivity.setDownloadClearListener(accountChangeCallback);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * rootView is inflated only once and reused if the view is recreated. hostContext and
	 * drawerActivity are set here because every later handler relies on them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_download_queue,
					container, false);
		}

		hostContext = getActivity();
		drawerActivity = (BaseDrawerActivity) getActivity();

		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();
		if (ASUSWebstorage.downloadBinder == null) {
			new DownloadServiceBindTask(hostContext, false).executeOn(null, null);
		}
	}

	@Override
	public void onResult(Intent data) {
		long dlid = data.getLongExtra("dlid", -999);
		
		if (dlid > 0) {
			int sentPercent = data.getIntExtra("percent", 0);

			if (queueAdapter == null || ASUSWebstorage.transferTasks == null) {
				return;
			}

			UploadRecord uploadItem = null;
			// downloadPosition caches the row of the last reported download and is rescanned when
			// unset, past the end of the list, or pointing at another record.
			if (downloadPosition < 0 || downloadPosition >= ASUSWebstorage.transferTasks.size() || ASUSWebstorage.transferTasks.get(downloadPosition).index != dlid) {
				for (int x = 0; x < ASUSWebstorage.transferTasks.size(); x++) {
					UploadRecord uploadRecord = ASUSWebstorage.transferTasks.get(x);
					if (uploadRecord != null && uploadRecord.index == dlid) {
						downloadPosition = x;
						uploadItem = uploadRecord;
						break;
					}
				}
			} else if (downloadPosition >= 0 && downloadPosition < ASUSWebstorage.transferTasks.size()) {
				uploadItem = ASUSWebstorage.transferTasks.get(downloadPosition);
			}

			if (uploadItem != null) {
				if (sentPercent == 100) {
					uploadItem.status = DownloadResult.Success.getCode();

					queueAdapter.notifyDataSetChanged();
					downloadPosition = -1;
				} else if (sentPercent != -999) {
					uploadItem.uploadType = sentPercent;
				} else {
					uploadItem.uploadType = -1;
					downloadPosition = -1;
				}


				// Skipped while the list is scrolling, since the scroll listener sets
				// thumbnailsDisabled then and refreshes the list once scrolling stops.
				if (!queueAdapter.thumbnailsDisabled) {
					listView = (ListView) rootView
							.findViewById(R.id.s_download_queue_list);
					int firstVisible = listView.getFirstVisiblePosition();
					// This is the number of visible children, not a list position. A child's list
					// position is firstVisible plus its index, so with the first visible row 5,
					// child 2 is position 7.
					int lastVisible = listView.getChildCount();
					for (int i = 0; i < lastVisible; i++) {
						View view = listView.getChildAt(i);
						FileListAdapter.ViewHolder viewHolder = (FileListAdapter.ViewHolder) view
								.getTag();
						if (queueAdapter != null
								&& ASUSWebstorage.transferTasks != null
								&& view.getTag() != null) {
							int position = (firstVisible + i);

							if (position < ASUSWebstorage.transferTasks.size()
									&& viewHolder.getItem2() != null) {
								// Only the row of the cached download is redrawn. After a 100 or
								// -999 report downloadPosition is already -1, so no row matches
								// here.
								if (downloadPosition == position) {
									// A percentage and progress bar are shown only for a partial
									// value on a record still at status -1. Any other case shows
									// the status message and hides the bar.
									if (sentPercent > 0 && sentPercent != 100 && uploadItem.status == -1) {
										viewHolder.getPercentText().setText(sentPercent + "%");
										viewHolder.getProgressBar().setProgress(sentPercent);
										viewHolder.getProgressBar()
												.setVisibility(View.VISIBLE);
									} else {
										String text = ASUSWebstorage.getCloudStatusMessage(hostContext, uploadItem.status, "Downloader");
										viewHolder.getPercentText().setText(text);
										viewHolder.getProgressBar().setVisibility(View.GONE);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The empty view must be found before loadQueue, because bindAdapter and the removal path
		// only toggle views when emptyView is set.
		drawerActivity.setDrawerLocked(false);
		drawerActivity.getSupportActionBar().setTitle(R.string.queue_download_name);
		drawerActivity.browseType = -520;
		emptyView = rootView.findViewById(R.id.s_download_queue_empty_msg_block);
		emptyView.setVisibility(View.GONE);

		// Registers this fragment so that download progress intents reach onResult.
		drawerActivity.setFileTransferProgressListener(this);

		registerCallbacks();
		
		loadQueue();
	}

	@Override
	protected void initAdapters() {
		listView = (ListView) rootView
				.findViewById(R.id.s_download_queue_list);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
		listView.setOnItemLongClickListener((parent, view, position, id) -> onItemLongClick(parent, view, position, id));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (queueAdapter != null) {

					if (scrollState == SCROLL_STATE_IDLE) {
						queueAdapter.thumbnailsDisabled = false;
						queueAdapter.notifyDataSetChanged();
					} else if (scrollState == SCROLL_STATE_FLING
							|| scrollState == SCROLL_STATE_TOUCH_SCROLL) {
						queueAdapter.thumbnailsDisabled = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}

		});

	}
}
