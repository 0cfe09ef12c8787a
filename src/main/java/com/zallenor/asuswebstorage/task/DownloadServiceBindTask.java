/*
 * Starts and binds the download service in the background and publishes its binder in the static
 * ASUSWebstorage.downloadBinder, where other code reads it. The service is started and bound when
 * there is no binder yet, or when the service is not found running as started. Otherwise
 * resultCode becomes 2 and nothing is bound. onServiceConnected later stores the binder and
 * dismisses the progress dialog, and onServiceDisconnected clears it. If binding throws and
 * nothing was bound, resultCode -1 makes onPostExecute show a server error dialog whose button
 * finishes the activity.
 */
package com.zallenor.asuswebstorage.task;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.IDownloadService;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.util.List;

public class DownloadServiceBindTask extends ApiTask {
	public final static String TAG = DownloadServiceBindTask.class
			.getSimpleName();
	/**
	 * Holds bindService's return value; it stays false when bindService throws, which is how -1 is
	 * chosen.
	 */
	private boolean bound = false;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// ServiceConnection callbacks arrive on the main thread after the bind, so the dialog
			// may be dismissed here before or after onPostExecute does it.
			ASUSWebstorage.downloadBinder = IDownloadService.Stub.asInterface(service);
			dismissProgress();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			ASUSWebstorage.downloadBinder = null;
		}
	};

	public DownloadServiceBindTask(Context context,
			boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	/**
	 * Searches running services for the class name ASUSWebstorage.packageName plus
	 * ".DownloadService". The first match decides: true if that service was started, false
	 * otherwise; no match also gives false.
	 */
	private boolean isServiceRunning() {
		final ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (runningServiceInfo.service.getClassName().compareTo(
					ASUSWebstorage.packageName + ".DownloadService") == 0) {
				if (runningServiceInfo.started == true) {
					return true;
				} else {
					break;
				}
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			switch (resultCode) {
			case -1:
				// The context must be an Activity, because the button's click handler casts it in
				// order to finish it.
				DialogUtils.showNamedButtonDialog(
						context,
						null,
						context.getString(R.string.dialog_na_server),
						context.getString(R.string.app_continue), new
						DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity) context).finish();
						}
					});
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// 0 means a start and bind were attempted without an exception; only -1 produces a dialog
		// in onPostExecute.
		resultCode = 0;
		try {
			Intent bindIntent = new Intent(context.getApplicationContext(),
					DownloadService.class);
			bindIntent.setPackage(context.getApplicationContext()
					.getPackageName());
			// The test amounts to: there is no binder yet, or there is a binder but its service is
			// no longer running as started.
			if (ASUSWebstorage.downloadBinder == null
					|| (ASUSWebstorage.downloadBinder != null && !isServiceRunning())) {
				context.getApplicationContext().startService(bindIntent);

				try {
					bound = context.getApplicationContext().bindService(bindIntent,
							serviceConnection, Context.BIND_AUTO_CREATE);
				} catch (Exception usse) {
					if (!bound) {
						resultCode = -1;
					}
				}
			} else {
				resultCode = 2;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
