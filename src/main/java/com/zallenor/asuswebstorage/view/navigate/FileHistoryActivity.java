/*
 * Shows a file's version list and downloads a chosen version. onCreate reads the FileEntry and
 * area from the extras, picks the matching ApiConfig and starts FileHistoryTask with this activity
 * as its callback; taskSuccess then fills the adapter. A row tap passes the download gates, stores
 * the version in pendingVersion and opens the folder picker. onActivityResult builds an
 * UploadRecord for that version and starts FolderRemoveTask with the picked tree.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.services.DownloadService;
import com.zallenor.asuswebstorage.task.FileHistoryTask;
import com.zallenor.asuswebstorage.task.FolderRemoveTask;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.view.adapter.FileHistoryAdapter;
import com.zallenor.asuswebstorage.view.common.BaseToolbarActivity;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetFileHistoryResponse;
import net.obmevia.aws.api.entity.HistoryFileInfo;

/**
 * Version history of one file (extras: the FileEntry bundle, "area", "createTime"). A row's menu
 * button downloads that version into a device folder the user picks.
 */
public class FileHistoryActivity extends BaseToolbarActivity implements TaskCallback {
    /**
     * Request code shared by startActivityForResult and the check in onActivityResult, so results
     * for other requests are ignored.
     */
    private static final int REQUEST_DOWNLOAD_FOLDER = 48;

    private FileEntry entry;
    private int area;
    private ApiConfig apiConfig;
    private FileHistoryAdapter adapter;
    /**
     * Set just before the picker opens and read when its result arrives; as a plain field it is
     * not kept if the activity is recreated, and the null check in onActivityResult then drops the
     * result.
     */
    private HistoryFileInfo pendingVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entry = new FileEntry(getIntent().getExtras());
        // A missing extra gives area 0, and its text form keys the ApiConfig lookup, so 0 selects
        // the config stored for area "0".
        area = getIntent().getIntExtra("area", 0);
        apiConfig = ASUSWebstorage.getApiConfig(String.valueOf(area));

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileHistoryAdapter(this, entry.displayName, new ArrayList<HistoryFileInfo>());
        // position indexes the adapter's current items, so a tap reads the version that row shows.
        adapter.setOnItemClickListener((view, position) -> requestDownloadFolder(adapter.getItems().get(position)));
        list.setAdapter(adapter);
        setContentView(list);

        getSupportActionBar().setTitle(entry.displayName);
        String created = getIntent().getStringExtra("createTime"); // seconds, as the service gives them
        // The extra is in seconds and DateFormats takes milliseconds, so "60" becomes 60000. A
        // missing extra clears the subtitle, and text that is not a number makes parseLong throw.
        getSupportActionBar().setSubtitle(created == null ? null : DateFormats.format(DateFormats.CREATED_TIME_FORMAT, Long.parseLong(created) * 1000L));
        setNavigationListener(this::finish);

        // This activity is both context and callback, so the result lands in taskSuccess, taskFail
        // or taskOtherProblem below.
        new FileHistoryTask(this, apiConfig, entry.fileId, this).executeOn(null, null);
    }

    private void requestDownloadFolder(HistoryFileInfo version) {
        // The same gates as a download from the item menu.
        if (apiConfig.enableDownloadAndOpen != 1) {
            DialogUtils.showMessageDialog(this, null, getString(R.string.package_not_allow_download_message));
        } else if ((version.isPrivacyRisk() || version.isPrivacySuspect()) && apiConfig.blockPrivacyRiskDownload == 1) {
            DialogUtils.showNamedButtonDialog(this, getString(R.string.file_long_click_download_to),
                    getString(version.isPrivacyRisk() ? R.string.omniprotect_a_sensitive_nodownload : R.string.omniprotect_a_doubts_nodownload),
                    getString(R.string.Btn_confirm), null);
        } else {
            pendingVersion = version;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // The persistable grant lets access to the picked tree be kept, and the prefix grant
            // covers every document under it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_DOWNLOAD_FOLDER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this request, a confirmed pick that has data, and a version still pending;
        // a cancelled picker does nothing.
        if (requestCode == REQUEST_DOWNLOAD_FOLDER && resultCode == RESULT_OK && data != null && pendingVersion != null) {
            UploadRecord record = new UploadRecord();
            // fileId is text in FileEntry and a long in the record, so a non-numeric id makes
            // parseLong throw here.
            record.fileId = Long.parseLong(entry.fileId);
            record.homeId = apiConfig.deviceId;
            record.areaId = area;
            record.fileSize = pendingVersion.getSize();
            record.fileUploadTime = entry.uploadTime;
            // DownloadService asks for this version ("ve") instead of the current one.
            record.version = Integer.parseInt(pendingVersion.getVersion().trim());
            // A static field, so the value is shared by every later download in the process; it is
            // set before the task starts.
            DownloadService.downloadType = 1;
            // data.getData() is the picked tree URI, passed as text together with the record, the
            // user id and the display name.
            new FolderRemoveTask(this, data.getData().toString(), record, apiConfig.userid, entry.displayName).executeOn(null, null);
        }
    }

    @Override
    public void taskSuccess(Object taskResult, Object content) {
        // content must be a GetFileHistoryResponse; its file list replaces the adapter's items and
        // the whole list is redrawn.
        adapter.setItems(((GetFileHistoryResponse) content).getFileList());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void taskFail(Object taskResult) {
        DialogUtils.showMessageDialog(this, null, getString(R.string.dialog_na_server));
    }

    @Override
    public void taskOtherProblem(Object taskResult, Object message) {
        // Uses the text the task passed when there is one, else the same dialog_na_server text as
        // taskFail.
        DialogUtils.showMessageDialog(this, null, message != null ? message.toString() : getString(R.string.dialog_na_server));
    }
}
