/*
 * Shows a one-row list describing the first stored account and its space. onCreate inflates the
 * layout, initContentView prepares the title, list and back navigation, and populateList then
 * builds a TransferTask from the account and its area "0" config. That row is filled with the
 * expiry date and capacity and bound through BrowsePanelAdapter. If no config is found, the
 * activity finishes at once.
 */
package com.zallenor.asuswebstorage.view.others;

import android.os.Bundle;
import android.widget.ListView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.AuthInfo;
import com.zallenor.asuswebstorage.database.AccountConfigStore;
import com.zallenor.asuswebstorage.database.AwsAccountStore;
import com.zallenor.asuswebstorage.model.TransferTask;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.view.adapter.BrowsePanelAdapter;
import com.zallenor.asuswebstorage.view.common.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class ConsoleActivity extends BaseToolbarActivity {
    @SuppressWarnings("unused")
    private static final String TAG = ConsoleActivity.class.getSimpleName();
    private List<TransferTask> items;
    private ListView listView;

    /**
     * A method reference to finish, so the toolbar navigation button closes the activity.
     */
    private NavigationListener finishAction = this::finish;

    private void initContentView() {
        getSupportActionBar().setTitle(getString(R.string.setting_app_info_title_space_info));
        items = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listView_panel);
        setNavigationListener(finishAction);
    }

    /**
     * Always returns a TransferTask; with no stored account its kind and apiConfig stay at their
     * defaults, and populateList checks apiConfig for that case.
     */
    private TransferTask buildPanelInfo() {
        TransferTask item = new TransferTask();
        AuthInfo info = AwsAccountStore.getFirstAccount(ASUSWebstorage.appContext);
        if (info != null) {
            ApiConfig cfg = AccountConfigStore.getAccountConfig(ASUSWebstorage.appContext, info.userId, "0");
            item.kind = info;
            item.apiConfig = cfg;
        }
        return item;
    }

    private void populateList() {
        TransferTask panel = buildPanelInfo();
        // With no stored account there is nothing to show, and BrowsePanelAdapter reads the account.
        if (panel.apiConfig == null) {
            finish();
            return;
        }
        // With retryCount 1, the click listener below never selects this row, because it selects
        // only rows whose retryCount is 0.
        panel.retryCount = 1;
        panel.name = panel.apiConfig.expireDate;
        // The expiry text is read as year-first: the part before the first dash is parsed as a
        // year. A year more than 50 past 2015 (2066 gives diff 51) blanks the shown date. indexOf
        // > 0 also skips text that starts with a dash, and a non-numeric year is printed and the
        // date kept.
        if (!LinkUtils.isNullOrEmpty(panel.name)
                && panel.name.indexOf("-") > 0) {
            try {
                int expiredYear = Integer.parseInt(panel.name
                        .substring(0, panel.name.indexOf("-")));
                int diff = expiredYear - 2015;
                if (diff > 50) {
                    panel.name = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty or null capacity leaves byteSize at its default.
        if (!LinkUtils.isNullOrEmpty(panel.apiConfig.capacity)) {
            panel.byteSize = Long.parseLong(panel.apiConfig.capacity);
        }
        items.add(panel);
        BrowsePanelAdapter adapter = new BrowsePanelAdapter(this, items);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(
                (parent, view, position, id) -> {
                    TransferTask file = (TransferTask) parent
                            .getItemAtPosition(position);
                    if (file.retryCount == 0) {
                        adapter.setSelectedItem(position);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panel);
        // initContentView has to run first, because populateList adds to items and uses listView,
        // which it creates.
        initContentView();
        populateList();
    }
}
