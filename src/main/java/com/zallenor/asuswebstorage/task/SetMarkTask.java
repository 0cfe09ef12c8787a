/*
 * Toggles the star mark on one entry. doInBackground asks the server for the opposite of
 * item.starred. Only when the server returns status 0 does onPostExecute flip the local flag,
 * refresh the adapter and update any stored offline copy.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.navigate.BrowseAdapter;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.SetMarkResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.SetMarkHelper;

public class SetMarkTask extends ApiTask {
	public final static String TAG = SetMarkTask.class.getSimpleName();
	private BrowseAdapter navigateView;
	private FileEntry item;

	public SetMarkTask(Context context, ApiConfig apiConfig, BrowseAdapter navigateView, FileEntry item) {
		this.context = context;
		this.apiConfig = apiConfig;
		this.item = item;
		this.navigateView = navigateView;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			// The flag flips only after success, so a failed request leaves the item and the list
			// unchanged.
			if (resultCode == 1) {
				item.starred = !item.starred;
				navigateView.notifyDataSetChanged();
				// Only entries already stored in OfflineFiles get their mark updated.
				if (OfflineFiles.findById(context, item.fileId) != null)
					OfflineFiles.updateMarked(context, item);
			} else {
				Toast toast = Toast.makeText(context.getApplicationContext(), R.string.dialog_na_server_fail, Toast.LENGTH_LONG);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(Void... v) {
		resultCode = 0;
		// The mark value is empty when the item is starred now, which clears the star, and "1"
		// otherwise, which sets it.
		BaseHelper helper = new SetMarkHelper(item.fileId, item.entryType == FileEntry.EntryType.Folder, item.starred ? "" : "1");
		try {
			SetMarkResponse response = (SetMarkResponse) helper.process(apiConfig);
			// A non-zero status or an APIException leaves resultCode 0, which shows the
			// server-fail toast.
			if (response.getStatus() == 0)
				resultCode = 1;
		} catch (APIException apiex) {
			Logger.error(false, TAG, apiex.getMessage(), apiex);
		}
		return null;
	}
	
	@Override
    protected void onCancelled() {
    	super.onCancelled();
    }
}
