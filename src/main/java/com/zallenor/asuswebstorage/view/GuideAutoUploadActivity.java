/*
 * Shows a mock folder view with a single camera-upload folder row and overlays a
 * GuideDialogFragment on that row. onCreate sets up the toolbar, reads the "UploadType" extra,
 * fills the sample row in bindViews and calls showGuide, which waits for the row's layout before
 * showing the dialog. Confirming or skipping both lead to startCameraUpload, which records that
 * the user has seen the guide, saves the account and starts SyncFolderTask. The paused flag set in
 * onPause makes onResume show the guide again after the activity comes back.
 */
package com.zallenor.asuswebstorage.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppSession;
import com.zallenor.asuswebstorage.data.records.AuthInfo;
import com.zallenor.asuswebstorage.database.AwsAccountStore;
import com.zallenor.asuswebstorage.task.SyncFolderTask;
import com.zallenor.asuswebstorage.utility.FileFilterMode;
import com.melnykov.fab.FloatingActionButton;

public class GuideAutoUploadActivity extends AppCompatActivity {
    /**
     * True from onPause until the next onResume has shown the guide again; it keeps the first
     * onResume after onCreate from showing a second dialog.
     */
    private boolean paused = false;
    private FloatingActionButton fab;
    private ActionBarDrawerToggle actionBarToggle;
    private Toolbar toolbar;
    /**
     * Read from the "UploadType" intent extra; it is null when the extra is absent, and then no
     * message is set on the dialog.
     */
    private FileFilterMode uploadType;
    private ImageView iconView;
    private ImageView menuIcon;
    private TextView topText;
    private TextView bottomSubtitle;
    private TextView modifiedDateText;
    private View browseItemView;

    /**
     * Needs a non-null current user; the flag is saved through AwsAccountStore before the sync
     * starts, so the saved account shows the guide as seen.
     */
    private void startCameraUpload() {
        AuthInfo authInfo = AppSession.getInstance().currentUser;
        authInfo.hasShowCameraUploadGuide = "Y";
        AwsAccountStore.saveAccount(ASUSWebstorage.appContext, authInfo);
        SyncFolderTask syncFolderTask = new SyncFolderTask(this, ASUSWebstorage.getApiConfig("0"), true, true, true);
        syncFolderTask.executeOn(null, null);

    }

    /**
     * Fills the placeholder row with fixed values: folder icon, the camera-upload folder name, a
     * "few seconds" date and "0 KB"; no real folder data is loaded.
     */
    private void bindViews() {
        iconView = (ImageView) findViewById(R.id.iv_item_icon);
        topText = (TextView) findViewById(R.id.toptext);
        bottomSubtitle = (TextView) findViewById(R.id.bottom_subtitle);
        modifiedDateText = (TextView) findViewById(R.id.bottom_modifieddate);
        menuIcon = (ImageView) findViewById(R.id.icon_menu);
        iconView.setImageResource(R.drawable.icon_folder);
        topText.setText(getString(R.string.brireria_cameraupload_dirname));
        menuIcon.setImageResource(R.drawable.icon_more);
        modifiedDateText.setText(getString(R.string.date_a_few_seconds));
        bottomSubtitle.setText("0 KB");
    }


    /**
     * Does nothing if the row view is not in the layout; otherwise it waits for a global layout
     * pass so the row has its size and position before the dialog targets it.
     */
    private void showGuide() {
        browseItemView = findViewById(R.id.ly_browse_item);
        if (browseItemView != null) {
            browseItemView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            GuideDialogFragment gdf = new GuideDialogFragment();
                            gdf.setTargetView(browseItemView);
                            gdf.setLayoutId(R.layout.guider_auto_upload);
                            gdf.setGuideDismissListener(GuideView.OnDismissListener.RECTANGLE);
                            gdf.show(getSupportFragmentManager(), "Guider");
                            gdf.setDismissOnTouch(false);
                            // The confirm and skip handlers both dismiss the dialog and start the
                            // upload, so either choice has the same effect.
                            gdf.setConfirmListener((dialog, which) -> {
                                gdf.dismiss();
                                startCameraUpload();
                            });
                            gdf.setSkipClickListener(view -> {
                                gdf.dismiss();
                                startCameraUpload();
                            });
                            // Only FROM_NOW and ALL set a message; any other value, or no extra at
                            // all, leaves the dialog layout's own text.
                            if (uploadType != null) {
                                switch (uploadType) {
                                    case FROM_NOW:
                                        gdf.setMessage(getString(R.string.sync_remind_new));
                                        break;
                                    case ALL:
                                        gdf.setMessage(getString(R.string.sync_remind_all));
                                        break;
                                }
                            }
                            // The listener removes itself after its first run, so each showGuide
                            // call shows one dialog even though layout passes repeat.
                            browseItemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ASUSWebstorage.setTransparentStatusBar(this);

        setContentView(R.layout.activity_guide_auto_upload);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fab = (FloatingActionButton)findViewById(R.id.fab);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);

        getSupportActionBar().setHomeButtonEnabled(true);

        // The toggle is built without a drawer layout and its drawer indicator is turned off, so
        // the toolbar keeps the icon_menu home indicator set above.
        actionBarToggle = new ActionBarDrawerToggle(this,
                null, toolbar, 0, 0);
        actionBarToggle.setDrawerIndicatorEnabled(false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.navigate_root_my_syncfolder));
        }
        // The extra must have been put as a FileFilterMode, or the cast throws ClassCastException.
        uploadType = (FileFilterMode)getIntent().getSerializableExtra("UploadType");
        bindViews();
        showGuide();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater infalter = getMenuInflater();
        infalter.inflate(R.menu.search_menu, menu);
        infalter.inflate(R.menu.view_mode_menu, menu);
        infalter.inflate(R.menu.folder_menu, menu);
        // After the three menus are inflated, the view-mode item is given the grid icon when that
        // item exists.
        MenuItem viewMode = menu.findItem(R.id.list_view_mode);
        if (viewMode != null) {
            viewMode.setIcon(androidx.core.content.ContextCompat.getDrawable(this,R.drawable.icon_gridview));
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Shows the guide again only after a pause, then clears the flag so further resumes without a
     * pause do not repeat it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            showGuide();
            paused = false;
        }

    }


}
