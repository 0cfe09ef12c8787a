/*
 * Renames a cloud folder on a background thread. On a status-0 reply it updates the local
 * FileEntry and the offline-files record, then calls the onSuccess hook. Any other outcome shows a
 * toast chosen by its status.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.utility.Logger;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FolderRenameResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FolderRenameHelper;

public class FolderRenameTask extends ApiTask {
	public static final String TAG = FolderRenameTask.class.getSimpleName();
	private FileEntry folder;
	private String newName;
	private boolean includeHidden;
	
	public FolderRenameTask(Context context, ApiConfig apiConfig, FileEntry folder, String newName, boolean includeHidden) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.folder = folder;
		this.newName = newName;
		this.includeHidden = includeHidden;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			switch(resultCode) {
			// resultCode is 1 only when the server returned status 0. Otherwise it holds the
			// server's or the APIException's status, or 0 when newName was null.
			case 1:
				// The in-memory name changes before the offline database is updated, so both agree
				// before onSuccess runs.
				folder.displayName = newName;
				OfflineFiles.renameItem(context, folder, newName);
				onSuccess();
				break;
			case 245 :
                Toast.makeText(context, context.getString(R.string.access_file_permission_denied), Toast.LENGTH_LONG).show();
                break;
			case 214 :
				Toast.makeText(context, context.getString(R.string.cloud_status_214), Toast.LENGTH_LONG).show();
				break;
			// Status 60 shows the same message as 214.
			case 60 :
				Toast.makeText(context, context.getString(R.string.cloud_status_214), Toast.LENGTH_LONG).show();
				break;
			case 218 :
				Toast.makeText(context, context.getString(R.string.cloud_status_218), Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(context,
						context.getString(R.string.dialog_na_server_fail), Toast.LENGTH_LONG).show();
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This is an empty hook for subclasses. It runs on the UI thread only after a successful
	 * rename has been applied locally.
	 */
	protected void onSuccess() {
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Reset first so that a null newName ends in the default toast.
		resultCode = 0;
		try {
			if(newName != null) {
				// The folder counts as encrypted only when its encrypted field equals "1"; a null
				// value counts as not encrypted.
				BaseHelper helper = new FolderRenameHelper(folder.fileId, "1".equals(folder.encrypted), false, newName, includeHidden);
				FolderRenameResponse response = (FolderRenameResponse) helper.process(apiConfig);
				// Statuses the helper does not throw (214 and 60) pick their toast too.
				resultCode = response.getStatus() == 0 ? 1 : response.getStatus();
			}
		} catch (APIException e) {
			Logger.error(false, TAG, e.getMessage(), e);
			// The thrown status flows into the same switch as a returned one, so for example 245
			// shows the permission-denied toast.
			resultCode = e.status;
		}
		return null;
	}
}
