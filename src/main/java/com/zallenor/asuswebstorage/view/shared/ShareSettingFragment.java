/*
 * Lets the user switch a file or folder between closed, member (collaboration) and public sharing,
 * by reading its ACL from the server and writing changes back. onViewCreated starts a
 * FolderAclTask. Its reply in taskSuccess picks a state, which updateRadioState shows through
 * selectClosed, selectCollShare or selectPublic; these also set selectedId. A choice made in
 * onClick, in the bottom sheet or in the delete dialog sends a SetAclTask, whose reply is merged
 * into the cached aclResponse and redraws the radios. The host must be ShareSettingActivity.
 * activity is nulled on detach, so task callbacks that arrive late return early.
 */
package com.zallenor.asuswebstorage.view.shared;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.database.OfflineFiles;
import com.zallenor.asuswebstorage.model.EntryInfo2;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.CompactShareCodeTask;
import com.zallenor.asuswebstorage.task.FolderAclTask;
import com.zallenor.asuswebstorage.task.SetAclTask;
import com.zallenor.asuswebstorage.utility.AnalyticsUtil;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.util.ArrayList;
import java.util.Iterator;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.GetAclResponse;
import net.obmevia.aws.api.entity.SetAclResponse;

/**
 * Serves as click listener for the three state rows and as TaskCallback for FolderAclTask and
 * SetAclTask, telling their results apart by the tag passed back.
 */
public class ShareSettingFragment extends Fragment implements View.OnClickListener, TaskCallback {
    public static final String TAG = ShareSettingFragment.class.getSimpleName();
    private ShareSettingActivity activity;
    private View closeView, publicView, collShareView;
    private RadioButton closeRadio, publicRadio, collShareRadio;
    private LinearLayout memberLayout, linkLayout;
    private Button manageMemberButton, copyLinkButton, shareCodeButton, securityButton;
    private TextView publicShareText;
    private TextView manageMemberText;

    /**
     * Last state confirmed by the server, using the same codes as updateRadioState (0, -1, -2);
     * only the task callbacks write it.
     */
    private int lastState = 0;
    /**
     * View id of the row currently counted as selected; onClick ignores taps on it. -1 means none,
     * so the first tap after loading always goes through. The select methods overwrite it with the
     * confirmed row.
     */
    private int selectedId = -1;
    /**
     * Parsed from the server reply and compared with the configured member-share privilege to tell
     * member sharing from public sharing; set to -1 whenever the state resolves to closed.
     */
    private int nonMemberPrivilege;
    /**
     * Number of ACL entries in the last member-share reply; selectCollShare shows one less, so 3
     * entries display as 2.
     */
    private int memberCount = 0;
    private ApiConfig apiConfig;
    /**
     * Cached ACL for the entry; replaced by a one-entry placeholder when the state is closed or
     * loading fails, and updated field by field from each SetAclResponse.
     */
    private GetAclResponse aclResponse;

    private AlertDialogHelper dialogHelper;
    /**
     * At most one sheet is kept; it is dismissed before a new one opens and when any option in it
     * is tapped.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;

    /**
     * Shared handler for the four action buttons and the two privilege rows of the bottom sheet;
     * it closes the sheet first so a choice never leaves it open.
     */
    private View.OnClickListener shareOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bottomSheet != null && bottomSheet.isShowing()) {
                bottomSheet.dismiss();
            }

            int id = v.getId();
            String privilege = "";

            switch (id) {
                case (R.id.cl_share_member_detail_editable):
                    privilege = ConfigResources.getEditablePrivilege(activity);
                    // Sent as a non-group request; on servers older than 1.6.0 submitAcl replaces
                    // this privilege with 4.
                    submitAcl(false, Integer.parseInt(privilege), ConfigResources.getDefaultEntityMode(activity), ConfigResources.getDefaultEntityMode(activity));
                    break;
                case (R.id.cl_share_member_detail_read_only):
                    privilege = ConfigResources.getReadOnlyPrivilege(activity);
                    submitAcl(false, Integer.parseInt(privilege), ConfigResources.getDefaultEntityMode(activity), ConfigResources.getDefaultEntityMode(activity));
                    break;
                case (R.id.btn_share_setting_manage_member):
                    // In public mode the member button opens the privilege sheet; in member mode
                    // it opens member management with the cached ACL.
                    if (publicRadio.isChecked()) {
                        showMemberDetailSheet();
                    } else {
                        activity.goManageMember(buildAclBundle());
                    }
                    break;
                case (R.id.btn_share_setting_copy_link):
                    copyShareLink();
                    break;
                case (R.id.btn_share_setting_security):
                    activity.goSettingSecurity(buildAclBundle());
                    break;
                case (R.id.btn_share_setting_share_code):
                    showShareCode();
                    break;
            }
        }
    };


    /**
     * Runs when the close confirmation is accepted. It sends a SetAclTask with privilege -1 and no
     * ACL list. The reply returns through taskSuccess, where an empty share code moves the radios
     * to closed.
     */
    private View.OnClickListener confirmDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogHelper.dismiss();
            EntryInfo2 entryInfo2 = new EntryInfo2(activity.isFolder, activity.entryId, true, false, false, null, null, false, null, -999);
            SetAclTask setAclTask = new SetAclTask(activity, apiConfig, entryInfo2, -1, 0, activity.getSpaceType(), ShareSettingFragment.this);
            setAclTask.executeOn(null, null);
        }
    };

    private View.OnClickListener cancelDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogHelper.dismiss();
        }
    };


    /**
     * The three state rows report to this fragment's onClick and the four buttons to
     * shareOptionClickListener; selectPublic may later swap the button listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_setting, container, false);
        closeView = view.findViewById(R.id.cl_share_setting_close);
        closeView.setOnClickListener(this);
        publicView = view.findViewById(R.id.cl_share_setting_public);
        publicView.setOnClickListener(this);
        collShareView = view.findViewById(R.id.cl_share_setting_close_coll_share);
        collShareView.setOnClickListener(this);
        closeRadio = view.findViewById(R.id.rb_share_setting_close);
        publicRadio = view.findViewById(R.id.rb_share_setting_public);
        collShareRadio = view.findViewById(R.id.rb_share_setting_coll_share);
        memberLayout = view.findViewById(R.id.ll_share_setting_member);
        linkLayout = view.findViewById(R.id.ll_share_setting_link);
        manageMemberButton = view.findViewById(R.id.btn_share_setting_manage_member);
        manageMemberButton.setOnClickListener(shareOptionClickListener);
        manageMemberText = view.findViewById(R.id.tv_share_setting_manage_member);
        publicShareText = view.findViewById(R.id.tv_share_setting_public);
        copyLinkButton = view.findViewById(R.id.btn_share_setting_copy_link);
        copyLinkButton.setOnClickListener(shareOptionClickListener);
        shareCodeButton = view.findViewById(R.id.btn_share_setting_share_code);
        shareCodeButton.setOnClickListener(shareOptionClickListener);
        securityButton = view.findViewById(R.id.btn_share_setting_security);
        securityButton.setOnClickListener(shareOptionClickListener);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes task callbacks that finish after detach return without
        // touching views.
        activity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // activity is already set by onAttach here. The ACL is loaded only when an entry id
        // exists, and selectedId is reset so the row the server reports can be tapped afresh.
        // updateVisibility runs at once, before that load returns.
        activity.getSupportActionBar().setTitle(R.string.title_sharing_settings);
        if (activity.entryId != null) {
            apiConfig = ASUSWebstorage.getApiConfig("0");
            selectedId = -1;
            FolderAclTask task = new FolderAclTask(activity, apiConfig, activity.isFolder, activity.isBackup, activity.entryId, this);
            task.setGroupId(activity.getSpaceType());
            task.executeOn(null, null);
        }
        updateVisibility();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ShareSettingActivity) {
            this.activity = (ShareSettingActivity) context;
        } else {
            // Any other host is rejected at attach time, because every method reads fields of
            // ShareSettingActivity.
            throw new RuntimeException(context.toString() + " must instanceof ShareSettingActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate follows onAttach, so activity is non-null when the dialog helper is built.
        dialogHelper = new AlertDialogHelper(activity);
    }

    /**
     * For files, the collaboration row appears only when the stored server version is at least
     * 1.0.91. Backups never get it, whatever the version, because that check runs second. The
     * public row is hidden when the config reports enableCreatePublicShare as 0.
     */
    private void updateVisibility() {
        if (!activity.isFolder) {
            if (isServerVersionAtLeast("1.0.91")) {
                collShareView.setVisibility(View.VISIBLE);
            } else {
                collShareView.setVisibility(View.GONE);
            }
        }
        if (activity.isBackup) {
            collShareView.setVisibility(View.GONE);
        }
        if (apiConfig.enableCreatePublicShare == 0) {
            publicView.setVisibility(View.GONE);
        }
    }

    private boolean isServerVersionAtLeast(String requiredVersion) {
        // Compares the server version saved in preferences with the required one.
        return ASUSWebstorage.isVersionAtLeast(AppPreferences.getIrVersion(activity), requiredVersion);
    }

    // state: 0 closed, -1 member share, -2 public
    private void updateRadioState(int state) {
        // All radios are cleared first so only one stays checked; a state other than 0, -1 or -2
        // leaves all three unchecked.
        closeRadio.setChecked(false);
        publicRadio.setChecked(false);
        collShareRadio.setChecked(false);
        switch (state) {
            case (0):
                selectClosed();
                break;
            case (-1):
                selectCollShare();
                break;
            case (-2):
                selectPublic();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the row already selected does nothing. Otherwise selectedId changes before the
        // server answers. The radios themselves change only after a reply or a failure.
        int newId = v.getId();
        if (selectedId == newId) {
            return;
        }
        selectedId = newId;
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        String mode = FileTypeHelper.getFileCategoryName(activity.displayName, activity.isFolder);

        switch (selectedId) {
            case (R.id.cl_share_setting_close):
                Logger.debug(true, TAG, "關閉", null);
                params.put("關閉", mode);
                // Closing is not sent straight away; it waits for the confirmation dialog.
                showDeleteConfirm();
                break;
            case (R.id.cl_share_setting_public):
                Logger.debug(true, TAG, "公開", null);
                params.put("公開", mode);
                // Before going public, every cached ACL entry whose shareForUserid does not
                // contain the current user id is removed from the list in place, so only the
                // user's own entries are sent.
                if (apiConfig.enableCreatePublicShare == 1) {
                    String privilege = ConfigResources.getEditablePrivilege(activity);
                    Iterator<Acl> iterator = aclResponse.getAcls().iterator();
                    while (iterator.hasNext()) {
                        Acl currentAcl = iterator.next();
                        if (!currentAcl.shareForUserid.contains(apiConfig.userid)) {
                            iterator.remove();
                        }
                    }
                    submitAcl(false, Integer.parseInt(privilege), ConfigResources.getDefaultEntityMode(activity), ConfigResources.getDefaultEntityMode(activity));
                } else {
                    // When public sharing cannot be created, only an error dialog is shown and no
                    // request is sent.
                    dialogHelper.showMessageWithButton(activity.getString(R.string.dialog_error), activity.getString(R.string.forgot_password_unavailable), activity.getString(R.string.Btn_confirm));
                    dialogHelper.show();
                }
                break;
            case (R.id.cl_share_setting_close_coll_share):
                Logger.debug(true, TAG, "成員分享", null);
                params.put("成員分享", mode);
                // Member sharing is requested as a group with privilege 0.
                submitAcl(true, 0, ConfigResources.getDefaultEntityMode(activity), ConfigResources.getDefaultEntityMode(activity));
                break;
        }
        // One analytics event is logged per new selection, keyed by the chosen option with the
        // file category as value.
        AnalyticsUtil.logEvent(activity, params, "分享");
    }

    @Override
    public void taskSuccess(Object tag, Object obj) {
        if (activity == null) return;
        if (tag.equals(FolderAclTask.TAG)) {
            aclResponse = (GetAclResponse) obj;
            // Without a share code there is no link to copy, so the copy button is hidden.
            if (aclResponse.getSharecode() == null) {
                copyLinkButton.setVisibility(View.GONE);
            }
            // Bulletin entries cannot be configured here; the screen shows a toast and closes
            // without setting the ACL on the activity.
            if (aclResponse.isBulletin()) {
                Toast.makeText(activity, R.string.relayerror_AUTHORIZATION_FAIL, Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            // On servers below 1.6.0 an entry that is not group-aware gets non-member privilege
            // "4" before it is parsed.
            if (!isServerVersionAtLeast("1.6.0") && aclResponse.getIsgroupaware() == 0) {
                aclResponse.setNonMemberPrivilege("4");
            }
            nonMemberPrivilege = Integer.parseInt(aclResponse.getNonMemberPrivilege());
            // Older servers may return no ACLs. A placeholder entry for the current user is added
            // because submitAcl writes into the first entry.
            if (!isServerVersionAtLeast("1.6.0") && (aclResponse.getAcls() == null || aclResponse.getAcls().isEmpty())) {
                Acl tempAcl = new Acl(apiConfig.userid, "ff");
                tempAcl.shareForUserid = apiConfig.userid;
                tempAcl.entityModeContributor = ConfigResources.getDefaultEntityMode(activity);
                tempAcl.entityModeTeamMember = ConfigResources.getDefaultEntityMode(activity);
                aclResponse.setAcls(new ArrayList<>());
                aclResponse.getAcls().add(tempAcl);
            }
            if (activity.isBackup) {
                collShareView.setVisibility(View.GONE);
            } else {
                // State choice: if the non-member privilege equals the member-share value and
                // there is no share code and no group awareness, the state is closed. If the
                // privilege matches otherwise, it is member sharing. Any other privilege means
                // public.
                if (nonMemberPrivilege == Integer.parseInt(ConfigResources.getMemberSharePrivilege(activity))) {
                    if (aclResponse.getSharecode() == null && aclResponse.getIsgroupaware() == 0) {
                        // Closed state replaces the response with a one-entry placeholder for the
                        // current user, so later submits still have a first entry to edit.
                        lastState = 0;
                        ArrayList<Acl> aclList = new ArrayList<>();
                        Acl acl = new Acl(apiConfig.userid, "ff");
                        acl.entityModeContributor = ConfigResources.getDefaultEntityMode(activity);
                        acl.entityModeTeamMember = ConfigResources.getDefaultEntityMode(activity);
                        aclList.add(acl);
                        aclResponse = new GetAclResponse();
                        aclResponse.setAcls(aclList); //假設權限都給最大 制作一個假的ACLRESPONSE
                        nonMemberPrivilege = -1;
                        updateRadioState(0);
                    } else {
                        memberCount = aclResponse.getAcls().size();
                        updateRadioState(-1);
                        lastState = -1;
                    }
                } else {
                    updateRadioState(-2);
                    lastState = -2;
                }
            }
        } else if (tag.equals(SetAclTask.TAG)) {
            SetAclResponse setAclResponse = (SetAclResponse) obj;
            // A reply that is not group-aware is treated as privilege "4", the same rule as on
            // load. Its fields are then copied into the cached response.
            if (setAclResponse.getIsGroupaAware().equals("0")) {
                setAclResponse.setNonMemberPrivilege("4");
            }
            aclResponse.setNonMemberPrivilege(setAclResponse.getNonMemberPrivilege());
            aclResponse.setIsgroupaware(Integer.parseInt(setAclResponse.getIsGroupaAware()));
            nonMemberPrivilege = Integer.parseInt(aclResponse.getNonMemberPrivilege());

            aclResponse.setIspasswordneeded(Integer.parseInt(setAclResponse.getIsPassWordNeeded()));
            aclResponse.setExpiredtime(setAclResponse.getExpiredTime());
            aclResponse.setAcls(setAclResponse.getAcls());
            // The share code is overwritten only when the reply carries one, so a reply without it
            // keeps the previous code.
            if (setAclResponse.getShareCode() != null) {
                aclResponse.setSharecode(setAclResponse.getShareCode());
            }

            // Member sharing: the count comes from the reply's ACL list, and the offline record is
            // marked shared (last argument 1).
            if (nonMemberPrivilege == Integer.parseInt(ConfigResources.getMemberSharePrivilege(activity))) {
                memberCount = setAclResponse.getAcls().size();
                updateRadioState(-1);
                lastState = -1;
                OfflineFiles.updateShareStatus(activity, activity.entryId, Integer.parseInt(setAclResponse.getIsGroupaAware()), 1);
            } else {
                // Outside member sharing, a missing or empty share code means sharing is now off:
                // the offline record is marked 0 and the radios go to closed. A code means public,
                // and the copy button returns.
                if (setAclResponse.getShareCode() == null || setAclResponse.getShareCode().isEmpty()) {
                    OfflineFiles.updateShareStatus(activity, activity.entryId, Integer.parseInt(setAclResponse.getIsGroupaAware()), 0);
                    nonMemberPrivilege = -1;
                    updateRadioState(0);
                    lastState = 0;
                } else {
                    OfflineFiles.updateShareStatus(activity, activity.entryId, Integer.parseInt(setAclResponse.getIsGroupaAware()), 1);
                    copyLinkButton.setVisibility(View.VISIBLE);
                    updateRadioState(-2);
                    lastState = -2;
                }
                // After a closed or public result, servers below 1.6.0, or an empty ACL list, get
                // the one-entry placeholder again, so the first-entry writes in submitAcl still
                // have a target.
                if (!isServerVersionAtLeast("1.6.0") || aclResponse.getAcls() == null || aclResponse.getAcls().isEmpty()) {
                    ArrayList<Acl> acls = new ArrayList<Acl>();
                    Acl acl = new Acl(apiConfig.userid, "ff");
                    acl.shareForUserid = apiConfig.userid;
                    acl.entityModeContributor = ConfigResources.getDefaultEntityMode(activity);
                    acl.entityModeTeamMember = ConfigResources.getDefaultEntityMode(activity);
                    acls.add(acl);
                    aclResponse.setAcls(acls); //假設權限都給最大 制作一個假的ACLRESPONSE
                }

            }
        }
        // Both task branches end by handing the current ACL list to the activity.
        activity.setAcls(aclResponse.getAcls());
    }

    @Override
    public void taskFail(Object tag) {
        if (activity == null) return;
        dialogHelper.showMessageWithButton(activity.getString(R.string.dialog_error), activity.getString(R.string.dialog_na_server_fail), activity.getString(R.string.Btn_confirm));
        dialogHelper.show();
        if (closeRadio.isChecked()) {
            updateRadioState(0);
        } else if (publicRadio.isChecked()) {
            updateRadioState(-2);
        } else if (collShareRadio.isChecked()) {
            updateRadioState(-1);
        }
    }

    @Override
    public void taskOtherProblem(Object tag, Object obj) {
        if (activity == null) return;
        // A failed ACL load is treated as closed, using the same placeholder response as the
        // closed branch of taskSuccess.
        if (tag.equals(FolderAclTask.TAG)) {
            lastState = 0;
            ArrayList<Acl> aclList = new ArrayList<>();
            Acl acl = new Acl(apiConfig.userid, "ff");
            acl.entityModeContributor = ConfigResources.getDefaultEntityMode(activity);
            acl.entityModeTeamMember = ConfigResources.getDefaultEntityMode(activity);
            aclList.add(acl);
            aclResponse = new GetAclResponse();
            aclResponse.setAcls(aclList); //假設權限都給最大 制作一個假的ACLRESPONSE
            nonMemberPrivilege = -1;
            updateRadioState(0);
        } else {
            // For other tasks obj is read as the relay result code.
            int relayResultCode = (Integer) obj;
            // 245: insufficient privilege
            if (relayResultCode == 245) {
                // On 245 the confirm button closes the whole screen instead of only dismissing the
                // dialog.
                dialogHelper.showMessageWithButtonListener(activity.getString(R.string.dialog_error), activity.getString(R.string.access_file_permission_denied), activity.getString(R.string.Btn_confirm), view -> closeActivity(view));
            } else {
                dialogHelper.showMessageWithButton(activity.getString(R.string.dialog_error), activity.getString(R.string.dialog_na_server_fail), activity.getString(R.string.Btn_confirm));
            }
            dialogHelper.show();
            // As in taskFail, the checked radio is applied again so selectedId returns to the
            // confirmed row.
            if (closeRadio.isChecked()) {
                updateRadioState(0);
            } else if (publicRadio.isChecked()) {
                updateRadioState(-2);
            } else if (collShareRadio.isChecked()) {
                updateRadioState(-1);
            }
        }
    }

    /**
     * Builds the fragment with the given arguments attached; the fragment itself reads its data
     * from the host activity.
     */
    public static ShareSettingFragment newInstance(Bundle args) {
        ShareSettingFragment fragment = new ShareSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the folder or file wording. Confirm runs confirmDeleteListener and cancel only
     * dismisses the dialog.
     */
    private void showDeleteConfirm() {
        String message;
        if (activity.isFolder) {
            message = activity.getString(R.string.sharing_setting_collaboration_folder_delete_confirm);
        } else {
            message = activity.getString(R.string.sharing_setting_file_delete_confirm);
        }
        dialogHelper.showDialogWithAllButtons(activity.getString(R.string.cancel_share), message, activity.getString(R.string.Btn_confirm), confirmDeleteListener, activity.getString(R.string.app_cancel), cancelDeleteListener);
        dialogHelper.show();
    }

    private void showCopyLinkDisabled(View view) {
        DialogUtils.showMessageDialog(activity, getString(R.string.dialog_error), getString(R.string.public_share_disable));
    }

    private void closeActivity(View view) {
        activity.finish();
    }

    private void copyShareLink() {
        // The link base is chosen in order: the navigate host from the API config when it is not
        // blank, then the configured link prefix when present, then the built-in default. The
        // share code is appended to it.
        String shareCode = aclResponse.getSharecode();
        String shareLink = "https://www.cloudshare.example/navigate/s/" + shareCode;
        String navigate = ASUSWebstorage.getApiConfig("0").navigat;
        if (navigate != null && navigate.trim().length() > 0) {
            shareLink = "https://" + ASUSWebstorage.getApiConfig("0").navigat + "/navigate/s/" + shareCode;
        } else if (ConfigResources.getShareLinkPrefix(activity) != null) {
            shareLink = ConfigResources.getShareLinkPrefix(activity) + shareCode;
        }
        String subject;
        String message;
        String fileName = activity.displayName;
        boolean isFolder = activity.isFolder;

        // The format receives the display name and ":\n" plus the link, so the link starts on its
        // own line.
        if (isFolder) {
            subject = getString(R.string.share_action_folder_mail_title);
            message = String.format(getString(R.string.share_action_folder_link), fileName, ":\n" + shareLink);
        } else {
            subject = getString(R.string.share_action_file_mail_title);
            message = String.format(getString(R.string.share_action_file_link), fileName, ":\n" + shareLink);
        }

        // Hands the text to the system share chooser as plain text instead of putting it on the
        // clipboard.
        androidx.core.app.ShareCompat.IntentBuilder.from(activity)
                .setSubject(subject)
                .setType("text/plain")
                .setText(message)
                .startChooser();
    }

    /**
     * Flattens the cached response into a Bundle for the member management and security screens.
     */
    private Bundle buildAclBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ispasswordneeded", aclResponse.getIspasswordneeded() == 1);
        bundle.putInt("non_member_privilege", nonMemberPrivilege);
        bundle.putBoolean("isgroupaware", aclResponse.getIsgroupaware() == 1);
        // When ACL entries exist, the loop below writes "shareforuserid" again and this top-level
        // list is replaced.
        if (aclResponse.getShareforuserid() != null && !aclResponse.getShareforuserid().isEmpty()) {
            bundle.putStringArrayList("shareforuserid", (ArrayList<String>) aclResponse.getShareforuserid());
        }
        if (aclResponse.getAcls() != null && !aclResponse.getAcls().isEmpty()) {
            ArrayList<String> shareforuseridArray = new ArrayList<>();
            ArrayList<String> privilegeArray = new ArrayList<>();
            ArrayList<String> entityContributorArray = new ArrayList<>();
            ArrayList<String> entityTeamMemberArray = new ArrayList<>();
            // Builds four parallel lists that share one index; with 2 entries each list holds 2
            // items, and item i of each comes from entry i.
            for (int i = 0, j = aclResponse.getAcls().size(); i < j; i++) {
                shareforuseridArray.add(aclResponse.getAcls().get(i).shareForUserid);
                privilegeArray.add(aclResponse.getAcls().get(i).privilege);
                entityContributorArray.add(aclResponse.getAcls().get(i).entityModeContributor);
                entityTeamMemberArray.add(aclResponse.getAcls().get(i).entityModeTeamMember);
            }
            bundle.putStringArrayList("shareforuserid", shareforuseridArray);
            bundle.putStringArrayList("privilege", privilegeArray);
            bundle.putStringArrayList("entity_contributor", entityContributorArray);
            bundle.putStringArrayList("entity_teamMember", entityTeamMemberArray);
        }
        bundle.putLong("folderquota", aclResponse.getFolderquota());
        bundle.putString("expiredtime", aclResponse.getExpiredtime());
        return bundle;
    }

    private void showShareCode() {
        // Asks the server for the compact share code of the cached share code, showing progress
        // while it runs.
        ApiTask shareCodeTask = new CompactShareCodeTask(activity, apiConfig, aclResponse.getSharecode());
        shareCodeTask.setShowProgress(true);
        shareCodeTask.executeOn(null, null);
    }

    private void showManageMemberDisabled(View view) {
        DialogUtils.showMessageDialog(activity, getString(R.string.dialog_error), getString(R.string.public_share_disable));
    }

    private void showSecurityDisabled(View view) {
        DialogUtils.showMessageDialog(activity, getString(R.string.dialog_error), getString(R.string.public_share_disable));
    }

    /**
     * Closed hides both the member and link sections.
     */
    private void selectClosed() {
        closeRadio.setChecked(true);
        memberLayout.setVisibility(View.GONE);
        linkLayout.setVisibility(View.GONE);
        selectedId = R.id.cl_share_setting_close;
    }

    /**
     * Member sharing shows both sections but never the share code button. Users who are not the
     * owner also lose the close and public rows and the security button.
     */
    private void selectCollShare() {
        collShareRadio.setChecked(true);
        memberLayout.setVisibility(View.VISIBLE);
        linkLayout.setVisibility(View.VISIBLE);
        shareCodeButton.setVisibility(View.GONE);
        if (!activity.getOwnerId().equals(apiConfig.userid)) {
            closeView.setVisibility(View.GONE);
            publicView.setVisibility(View.GONE);
            securityButton.setVisibility(View.GONE);
        }
        // One is subtracted from a non-zero count; a count of 0 shows "0" instead of "-1".
        if (memberCount != 0) {
            manageMemberButton.setText(String.format(activity.getString(R.string.members_share_count), String.valueOf(memberCount - 1)));
        } else {
            manageMemberButton.setText(String.format(activity.getString(R.string.members_share_count), String.valueOf(0)));
        }
        // In project spaces the close and public rows and the link section are hidden whoever the
        // owner is.
        if (activity.getSpaceType() != null && activity.getSpaceType().equals("projectspace")) {
            closeView.setVisibility(View.GONE);
            publicView.setVisibility(View.GONE);
            linkLayout.setVisibility(View.GONE);

        }
        selectedId = R.id.cl_share_setting_close_coll_share;
    }

    /**
     * Public sharing shows the member section as a permission setting only on servers at or above
     * 1.6.0. The button text there follows the current privilege: editable or read-only.
     */
    private void selectPublic() {
        publicRadio.setChecked(true);
        if (isServerVersionAtLeast("1.6.0")) {
            memberLayout.setVisibility(View.VISIBLE);
            manageMemberText.setText(R.string.space_permission_settings);
            if (nonMemberPrivilege == Integer.parseInt(ConfigResources.getEditablePrivilege(activity))) {
                manageMemberButton.setText(R.string.space_permission_settings_view);
            } else if (nonMemberPrivilege == Integer.parseInt(ConfigResources.getReadOnlyPrivilege(activity))) {
                manageMemberButton.setText(R.string.share_members_privilege_view);
            }
        } else {
            memberLayout.setVisibility(View.GONE);
        }
        linkLayout.setVisibility(View.VISIBLE);
        shareCodeButton.setVisibility(View.GONE);
        // With public creation enabled, the buttons get the normal colour and the shared listener.
        // When it is disabled, the public row is forced visible, even though updateVisibility hid
        // it, so an existing share still shows. The buttons then turn grey and only open an error
        // dialog.
        if (apiConfig.enableCreatePublicShare == 1) {
            publicShareText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.text4));
            manageMemberButton.setOnClickListener(shareOptionClickListener);
            manageMemberButton.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.text4));
            copyLinkButton.setOnClickListener(shareOptionClickListener);
            copyLinkButton.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.text4));
            securityButton.setOnClickListener(shareOptionClickListener);
            securityButton.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.text4));
        } else {
            publicView.setVisibility(View.VISIBLE);
            publicShareText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.text2));
            manageMemberButton.setOnClickListener(view1 -> {
                showManageMemberDisabled(view1);
            });
            manageMemberButton.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.text2));
            copyLinkButton.setOnClickListener(view12 -> {
                showCopyLinkDisabled(view12);
            });
            copyLinkButton.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.text2));
            securityButton.setOnClickListener(view13 -> {
                showSecurityDisabled(view13);
            });
            securityButton.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.text2));
        }
        selectedId = R.id.cl_share_setting_public;
    }

    private void submitAcl(boolean asGroup, int privilege, String entityContributor, String entityTeamMember) {
        // Builds and sends the SetAclTask. The cached ACL list is reused and its first entry is
        // rewritten in place, so aclResponse already changes before any reply arrives.
        long folderQuota = -999; //特殊值，用來判斷分享成員資料夾或是檔案
        if (activity.isFolder) {
            // Folders are sent a quota of 1024 * 1024 * 500 = 524,288,000.
            folderQuota = 1024 * 1024 * 500;
        }

        ArrayList<Acl> aclArrayList = new ArrayList<>();

        if (aclResponse != null) {
            aclArrayList = aclResponse.getAcls();
            aclArrayList.get(0).shareForUserid = apiConfig.userid;
            aclArrayList.get(0).entityModeContributor = entityContributor;
            aclArrayList.get(0).entityModeTeamMember = entityTeamMember;
        }
        int asGroupInt = 0;

        // On 1.6.0+ servers the request is always a group request with the given privilege. Older
        // servers use group only when asGroup is set; otherwise the privilege becomes 4. Example:
        // on an older server, tapping public with the editable privilege sends 4 as a non-group
        // request.
        if (isServerVersionAtLeast("1.6.0")) {
            asGroupInt = 1;
        } else if (asGroup) {
            asGroupInt = 1;
        } else {
            privilege = 4;
            asGroupInt = 0;
        }
        EntryInfo2 entryInfo2 = new EntryInfo2(activity.isFolder, activity.entryId, false, false, false, null, null, asGroupInt == 1, aclArrayList, folderQuota);
        SetAclTask setAclTask = new SetAclTask(activity, apiConfig, entryInfo2, privilege, 0, activity.getSpaceType(), this);
        setAclTask.executeOn(null, null);
    }

    /**
     * Marks the sheet row that matches the cached non-member privilege in the Main colour. For
     * "20" the first row's icon and texts are tinted. For "4" the second row is tinted and gets
     * the clicked read-only icon. Any other value leaves both rows plain.
     */
    private void tintPrivilegeIcons(View view) {
        ColorStateList mainColor = ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(activity, R.color.Main));
        String privilege = aclResponse.getNonMemberPrivilege();
        if (privilege.equals("20")) {
            ImageView iv1 = view.findViewById(R.id.iv1);
            iv1.setImageTintList(mainColor);

            TextView tv1_1 = view.findViewById(R.id.tv1_1);
            tv1_1.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.Main));
            TextView tv1_2 = view.findViewById(R.id.tv1_2);
            tv1_2.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.Main));
        }
        if (privilege.equals("4")) {
            ImageView iv2 = view.findViewById(R.id.iv2);
            iv2.setImageTintList(mainColor);
            iv2.setImageResource(R.drawable.icon_user_read_only_clicked_new);
            TextView tv2_1 = view.findViewById(R.id.tv2_1);
            tv2_1.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.Main));
            TextView tv2_2 = view.findViewById(R.id.tv2_2);
            tv2_2.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.Main));
        }
    }

    /**
     * Only the editable and read-only rows are kept; the other three rows and both subtitles are
     * hidden. Both rows report to shareOptionClickListener, which closes the sheet and submits the
     * chosen privilege.
     */
    private void showMemberDetailSheet() {
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }

        bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_share_member_detail, null);
        TextView mainTitle = view.findViewById(R.id.tv_share_member_detail_title);
        mainTitle.setText(R.string.space_permission_settings);

        View readyClickHereView1 = view.findViewById(R.id.cl_share_member_detail_editable);
        TextView tv1_1 = view.findViewById(R.id.tv1_1);
        tv1_1.setText(R.string.space_permission_settings_view);
        TextView tv1_2 = view.findViewById(R.id.tv1_2);
        tv1_2.setVisibility(View.INVISIBLE);
        readyClickHereView1.setOnClickListener(shareOptionClickListener);

        View readyClickHereView2 = view.findViewById(R.id.cl_share_member_detail_read_only);
        TextView tv2_2 = view.findViewById(R.id.tv2_2);
        tv2_2.setVisibility(View.INVISIBLE);
        readyClickHereView2.setOnClickListener(shareOptionClickListener);

        View groupView3 = view.findViewById(R.id.cl_share_member_detail_editable_manager);
        groupView3.setVisibility(View.GONE);
        View groupView4 = view.findViewById(R.id.cl_share_member_detail_upload_only);
        groupView4.setVisibility(View.GONE);
        View groupView5 = view.findViewById(R.id.cl_share_member_detail_private_edit);
        groupView5.setVisibility(View.GONE);

        tintPrivilegeIcons(view);

        bottomSheet.setContentView(view);
        bottomSheet.show();
    }
}
