/*
 * Shows the user's messages in a RecyclerView and handles taps, mark-all-read and clear-all.
 * onCreate builds the adapter, registers three listeners with the hosting activity and starts a
 * MessageNotificationTask; it reads rootView, context and activity, so those must already be set.
 * Each background task reports through the TaskCallback methods, and the sender tag picks the
 * branch. A message list fills the adapter and badge, a deletion empties the list, and entry
 * lookups open a folder or a file preview. Any other successful task except the nickname task
 * starts a fresh message fetch when the network is up.
 */
package com.zallenor.asuswebstorage.view;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.DeleteMessagesTask;
import com.zallenor.asuswebstorage.task.EntryInfoTask;
import com.zallenor.asuswebstorage.task.GetEntryInfoTask;
import com.zallenor.asuswebstorage.task.GetNicknamesTask;
import com.zallenor.asuswebstorage.task.MarkMessagesReadTask;
import com.zallenor.asuswebstorage.task.MessageNotificationTask;
import com.zallenor.asuswebstorage.task.OpenPreviewTask;
import com.zallenor.asuswebstorage.task.SetAccessLogTask;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.view.common.InAppBillingActivity2;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.component.FilePreviewActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.FolderBrowseFragment;
import com.zallenor.asuswebstorage.view.message.BadgeUtil;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;
import com.zallenor.asuswebstorage.view.adapter.MessageAdapter2;
import com.zallenor.asuswebstorage.view.navigate.DividerItemDecoration;
import com.zallenor.asuswebstorage.view.navigate.NavigateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.helper.MessageHelper;

public class MessageCenterFragment extends FolderBrowseFragment implements TaskCallback {

	public static final String TAG = MessageCenterFragment.class.getSimpleName();
	/**
	 * Holds the displayed messages. The click handler, the badge counting and both bulk listeners
	 * read it; initAdapters replaces it.
	 */
	private MessageAdapter2 messageAdapter;
	
	/**
	 * Sends an update with the message key and "true" off the main thread. Only a response with
	 * status 0 flips the model, redraws that row and recounts the badge. Any other response leaves
	 * the row unread.
	 */
	private void setMessageRead(MessageInfoModel messageModel, int position) {
		new AsyncTask<ApiConfig, Void, Void>() {
			@Override
			protected Void doInBackground (ApiConfig... params) {
				final ApiConfig config = params[0];
				try {
					MessageHelper msgHelper = new MessageHelper(config.chameleonDB, config.isPrivate, config.userid);
					HashMap<String,Object> result = msgHelper.update(config, messageModel.getKey(), null, "true", null);
					// A missing "status" fails the unboxing cast; the catch below prints and
					// swallows that error like any other.
					if( result != null && (int)result.get("status")==0 ) {
						// doInBackground runs on a worker thread, so the model, adapter and badge
						// changes are posted to the UI thread.
						activity.runOnUiThread(() -> 
						{
							messageModel.setRead(true);
							messageAdapter.notifyItemChanged(position);
							// The badge is recounted from the whole adapter list, not decremented,
							// so it stays consistent with what is displayed.
							int count = BadgeUtil.getBadgeCount(messageAdapter.getItems());
							BadgeUtil.updateBadge(context, count);
						});
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				return null;
			}
			
		}.execute(activity.apiConfig);		
	}
	
	/**
	 * The activity gets this through setMessageListener. Its onCancel marks every displayed
	 * message read and sends the whole list to MarkMessagesReadTask.
	 */
	private CancelCallback markAllReadListener = new CancelCallback() {
		@Override
		public void onCancel() {
			if ( messageAdapter!=null && messageAdapter.getItems() !=null ) {
				// Each copy is taken before item.setRead(true), so the task receives the prior
				// read states. For example, an unread message reaches the task with read=false
				// while its row already shows read.
				ArrayList<MessageInfoModel> msgItemList = new ArrayList<MessageInfoModel>();
				for ( MessageInfoModel item : messageAdapter.getItems() ) {
					MessageInfoModel model = new MessageInfoModel();
					model.setKey(item.getKey());
					model.setEntryId(item.getEntryId());
					model.setParentId(item.getParentId());
					model.setIsFolder(item.isFolder());
					model.setType(item.getType());
					model.setRead(item.isRead());
					model.setOwner(item.getOwner());
					model.setNickname(item.getNickname());
					model.setRootFolder(item.getRootFolder());
					model.setFname(item.getFname());
					model.setAvatarid(item.getAvatarid());
					model.setTimestamp(item.getTimestamp());
					msgItemList.add(model);
 
					item.setRead(true);
					
				}
				MarkMessagesReadTask task = new MarkMessagesReadTask(context, activity.apiConfig, msgItemList);
				task.execute();
				
				// Every row may have changed, so the whole list is redrawn rather than single
				// items.
				messageAdapter.notifyDataSetChanged();
				
				// Clear badge after mark all read.
				new AppPreferences(context, "PREF_SESSION").saveInt("badge_num", 0);
				activity.updateNavigationIcon(0);
			}
		}
	};
	
	/**
	 * The activity gets this through setMessageSetReadListener. Its onDismiss deletes every
	 * displayed message; the list is only emptied later, when taskSuccess sees
	 * DeleteMessagesTask.TAG.
	 */
	private DismissCallback clearAllListener = new DismissCallback() {
		@Override
		public void onDismiss() {
			if ( messageAdapter!=null && messageAdapter.getItems() !=null ) {

				DeleteMessagesTask task = new DeleteMessagesTask(context, activity.apiConfig, messageAdapter.getItems());
				// Without this callback the deletion's success would never reach taskSuccess, and
				// the list would keep showing deleted messages.
				task.setCallback(MessageCenterFragment.this);
				task.executeOn(null, null);

				// Clear badge after clear all messages.
				new AppPreferences(context, "PREF_SESSION").saveInt("badge_num", 0);
				activity.updateNavigationIcon(0);
			}
		}
	};
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		// Clearing first drops items that other screens left in the shared menu.
		menu.clear();
		inflater.inflate(R.menu.message_list_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An already inflated root view is reused, so the same hierarchy and RecyclerView come
		// back when the view is recreated.
		if ( rootView == null )
			rootView = inflater.inflate(R.layout.activity_notification_center, container, false);		
		context = getActivity();
		activity = (BaseDrawerActivity) getActivity();
		return rootView;
	}
	
	public static MessageCenterFragment newInstance ( Bundle args ) {
		MessageCenterFragment fragment = new MessageCenterFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Called from the activity's refresh menu; it reruns the same fetch as onCreate.
	 */
	public RefreshListener2 refreshListener = () -> MessageCenterFragment.this.reloadData();
	
	private void registerListeners() {
		activity.setMessageListener(markAllReadListener);
		activity.setMessageSetReadListener(clearAllListener);
		activity.setRefreshMenuListener(refreshListener);
	}
	
	/**
	 * Switches between the list and the empty view by item count. It cancels the status-bar
	 * notification when the list is empty or every message is read. The adapter is rebound even
	 * when emptyView is null.
	 */
	private void updateEmptyState () {
		if ( emptyView !=null ) {
			if ( messageAdapter.getItemCount() > 0 ) {
				fileRecyclerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				
				// Example: with items [read, unread], the loop breaks at index 1 and isAllRead
				// stays false, so the notification is kept.
				boolean isAllRead=true;
				for( int i = 0 ; i < messageAdapter.getItems().size() ; i++ ){
					if (messageAdapter.getItems().get(i).isRead()==false ){
						isAllRead = false;
						break;
					}
				}
				if( isAllRead==true ){
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				    notificationManager.cancel(R.drawable.noti_bar_message_icon);
				}				
				
			} else {
				fileRecyclerView.setVisibility(View.GONE);
				
				showEmptyView(context, 
						R.id.message_main_empty_img, 
						R.drawable.empty_notification, 
						R.id.message_main_empty_txt1, 
						context.getString(R.string.notice_default_page_title), 
						R.id.message_main_empty_txt2, "");
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			    notificationManager.cancel(R.drawable.noti_bar_message_icon);
			}		
		}
		fileRecyclerView.setAdapter(messageAdapter);
		messageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void reloadData () {
		// The fetched list comes back in taskSuccess under MessageNotificationTask.TAG; failures
		// come back in taskFail or taskOtherProblem.
		ApiTask msgTask = new MessageNotificationTask(context, activity.apiConfig);
		msgTask.setCallback(this);
		msgTask.executeOn(null, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity.setDrawerLocked(false);
		activity.getSupportActionBar().setTitle(context.getString(R.string.browse_page_title_message_center));
		// taskSuccess passes browseType to FilePreviewActivity as "nowBrowseType".
		activity.browseType=-517;
		
		// The empty view stays hidden until the first fetch result lets updateEmptyState decide.
		emptyView=(View) rootView.findViewById(R.id.message_main_empty_msg_block);
		emptyView.setVisibility(View.GONE);
		
		// The adapter must exist before reloadData, because the result handler calls
		// messageAdapter.setItems.
		initAdapters();
		registerListeners();
		reloadData();
	}
	
	@Override
	public void taskFail (Object sender) {
		// Only a failed message-list fetch shows a toast; failures from other tasks pass silently
		// here.
		if ( sender.equals(MessageNotificationTask.TAG) ) {
			Toast.makeText(context.getApplicationContext(), context.getString(R.string.error_msg_folder_open), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void taskOtherProblem(Object sender, Object errcode) {
		// Entry lookups report specific statuses through distinct sender strings, and each string
		// maps to its own error text.
		if ( sender.equals("GetEntryInfoHelper218") ) {
			alertDialogHelper.showMessageWithButton(context.getString(R.string.dialog_error), context.getString(R.string.cloud_status_218), context.getString(R.string.Btn_confirm));	
			alertDialogHelper.show();
		} else if ( sender.equals("GetEntryInfoHelper219") ) {
			alertDialogHelper.showMessageWithButton(context.getString(R.string.dialog_error), context.getString(R.string.cloud_status_219), context.getString(R.string.Btn_confirm));	
			alertDialogHelper.show();
		} else if ( sender.equals("GetEntryInfoHelper245") ) {
			alertDialogHelper.showMessageWithButton(context.getString(R.string.dialog_error), context.getString(R.string.relayerror_AUTHORIZATION_FAIL), context.getString(R.string.Btn_confirm));	
			alertDialogHelper.show();
		} else if ( sender.equals(MessageNotificationTask.TAG) ) {
			// The errcode must be an Integer here. A value of 2 calls refreshConfig instead of
			// showing the server error dialog.
			if ( ((Integer)errcode)==2 ) {
				refreshConfig();
			} else {
				alertDialogHelper.showMessageWithButton(context.getString(R.string.dialog_error), context.getString(R.string.dialog_na_server), context.getString(R.string.Btn_confirm));
				alertDialogHelper.show();
			}
		}
	}

	/**
	 * Dispatches on the message type. Type 1 marks the message read and opens the entry directly.
	 * Type 2 first looks up the entry, and taskSuccess handles the result. Types 3 and 4 mark the
	 * message read and show localized text; type 4 also offers a purchase path and logs the click.
	 * Any other type does nothing.
	 */
	private MessageAdapter2.OnItemClickListener itemClickListener = new MessageAdapter2.OnItemClickListener() {
		@Override
		public void onItemClick(View itemView, int position) {
			MessageInfoModel msg = messageAdapter.getItem(position);
			// Fallback text, shown when msg_key names no string resource.
			final String defMsgText = "Key對不到的預設文案～缺多語";
			if ( msg.getType() == 1.0 ) {
				if ( !msg.isRead() ) {
					setMessageRead(msg, position);
				}
				AppNavigator.openEntry(context, msg.getFname(), msg.getOwner(), msg.getEntryId(), msg.isFolder());
			} else if ( msg.getType() == 2.0 ) {
				ApiTask task;
				// A folder uses GetEntryInfoTask and a file uses EntryInfoTask; their different
				// TAGs route the result to different branches of taskSuccess.
				if ( msg.isFolder() ) {// getentryinfo4msg aka. open a folder
					task = new GetEntryInfoTask(context, activity.apiConfig, msg);
				} else {// getentryinfo4file aka. open a file
					task = new EntryInfoTask(context, activity.apiConfig, msg);
				}
				task.setCallback(MessageCenterFragment.this);
				task.executeOn(null, null);
			} else if ( msg.getType() == 3.0 ) {
				if ( !msg.isRead() ) {
					setMessageRead(msg, position);
				}
				String promptMsgText = defMsgText;
				// getIdentifier returns 0 when no string resource is named msg_key, which keeps
				// the fallback text.
				int getResourceId = context.getResources().getIdentifier(msg.msg_key, "string", context.getPackageName());
				if ( getResourceId > 0  )
					promptMsgText = context.getString(getResourceId);
				DialogUtils.showNamedButtonDialog(context, null, promptMsgText, context.getString(R.string.app_ok), null);
			}
			else if ( msg.getType() == 4.0 ) {
				if ( !msg.isRead() ) {
					setMessageRead(msg, position);
				}
				String promptMsgText = defMsgText;
				int getResourceId = context.getResources().getIdentifier(msg.msg_key, "string", context.getPackageName());
				if ( getResourceId > 0  )
					promptMsgText = context.getString(getResourceId);
				DialogUtils.showNamedButtonDialog(context, null, promptMsgText, context.getString(R.string.app_ok), (dialog, which)-> 
				{					
					// Only the characters at index 0 and 2 are read, so packageAttrs needs at
					// least three characters or substring throws. For example, "0xC" gives "0" and
					// "c" (after lowercasing) and opens in-app billing; "1xf" opens the business
					// store page; anything else opens the personal page.
					String typeString = activity.apiConfig.packageAttrs;
					String forBusiness = typeString.substring(0,1);
					String forTrial = typeString.substring(2,3);					
					if ( forBusiness.equals("0") && forTrial.toLowerCase().equals("c")){
						//Go to Payment Centre
						Intent intent = new Intent(activity, InAppBillingActivity2.class);
						startActivity(intent);
					}else{
						Uri weburi ;
						if ( forBusiness.equals("1") && forTrial.toLowerCase().equals("f")){
							weburi = Uri.parse("https://store.cloudstorage.example/business/");
						}else{
							weburi = Uri.parse("https://store.cloudstorage.example/personal/");
						}
						Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW,
								weburi);
						
						// With no app able to view the URL, an error dialog is shown instead of a
						// crash.
						try {
		                    activity.startActivity(intent);
		                } catch (ActivityNotFoundException e) {
		                    DialogUtils.showMessageDialog(context, context.getString(R.string.dialog_error), 
		            				context.getString(R.string.cannot_open_file_format_message)); 
		                }
					}
				}
				);
				// The access log is sent as soon as the dialog appears, not when its button is
				// pressed.
				final SetAccessLogTask accessLogTask = new SetAccessLogTask(context, activity.apiConfig, "/click_notification/", msg.msg_key);
				accessLogTask.execute();
			}
			
		}
	};
	
	@Override
	public void taskSuccess(Object sender, Object result) {
		// Success from any task other than the message fetch or GetNicknamesTask triggers a
		// refetch while online, so the list reflects what that task changed.
		if ( !(sender.equals(MessageNotificationTask.TAG)) ) {
			if ( ASUSWebstorage.isNetworkAvailable() ) {
				if ( !(sender.equals(GetNicknamesTask.TAG)) ) {
					ApiTask msgTask = new MessageNotificationTask(context, activity.apiConfig);
					msgTask.setCallback(this);
					msgTask.executeOn(null, null);
				}
			}
		}
		if ( sender.equals(MessageNotificationTask.TAG) ) {
			// The cast is unchecked; MessageNotificationTask must deliver an ArrayList of
			// MessageInfoModel.
			ArrayList<MessageInfoModel> msgs = (ArrayList<MessageInfoModel>) result;
			// The badge and navigation icon are set from the new list before it replaces the
			// adapter's items.
			int count = BadgeUtil.getBadgeCount(msgs);
			BadgeUtil.updateBadge(context, count);
			activity.updateNavigationIcon(count);
			
			messageAdapter.setItems((ArrayList<MessageInfoModel>) result);
			updateEmptyState();
		} else if ( sender.equals(DeleteMessagesTask.TAG) ) {
			// The list is emptied at once; the refetch started above later refills it with
			// whatever the server still returns.
			messageAdapter.setItems(new ArrayList<MessageInfoModel>());
			updateEmptyState();
		} else if ( sender.equals(GetEntryInfoTask.TAG) ) {
			FileEntry entry = (FileEntry) result;
			AppNavigator.openFolder(context, entry, 1, true, false, "", false);
		} else if ( sender.equals(EntryInfoTask.TAG) ) {
			FileEntry entry = (FileEntry) result;
			// privacyRisk decides the text when both privacy flags are set. infected is only
			// checked when neither privacy flag is set.
			if ( entry.privacyRisk || entry.privacySuspect ) {
				alertDialogHelper.showMessageWithButton(
						context.getString(R.string.file_long_click_open), 
						entry.privacyRisk ? context.getString(R.string.sensitive_personal_not_allow_open) : context.getString(R.string.omniprotect_a_doubts_nodownload),
						context.getString(R.string.Btn_confirm));		
				alertDialogHelper.show();
			} else if ( entry.infected ) {
				alertDialogHelper.showMessageWithButton(
						context.getString(R.string.file_long_click_open), 
						context.getString(R.string.data_infected_download_deny),
						context.getString(R.string.Btn_confirm));
				alertDialogHelper.show();
			} else {
				Intent intent;
				// The preview gets the entry through a single-item activeTasks list on the
				// application object, with lastOpenedIndex set to 0.
				if ( ASUSWebstorage.isVersionGreater(AppPreferences.getWrVersion(context), "1.6.0") ) {
					List<FileEntry> activeTasks = new ArrayList<FileEntry>();
					activeTasks.add(entry);
					((ASUSWebstorage)context.getApplicationContext()).activeTasks = activeTasks;
					((ASUSWebstorage)context.getApplicationContext()).lastOpenedIndex = 0;
					intent = new Intent(context, FilePreviewActivity.class);
					// The context is cast to BaseDrawerActivity, so it must be the hosting
					// activity.
					intent.putExtra("nowBrowseType", ((BaseDrawerActivity)context).browseType);
					context.startActivity(intent);
				} else {
					FileTypeHelper.MediaType mediaType = FileTypeHelper.getMediaType(entry.displayName);
					if ( mediaType == FileTypeHelper.MediaType.DOCUMENT ) {
						List<FileEntry> activeTasks = new ArrayList<FileEntry>();
						activeTasks.add(entry);
						((ASUSWebstorage)context.getApplicationContext()).activeTasks = activeTasks;				
						((ASUSWebstorage)context.getApplicationContext()).lastOpenedIndex = 0;
						
						intent = new Intent(context, com.zallenor.asuswebstorage.view.present.FilePreviewActivity.class);
						context.startActivity(intent);
					} else if ( mediaType == FileTypeHelper.MediaType.IMAGE ) {
						List<FileEntry> activeTasks = new ArrayList<FileEntry>();
						activeTasks.add(entry);
						((ASUSWebstorage)context.getApplicationContext()).activeTasks = activeTasks;
						((ASUSWebstorage)context.getApplicationContext()).lastOpenedIndex = 0;
						((ASUSWebstorage)context.getApplicationContext()).selectedIndex = 0;
						// Images also set selectedIndex. When the preview launch finishes,
						// refreshConfig runs.
						OpenPreviewTask openPreviewTask = new OpenPreviewTask(context, activity.apiConfig, entry, null) {
							@Override
							protected void onLaunchDone () {
								refreshConfig();
							}
						};
						openPreviewTask.parentFolder = entry.parentId;
						openPreviewTask.executeOn(null, null);
					} else {
						// Media types other than documents and images are opened through
						// NavigateHelper.
						NavigateHelper.openLocalFile(context, activity.apiConfig, entry);
					}
				}
			}
		}
	}
	
	@Override
	protected void initAdapters () {
		// Builds the list's decoration, layout manager and adapter.
		listDecoration = new DividerItemDecoration(context, 1);
		fileRecyclerView = rootView.findViewById(R.id.rv_notification_list);
		fileRecyclerView.addOnScrollListener (new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

		if ( fileRecyclerView.getItemDecorationCount() > 0 ) {
			for ( int i=0; i<fileRecyclerView.getItemDecorationCount(); i++ )
				fileRecyclerView.removeItemDecorationAt(i);
		}
		fileRecyclerView.addItemDecoration(listDecoration);
		fileRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		// The adapter starts empty; taskSuccess fills it once the first fetch returns.
		messageAdapter = new MessageAdapter2(context, new ArrayList<MessageInfoModel>());
		fileRecyclerView.setAdapter(messageAdapter);
		// Without this listener, taps on messages would not reach the type dispatch above.
		messageAdapter.setOnItemClickListener(itemClickListener);
	}

}
