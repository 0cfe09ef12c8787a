/*
 * Fetches one entry's details into a FileEntry and hands it to the callback, without a progress
 * dialog. When built from a MessageInfoModel, the task takes the folder flag and entry id from the
 * message. If that message is unread, it marks it as read before the lookup. When built from a
 * flag and an id, it skips that step and can fill a FileEntry the caller passes in. resultCode 1
 * sends the FileEntry to taskSuccess, -2 sends errorMessage and entryId to taskOtherProblem, and
 * any other code is a failure.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.view.message.MessageInfoModel;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import net.obmevia.aws.api.helper.MessageHelper;

public class EntryInfoTask extends ApiTask{
	public static final String TAG = EntryInfoTask.class.getSimpleName();
	private MessageInfoModel msginfo;
	private boolean isFolder;
	private long entryId;
	private FileEntry fileInfo;
	private String errorMessage;
	

	public EntryInfoTask(Context context, ApiConfig apiConfig,MessageInfoModel msginfo) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.resultCode = -9999;
		this.showProgress = false;
		this.msginfo = msginfo;
		this.isFolder=msginfo.isFolder()?true:false;
		// The message's entry id must parse as a long, otherwise the constructor throws.
		this.entryId=Long.parseLong(msginfo.getEntryId());
		fileInfo=new FileEntry();
	}
	
	public EntryInfoTask(Context context, ApiConfig apiConfig,boolean isFolder,long entryId) {
		this(context,apiConfig, isFolder, entryId,null);
	}	
	
	public EntryInfoTask(Context context, ApiConfig apiConfig,boolean isFolder,long entryId,FileEntry fileInfo) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.resultCode = -9999;
		this.showProgress = false;
		this.isFolder=isFolder;
		this.entryId=entryId;	
		// A supplied FileEntry is filled in place, so the caller's object carries the results;
		// null gets a new one.
		if(fileInfo==null)
		{
			this.fileInfo=new FileEntry();
		}else this.fileInfo=fileInfo;
		
		this.msginfo=null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// No try surrounds these calls, so callback must be set before execution.
		if(resultCode==1)
		{
			callback.taskSuccess(TAG, fileInfo);
		}else if (resultCode==-2){
			// This branch passes the error message and entry id, not TAG.
			callback.taskOtherProblem(errorMessage, entryId);
		}	else callback.taskFail(TAG);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// -1 stays when apiConfig is null, or when the lookup returns null, a non-zero status or
		// an infected entry, which leads to taskFail.
		this.resultCode=-1;
		if (apiConfig!=null)
		{
			try {	
				
				  if(msginfo!=null&&!msginfo.isRead())
				  {
				    MessageHelper helper = new MessageHelper(apiConfig.chameleonDB, apiConfig.isPrivate, apiConfig.userid);				   
				    // If this update throws, the entry lookup is skipped and the result is -2.
				    helper.update(apiConfig, msginfo.getKey(), null, "true", null);
				  }
				  GetEntryInfoHelper getEntryInfoHelper = new GetEntryInfoHelper(isFolder, entryId);
				  GetEntryInfoResponse response = (GetEntryInfoResponse)getEntryInfoHelper.process(apiConfig);
				  if (response!=null&&response.getStatus() == 0&& !response.getIsInfected()) {
					fileInfo.fileId = entryId + "";
					// areaid must parse as an int; a NumberFormatException here gives -2 with
					// fileInfo already partly filled.
					fileInfo.count=Integer.parseInt(apiConfig.areaid);
					fileInfo.displayName = response.getDisplay();
					fileInfo.parentId = response.getParent();
					fileInfo.entryType = isFolder ? FileEntry.EntryType.Folder
							: FileEntry.EntryType.File;
					fileInfo.size = response.getFileSize();
					fileInfo.attribute=response.getAttribute();
					fileInfo.isOwner="";
					// The backup flag is stored as the string "1" or "0".
					fileInfo.backupFlag= response.getIsBackup()?"1" : "0";
					fileInfo.infected= response.getIsInfected();
					fileInfo.iconRes=FileTypeHelper.getIconResId(fileInfo.displayName,fileInfo.entryType);
					fileInfo.version=String.valueOf(response.getHeadVersion());
					fileInfo.privacyRisk= response.isPrivacyRisk();
					fileInfo.privacySuspect= response.isPrivacySuspect();
					this.resultCode=1;
				  }
			} catch (Exception ex) {
				ex.printStackTrace();
				errorMessage=ex.getMessage();
				this.resultCode=-2;
			}		
		}
		return null;
	}
	

}
