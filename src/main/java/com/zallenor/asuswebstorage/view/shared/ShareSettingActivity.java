/*
 * Hosts the sharing-settings screens for one entry by swapping fragments inside a single
 * container. onCreate copies the launching intent's extras into protected fields and shows the
 * root settings fragment. The go methods push the add-member, manage-member, search, search-result
 * and security fragments onto the back stack, and onBackPressed pops them before finishing the
 * activity. Getters expose entry state and an in-memory acl list. sendShareNotification chains two
 * tasks: an ACL request whose share code builds a link, then an email task that carries it.
 */
package com.zallenor.asuswebstorage.view.shared;

import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.task.FolderAclTask;
import com.zallenor.asuswebstorage.task.ShareEmailTask;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.common.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;
import net.obmevia.aws.api.entity.SearchMember;

public class ShareSettingActivity extends BaseToolbarActivity {

    public static final String TAG = ShareSettingActivity.class.getSimpleName();

    /**
     * Only setAcls assigns this and loadExtras never touches it, so getAcls returns null until
     * setAcls is called.
     */
    private ArrayList<Acl> acls;

    protected String entryId;
    protected String displayName;
    protected String parentId;
    protected String ownerId;
    protected String contributorId;
    protected long fiSize;
    protected boolean isFolder;
    protected boolean isBackup = false;
    protected boolean isProjectSpaceFolder = false;

    protected boolean isInfected;
    protected boolean isPrivacyRisk;
    protected boolean isPrivacySuspect;

    protected int specialAccess;
    protected boolean isFromShare;

    /**
     * With no extras bundle, every field keeps its Java default. isFolder is then false, although
     * a bundle that merely lacks the key yields true.
     */
    private void loadExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            entryId = extras.getString("entryId");
            displayName = extras.getString("displayName");
            parentId = extras.getString("parentId");
            ownerId = extras.getString("owner_id");
            contributorId = extras.getString("contributor_id");
            fiSize = extras.getLong("fiSize", 0L);
            isFolder = extras.getBoolean("isFolder", true);
            isBackup = extras.getBoolean("isBackup", false);
            isProjectSpaceFolder = extras.getBoolean("isProjectSpaceFolder", false);

            isInfected = extras.getBoolean("isinfected");
            isPrivacyRisk = extras.getBoolean("isprivacyrisk");
            isPrivacySuspect = extras.getBoolean("isprivacysuspect");

            specialAccess = extras.getInt("special_access", -333);
            isFromShare = extras.getBoolean("isFromShare", false);
        }
    }

    /**
     * A focused view is needed for its window token, so nothing is hidden when no view has focus.
     * HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
     */
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    public ArrayList<Acl> getAcls() {
        return acls;
    }

    public void setAcls(ArrayList<Acl> acls) {
        this.acls = acls;
    }

    /**
     * The result becomes the task's group id in sendShareNotification. Non-project entries give
     * null.
     */
    public String getSpaceType() {
        if (isProjectSpaceFolder) {
            return "projectspace";
        } else return null;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Fragments pushed by the go methods are popped one at a time. The activity closes only at the
     * root settings fragment, whose transaction is not on the back stack. The keyboard is hidden
     * first so it does not stay over the revealed fragment.
     */
    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Logger.debug(true, TAG, "onBackPressed count:" + count, null);
        if (count == 0) {
            super.onBackPressed();
        } else {
            hideKeyBoard();
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The layout must be set before goShareSetting because it supplies the fl_share_setting
     * container. Extras are loaded before the first fragment appears.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_setting);
        getSupportActionBar().setTitle(R.string.title_sharing_settings);
        setNavigationListener(() -> onBackPressed());
        loadExtras();
        goShareSetting();
    }

    /**
     * Falls back to the userid of the ApiConfig fetched with key "0" when the intent carried no
     * owner_id.
     */
    public String getOwnerId() {
        if (ownerId != null) {
            return ownerId;
        } else {
            String userid = ASUSWebstorage.getApiConfig("0").userid;
            return userid;
        }
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Writes isFromShare into the caller's bundle, so the caller sees that change. addToBackStack
     * lets Back return to the previous fragment.
     */
    public void goAddMember(Bundle args) {
        Logger.debug(true, TAG, "goAddMember", null);
        args.putBoolean("isFromShare", isFromShare);
        getSupportActionBar().setTitle(R.string.shares_setting_add_member);
        AddMemberFragment fragment = AddMemberFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fl_share_setting, fragment).commit();
    }

    public void goManageMember(Bundle args) {
        Logger.debug(true, TAG, "goManageMember", null);
        args.putBoolean("isFromShare", isFromShare);
        getSupportActionBar().setTitle(R.string.sharing_setting_item_collaborator);
        ShareMembersFragment fragment = ShareMembersFragment.newInstance(args);
        // Unlike the other pushes, this back-stack entry is named with ShareMembersFragment.TAG.
        getSupportFragmentManager().beginTransaction().addToBackStack(ShareMembersFragment.TAG).replace(R.id.fl_share_setting, fragment).commit();
    }

    /**
     * Keeps the current toolbar title and does not add isFromShare to args.
     */
    public void goSearchMember(Bundle args) {
        Logger.debug(true, TAG, "goSearchMember", null);
        ShareSearchFragment fragment = ShareSearchFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fl_share_setting, fragment).commit();
    }

    public void goSearchMemberResults(Bundle args, List<SearchMember> members) {
        Logger.debug(true, TAG, "goSearchMember", null);
        getSupportActionBar().setTitle(getString(R.string.new_lookup_ui_search_member));
        ShareMemberAddFragment fragment = ShareMemberAddFragment.newInstance(args, members);
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fl_share_setting, fragment).commit();
    }

    public void goSettingSecurity(Bundle args) {
        Logger.debug(true, TAG, "goSettingSecurity", null);
        getSupportActionBar().setTitle(R.string.Share_link_security_settings);
        ShareSecurityFragment fragment = ShareSecurityFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fl_share_setting, fragment).commit();
    }

    public void goShareSetting() {
        Logger.debug(true, TAG, "goShareSetting", null);
        getSupportActionBar().setTitle(R.string.title_sharing_settings);
        // The fragment is built from the raw intent extras, not the parsed fields. It is not added
        // to the back stack, so Back here finishes the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_share_setting, ShareSettingFragment.newInstance(getIntent().getExtras())).commit();
    }

    /**
     * The ACL task must succeed to supply a share code, and only its success callback starts the
     * email task with the same config.
     */
    public void sendShareNotification(final String addresses, final String message) {
        final ApiConfig config = ASUSWebstorage.getApiConfig("0");
        FolderAclTask task = new FolderAclTask(this, config, isFolder, isBackup, entryId, new TaskCallback() {
            @Override public void taskSuccess(Object src, Object result) {
                GetAdvancedSharecodeResponse response = (GetAclResponse) result;
                String navigateLink = "https://www.cloudshare.example/navigate/s/" + response.getSharecode();
                // Link precedence: a non-blank navigat host wins, then a configured share link
                // prefix, then the built-in default. For example, navigat "  " trims to length 0,
                // so the configured prefix is used if getShareLink returns non-null.
                if (ASUSWebstorage.getApiConfig("0").navigat != null && ASUSWebstorage.getApiConfig("0").navigat.trim().length() > 0) {
                    navigateLink = "https://" + ASUSWebstorage.getApiConfig("0").navigat + "/navigate/s/" + response.getSharecode();
                } else if (ConfigResources.getShareLink(ShareSettingActivity.this) != null) {
                    navigateLink = ConfigResources.getShareLink(ShareSettingActivity.this) + response.getSharecode();
                }
                String notifyType = "";
                String notifyYou = "";
                // Project folders use "project-folder-share-notification", other folders
                // "folder-share-notification", and files "file-share-notification". The sharer's
                // own notice depends only on folder or file.
                if (isFolder) {
                    if (isProjectSpaceFolder) {
                        notifyType = "project-folder-share-notification";
                    } else {
                        notifyType = "folder-share-notification";
                    }
                    notifyYou = "folder-you-shared-notification";
                } else {
                    notifyType = "file-share-notification";
                    notifyYou = "file-you-shared-notification";
                }
                ShareEmailTask task = new ShareEmailTask(ShareSettingActivity.this, config, addresses, notifyType, notifyYou, message, navigateLink);
                task.executeOn(null, null);
            }

            @Override public void taskFail(Object src) {

            }

            @Override public void taskOtherProblem(Object src, Object result) {

            }
        });
        // Must be set before executeOn so the request carries "projectspace" for project folders.
        task.setGroupId(getSpaceType());
        task.executeOn(null, null);
    }
}
