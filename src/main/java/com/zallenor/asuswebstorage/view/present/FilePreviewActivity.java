/*
 * Pages through the application's activeTasks entries in a ViewPager, starting at
 * app.lastOpenedIndex and updating that index and the title as pages change. A tap toggles the top
 * and control bars; after they are shown, a one-second ticker hides them again. Delete confirms,
 * runs FileRemoveTask, then moves to a neighbouring page or finishes when none are left. Copy runs
 * FolderAclTask with this activity as callback, and taskSuccess builds the share link and puts it
 * on the clipboard. onStop records whether the app went to background, and onResume then asks for
 * unlock or checks the session.
 */
package com.zallenor.asuswebstorage.view.present;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.filebrowser.ShareHelper;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.FileRemoveTask;
import com.zallenor.asuswebstorage.task.FolderAclTask;
import com.zallenor.asuswebstorage.utility.AccountUtil;
import com.zallenor.asuswebstorage.utility.AppNavigator;
import com.zallenor.asuswebstorage.utility.AppProcessUtil;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.base.BaseActivity;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.component.TouchImageView;
import com.zallenor.asuswebstorage.view.navigate.PreviewPagerAdapter;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;

public class FilePreviewActivity extends BaseActivity implements TouchImageView.OnSingleTapListener, TaskCallback {

	private static final String TAG = FilePreviewActivity.class.getSimpleName();

	/**
	 * Walks the view tree depth-first: it detaches each background drawable's callback and clears
	 * the tag, then empties each ViewGroup after its children are done. Each recursive call has
	 * its own try, so an exception is printed and ends only that call.
	 */
	public static void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
				view.setTag(null);
			}

			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The idle tick count must exceed this, so the bars hide on the 11th one-second tick after a
	 * restart.
	 */
	private final int hideDelaySeconds = 10;
	private TextView pathView;
	private ApiConfig apiConfig = null;
	private Context context;
	private ASUSWebstorage app;
	private FileEntry currentItem = null;
	private Handler handler = new Handler();
	private PreviewPagerAdapter adapter = null;
	private ViewPager pager;
	private int idleSeconds = 0;
	/**
	 * Set in onStop when the app went to background; onResume reads it to decide on an unlock
	 * request, then clears it.
	 */
	private boolean inBackground = false;

	/**
	 * Reposts itself every second until idleSeconds exceeds hideDelaySeconds, then hides the bars
	 * via toggleActionBars, which also removes any still-pending tick.
	 */
	Runnable autoHideRunnable = new Runnable() {

		@Override
		public void run() {
			idleSeconds++;
			if (idleSeconds > hideDelaySeconds) {
				toggleActionBars();
			} else {
				handler.postDelayed(autoHideRunnable, 1000);
			}
		}

	};

	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// The index is kept on the application object, and deleteFunction reads it to choose
			// the page after a removal. The bounds check keeps currentItem from reading outside
			// activeTasks.
			app.lastOpenedIndex = position;
			if (app.activeTasks != null && app.activeTasks.size() > 0
					&& app.lastOpenedIndex >= 0
					&& app.activeTasks.size() > app.lastOpenedIndex) {
				currentItem = app.activeTasks.get(app.lastOpenedIndex);
				pathView.setText(currentItem.displayName);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Empty
		}

		@Override
		public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
			// Empty
		}
	};

	private void checkSession() {
		// Always checks the area "0" config, whatever area the intent named; an invalid session
		// exits the app.
		ApiConfig cfg = ASUSWebstorage.getApiConfig("0");
		if (ASUSWebstorage.isSessionInvalid(cfg)) {
			ASUSWebstorage.exitApp(this);
		}
	}

	private void initViews() {
		findViewById(R.id.shareBt).setVisibility(View.GONE);
		findViewById(R.id.copyBt).setVisibility(View.GONE);
		pathView = (TextView) findViewById(R.id.mPath);
		pager = (ViewPager) findViewById(R.id.pager);

		// currentItem and the title are set only when lastOpenedIndex lies within activeTasks;
		// otherwise currentItem keeps its earlier value.
		if (app != null && app.activeTasks != null && app.activeTasks.size() > 0) {
			if (app.lastOpenedIndex >= 0) {
				if (app.activeTasks.size() > app.lastOpenedIndex) {
					currentItem = app.activeTasks.get(app.lastOpenedIndex);
					pathView.setText(currentItem.displayName);
				}
			}
		}

		pager.addOnPageChangeListener(pageListener);

		// Every touch on the pager is fed to this detector. onTouch returns false so the pager
		// still handles swipes, and a confirmed single tap toggles the bars.
		final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				toggleActionBars();
				return false;
			}

		});

		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}

		});

		pager.setAdapter(adapter);

		if (app != null) {
			// Set after setAdapter so the pager has pages to move to.
			pager.setCurrentItem(app.lastOpenedIndex);
		}

		if (getIntent().getBooleanExtra("shareBtnGone", false)) {
			findViewById(R.id.copyBt).setVisibility(View.GONE);
		}

		// Delete is hidden when the caller marks the preview read-only or the opening entry is
		// read-only. This is decided once, for the entry shown at creation.
		if (getIntent().getBooleanExtra("isOnlyRead", false) || (currentItem != null && currentItem.readOnly)) {
			findViewById(R.id.deleteBt).setVisibility(View.GONE);
		}

	}

	private void initData() {
		// A non-blank area replaces the area "0" config set in onCreate; otherwise that config
		// stays.
		String area = getIntent().getStringExtra("area");
		getIntent().getStringExtra("parentFolder");

		if (area != null && area.trim().length() > 0) {
			apiConfig = ASUSWebstorage.getApiConfig(area);
		}

		context = this;
		app = (ASUSWebstorage) getApplication();

		// Login is opened, but the method carries on, so the adapter below is still built with
		// this config.
		if (apiConfig == null || apiConfig.userid == null
				|| apiConfig.userid.trim().length() == 0
				|| apiConfig.getToken() == null) {
			AppNavigator.openLogin(this);
		}

		adapter = new PreviewPagerAdapter(context, app.activeTasks, apiConfig);

	}

	private void restartAutoHide() {
		// Resets the idle count and schedules the first tick one second later.
		idleSeconds = 0;
		handler.postDelayed(autoHideRunnable, 1000);
	}

	public void backFunction(View v) {
		// Loading is cancelled before finishing; the back key also comes through here.
		adapter.cancelLoading();
		this.finish();
	}

	public void copyFunction(View v) {
		// This activity is the callback, so the result reaches taskSuccess. The task gets whether
		// the current entry is a folder, whether its backupFlag is "1", and its fileId.
		TaskCallback callback = this;
		ApiTask task = new FolderAclTask(this, this.apiConfig,
				this.currentItem.entryType == FileEntry.EntryType.Folder,
				this.currentItem.backupFlag.equals("1"),
				this.currentItem.fileId, true, callback);
		task.executeOn(null, null);
	}

	public void deleteFunction(View v) {
		DialogUtils.showTwoButtonDialog(context,
				context.getString(R.string.long_click_delete),
				String.format(
						context.getString(R.string.dialog_delete_confirm),
						currentItem.displayName),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						ApiTask task = new FileRemoveTask(context, apiConfig,
								currentItem) {

							private void selectPage(int position) {
								pageListener.onPageSelected(position);
							}

							@Override
							protected void onRemoveSuccess() {
								super.onRemoveSuccess();
								adapter.entries.remove(currentItem);
								int totalCount = adapter.entries.size();
								// The same index is kept unless it now lies past the end. Deleting
								// the last of 4 pages (index 3, now 3 left) moves to index 2. With
								// 1 left it moves to 0, and with none left the activity finishes.
								int pageSelection = app.lastOpenedIndex;
								if (pageSelection >= totalCount) {
									if (pageSelection >= totalCount && totalCount > 1) {
										pageSelection -= 1;
									} else if (totalCount == 1) {
										pageSelection = 0;
									} else {
										pageSelection = -1;
									}
								}
								if (pageSelection == -1) {
									FilePreviewActivity.this.finish();
								} else {
									final int pos = pageSelection;
									// Calls pageListener directly rather than moving the pager, so
									// lastOpenedIndex, currentItem and the title follow the new
									// position. Posting runs it after adapter.refresh below.
									pager.post(() -> selectPage(pos));
									adapter.refresh();
								}
							}

						};
						task.executeOn(null, null);
					}
				}, null);
	}

	public void shareFunction(View v) {
		if (currentItem != null) {
			new ShareHelper(this, apiConfig).share(currentItem);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 9999, result 2 opens the home screen and result 1 does nothing.
		if (requestCode == 9999) {
			switch (resultCode) {
				case 1:
					break;
				case 2:
					AppNavigator.openHome(this);
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_preview_page);
		// Default config for area "0". initData must come before initViews, which uses the app and
		// adapter that initData creates.
		apiConfig = ASUSWebstorage.getApiConfig("0");
		initData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches drawables from the whole root layout tree.
		unbindDrawables(findViewById(R.id.rootLayout));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backFunction(null);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Re-runs initData to rebuild config, app and adapter fields, then restarts the hide timer
		// if the bars are up.
		initData();
		restartHideTimerIfShown();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A file opened from this app does not count as going to background, so no unlock is
		// requested for it.
		if (ASUSWebstorage.fileOpened) {
			inBackground = false;
			ASUSWebstorage.fileOpened = false;
		}

		// Returning from background with a session asks for unlock; in every other case only the
		// session check runs.
		if (AccountUtil.hasSession(this) && inBackground) {
			AppNavigator.requestUnlock(this);
		} else {
			checkSession();
		}
		inBackground = false;
		restartHideTimerIfShown();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// If the flag is still set from an earlier stop, this stop clears it and skips the
		// background check.
		if (inBackground) {
			inBackground = false;
			return;
		}
		boolean tmp = AppProcessUtil.isActivityInBackground(this);
		Logger.info(false, TAG, "is Background : " + tmp, null);
		this.inBackground = tmp;
	}

	@Override
	public void onSingleTap() {
		toggleActionBars();
	}

	@Override
	public void taskFail(Object param1) {
		// Empty
	}

	@Override
	public void taskOtherProblem(Object param1, Object param2) {
		// Empty
	}

	@Override
	public void taskSuccess(Object param1, Object param2) {
		// param2 is cast to GetAclResponse and read through its GetAdvancedSharecodeResponse type
		// for the share code.
		GetAdvancedSharecodeResponse response = (GetAclResponse) param2;
		String sharecode = response.getSharecode();
		String cloudStorageWebSite = "https://www.share.example/navigate/s/" + sharecode;
		String navigat = apiConfig.navigat;

		// The base is chosen in order: the navigat host if it is non-blank, else the configured
		// share-link prefix with the code appended directly, else the default built above.
		if (navigat != null && navigat.trim().length() > 0) {
			cloudStorageWebSite = "https://" + apiConfig.navigat + "/navigate/s/" + sharecode;
		} else if (ConfigResources.getShareLink(getApplicationContext()) != null) {
			cloudStorageWebSite = ConfigResources.getShareLink(getApplicationContext()) + sharecode;
		}

		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("copyShareLink", cloudStorageWebSite);
		clipboard.setPrimaryClip(clip);

		Toast.makeText(getApplicationContext(),
				R.string.msg_selected_content, Toast.LENGTH_LONG)
				.show();
	}

	protected void restartHideTimerIfShown() {
		// The timer restarts only while the top bar is visible, so hidden bars stay hidden.
		if (findViewById(R.id.action_bar) != null
				&& findViewById(R.id.action_bar).getVisibility() == View.VISIBLE) {
			restartAutoHide();
		}
	}

	public void toggleActionBars() {
		int toggleResult = 0;
		int visibility;
		// Any pending tick is removed first, so at most one timer chain follows a toggle.
		handler.removeCallbacks(autoHideRunnable);

		if (findViewById(R.id.action_bar) != null) {
			visibility = findViewById(R.id.action_bar).getVisibility();
			findViewById(R.id.action_bar).setVisibility(
					visibility == View.GONE ? View.VISIBLE : View.GONE);
			// toggleResult becomes 1 only when the top bar went from GONE to VISIBLE. The control
			// bar just flips and does not affect it.
			toggleResult = visibility == View.GONE ? 1 : 0;
		}

		if (findViewById(R.id.s_preview_control_action_bar) != null) {
			visibility = findViewById(R.id.s_preview_control_action_bar).getVisibility();
			findViewById(R.id.s_preview_control_action_bar).setVisibility(
					visibility == View.GONE ? View.VISIBLE : View.GONE);
		}

		// Bars just became visible: hide them again after the idle delay
		if (toggleResult != 0) {
			restartAutoHide();
		}

	}

}
