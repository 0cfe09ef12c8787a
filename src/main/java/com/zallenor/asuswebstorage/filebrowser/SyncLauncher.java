/*
 * Turns a FileListResult into UploadRecord entries and runs a FolderDownloadTask over the result's
 * folders and those records. An indeterminate, cancelable progress dialog is shown meanwhile.
 * start is the entry point: it shows the dialog, fills pendingItems through buildItems, then calls
 * runSync, whose task override closes the dialog once results are sent.
 */
package com.zallenor.asuswebstorage.filebrowser;

import android.app.ProgressDialog;
import android.content.Context;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.model.FileListResult;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.FolderDownloadTask;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Crypto;

import java.util.LinkedList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class SyncLauncher {
	
	/**
	 * buildItems fills this list and the task receives it. Nothing here clears it, so records from
	 * earlier start calls stay in it.
	 */
	private LinkedList<UploadRecord> pendingItems = new LinkedList<UploadRecord>();
	private Context context;
	private ApiConfig apiConfig;
	private FileListResult request;
	private ProgressDialog progressDialog;
	private boolean dismissed;
	
	public SyncLauncher(Context context,ApiConfig apiConfig,FileListResult request){
		this.context= context;
		this.apiConfig = apiConfig;
		this.request = request;
	}	
	private void buildItems(FileListResult result){	
		
		String userId = apiConfig.userid;
		// In security mode the stored user id is decrypted with the value from
		// AppPreferences.getBrireRiaStatus before it goes into each record.
		if(ConfigResources.isSecurityMode(context)){
			Crypto cryp = new Crypto();
			userId = cryp.decrypt(AppPreferences.getBrireRiaStatus(context), userId);
		}
		
		for(int i=0;i<result.files.length;i++){
			// fileId and version must be numeric strings, or parsing throws NumberFormatException.
			// Each record starts with the result's status.
			UploadRecord record = new UploadRecord(userId, apiConfig.deviceId, result.status, 
					Long.parseLong(result.files[i].fileId), result.path,
					result.files[i].displayName,
					result.files[i].size,
					result.files[i].uploadTime,
					Integer.parseInt(result.files[i].version));
			// each later flag overrides the earlier ones
			if(result.files[i].infected){
				record.status = UploadRecord.TYPE_UPLOAD;
			}
			if(result.files[i].privacyRisk){
				record.status = UploadRecord.TYPE_DOWNLOAD;
			}
			if(result.files[i].privacySuspect){
				record.status = UploadRecord.TYPE_SYNC;
			}
			pendingItems.add(record);
		}
	}
	private void runSync(FileListResult request){
		ApiTask task = new FolderDownloadTask(context, request.status,
				apiConfig, request.folders, pendingItems,
				request.path) {
			@Override
			protected void sendResults(List<UploadRecord> pendingRecords) {
				super.sendResults(pendingRecords);
				// Reset so that the guard in dismissDialog passes once the task has delivered its
				// results.
				dismissed = false;
				dismissDialog();
			}
		};
		// The task's own progress display is off because start already shows a dialog.
		task.setShowProgress(false);
		task.executeOn(null, null);
	}
	public void start(){
		progressDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.dialog_conn_svr), true, true, null);
		// Records are built only when files exist. With folders present runSync still runs, so 2
		// folders and 0 files send an empty record list. With neither folders nor files the dialog
		// is closed and no task runs.
		if(request.folders!=null&&request.folders.length>0){
			if(request.files!=null&&request.files.length>0){
				buildItems(request);
			}
		}else if(request.files!=null&&request.files.length>0){
			buildItems(request);
		}else{
			dismissDialog();
			return;
		}
		runSync(request);
	}

	protected void dismissDialog() {
		// Setting progressDialog to null turns a repeat call into a no-op. An exception from
		// dismiss is printed and leaves the field set.
		if(!dismissed&&progressDialog!=null){
			try{
				progressDialog.dismiss();
				progressDialog = null;
			}catch(Exception e){
				e.printStackTrace();
			}
		}			
	}
}
