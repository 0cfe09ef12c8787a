/*
 * Lets the user add one collaborator to a shared entry by typing an account id, optionally picking
 * a privilege from a bottom sheet, and pressing save. The chosen privilege lives in three strings
 * (privilege, contributorMode, teamMemberMode): selectPrivilege writes them when a sheet row is
 * clicked, and isPrivilegeSelected and updatePrivilegeViews read them back. On save, addMember
 * copies the host activity's ACL list and appends a new Acl built from those strings.
 * submitMemberAcls then sends it, either through a validation coroutine followed by SetAclTask or
 * straight through SetAclTask, depending on the stored server version. Results come back through
 * the TaskCallback methods, which re-enable save and then update the activity's ACLs or show an
 * error dialog.
 */
package com.zallenor.asuswebstorage.view.shared;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.api.AclsValidateCoroutine;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.model.EntryInfo2;
import com.zallenor.asuswebstorage.task.SetAclTask;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.SetAclResponse;

/**
 * Acts as the click listener for its own views and for every bottom-sheet row, and as the callback
 * target of SetAclTask.
 */
public class AddMemberFragment extends Fragment implements View.OnClickListener, TaskCallback
{
    public static final String TAG = AddMemberFragment.class.getSimpleName();

    private EditText memberIdEdit;
    private ImageButton privilegeButton;
    private Button saveButton;
    /**
     * Set in onAttach and nulled in onDetach; every async callback checks it first, so results
     * that arrive after detach are dropped.
     */
    private ShareSettingActivity shareActivity;
    private AlertDialogHelper dialogHelper;
    /**
     * Replaced on each showPrivilegeSheet call; selectPrivilege dereferences it, so it must only
     * run from clicks on rows of a sheet that has been shown.
     */
    private BottomSheetDialog bottomSheet;

    private boolean isGroupAware;
    private long folderQuota;
    /**
     * Read from the arguments and passed unchanged to SetAclTask on both submit paths.
     */
    private int nonMemberPrivilege;
    /**
     * Raw text of the id field, captured by addMember; submitMemberAcls sends it as the only entry
     * of the id list.
     */
    private String accountId;
    /**
     * Starting selection. If the sheet is never used, the new Acl is built with these three
     * values. The button icon changes only inside selectPrivilege.
     */
    private String privilege = "44";
    private String contributorMode = "20";
    private String teamMemberMode = "20";
    /**
     * The Acl created by the latest addMember; both failure callbacks remove it from the
     * activity's ACL list.
     */
    private Acl newAcl;
    /**
     * Loaded in readArguments. Its shareGroup field is the member cap that addMember checks.
     */
    private ApiConfig apiConfig;
    private boolean isFromShare;


    /**
     * Runs the validation coroutine against the entry. A validated list is handed to
     * onAclsSubmitted, and a failure status to onAclsValidateFailed.
     */
    private void submitAcls(EntryInfo2 originalEntry, int nonMemberPrivilege, List<String> acls) {
        new AclsValidateCoroutine().callApi(shareActivity, originalEntry,
                list -> onAclsSubmitted(originalEntry, nonMemberPrivilege, list),
                apiStatus -> onAclsValidateFailed(apiStatus));
    }

    /**
     * Returns the shared isVersionGreater comparison of the stored IR version against the target;
     * whether an equal version passes depends on that helper.
     */
    private boolean isVersionAtLeast(String targetVersion) {
        return ASUSWebstorage.isVersionGreater(AppPreferences.getIrVersion(shareActivity), targetVersion);
    }


    /**
     * The bundle should carry the keys read in readArguments; any that are missing fall back to
     * Bundle defaults.
     */
    public static AddMemberFragment newInstance(Bundle arg) {
        AddMemberFragment frag = new AddMemberFragment();
        frag.setArguments(arg);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast, because the handlers below call methods and fields that exist only on
        // ShareSettingActivity.
        if (!(context instanceof ShareSettingActivity)) {
            throw new RuntimeException(context.toString() + " must implement ShareSettingActivity");
        }
        shareActivity = (ShareSettingActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any click, since addMember and both submit paths use apiConfig.
        readArguments();
        dialogHelper = new AlertDialogHelper(shareActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_member, container, false);

        memberIdEdit = v.findViewById(R.id.ed_add_member_id);
        // Keeps save enabled only while the field holds at least one character. Save is not forced
        // off at creation, so its first state comes from the layout.
        memberIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    setSaveEnabled(true);
                } else {
                    setSaveEnabled(false);
                }
            }
        });

        privilegeButton = v.findViewById(R.id.ivBtn_add_member_privilege);
        privilegeButton.setOnClickListener(this);

        saveButton = v.findViewById(R.id.btn_add_member_save);
        saveButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling this is the signal the callbacks use to detect detach.
        shareActivity = null;
    }

    /**
     * Returns null as the Unit value the Kotlin lambda expects. It forwards the list produced by
     * validation, not the caller's id list, to the ACL task.
     */
    public kotlin.Unit onAclsSubmitted(EntryInfo2 originalEntry, int nonMemberPrivilege, List acls) {
        if (shareActivity == null) {
            return null;
        }
        runAclTask(originalEntry,nonMemberPrivilege,acls);
        return null;
    }

    /**
     * Does no detach check of its own; taskFail and taskOtherProblem, which it reaches, perform
     * it.
     */
    public kotlin.Unit onAclsValidateFailed(Integer apiStatus) {
        handleValidateFailure(apiStatus);
        return null;
    }

    /**
     * Disables save until one of the TaskCallback methods re-enables it, which prevents a second
     * submit while the task runs.
     */
    private kotlin.Unit runAclTask(EntryInfo2 originalEntry, int nonMemberPrivilege, List acls) {
        setSaveEnabled(false);
        new SetAclTask(shareActivity, apiConfig, originalEntry, nonMemberPrivilege, 0, shareActivity.getSpaceType(),
                shareActivity.getParentId(), shareActivity.getDisplayName(), acls, isFromShare, this
        ).executeOn(null, null);
        return null;
    }

    /**
     * Statuses 218, 219, 242 and 245 go to taskOtherProblem, which has specific messages only for
     * 242 and 245. For example, 242 shows the space-full dialog, 218 shows the generic
     * server-failure text, and any other status, such as 500, reaches taskFail with the same
     * generic text.
     */
    private kotlin.Unit handleValidateFailure(Integer apiStatus) {
        switch (apiStatus) {
            case 218:
            case 219:
            case 242:
            case 245:
                taskOtherProblem("AclsValidateCoroutine", apiStatus);
                break;
            default:
                taskFail("AclsValidateCoroutine");
        }
        return null;
    }


    @Override
    public void onClick(View v) {
        // showPrivilegeSheet registers this listener on the sheet rows, so one switch handles both
        // the fragment's buttons and the sheet. Each row passes its entity mode plus a contributor
        // and team-member mode pair from ConfigResources.
        switch (v.getId()) {
            case R.id.ivBtn_add_member_privilege:
                showPrivilegeSheet();
                break;
            case R.id.btn_add_member_save:
                addMember();
                break;
            case R.id.cl_share_member_detail_editable:
                selectPrivilege("ff", ConfigResources.getCanEditNotShare(shareActivity), ConfigResources.getCanEditNotShare(shareActivity));
                break;
            // Passes the full-edit pair; selectPrivilege toggles the manager switch and may
            // downgrade the pair before storing it.
            case R.id.cl_share_member_detail_editable_manager:
                selectPrivilege("ff", ConfigResources.getCanEdit(shareActivity), ConfigResources.getCanEdit(shareActivity));
                break;
            case R.id.cl_share_member_detail_read_only:
                selectPrivilege("44", ConfigResources.getCanDownload(shareActivity), ConfigResources.getCanDownload(shareActivity));
                break;
            case R.id.cl_share_member_detail_upload_only:
                selectPrivilege("f2", ConfigResources.getCanEditNotShare(shareActivity), ConfigResources.getUploadOnly(shareActivity));
                break;
            case R.id.cl_share_member_detail_private_edit:
                selectPrivilege("f4", ConfigResources.getCanEditNotShare(shareActivity), ConfigResources.getReadOnly(shareActivity));
                break;
        }
    }


    @Override
    public void taskFail(Object asyncTaskTag) {
        // Ignores results that arrive after detach.
        if (shareActivity == null) {
            return;
        }
        setSaveEnabled(true);
        // Drops the pending Acl from the activity's list on any failure. List.remove does nothing
        // if it is absent.
        shareActivity.getAcls().remove(newAcl);
        dialogHelper.showMessageWithButton(shareActivity.getString(R.string.dialog_error), shareActivity.getString(R.string.dialog_na_server_fail), shareActivity.getString(R.string.Btn_confirm));
        dialogHelper.show();
    }

    @Override
    public void taskOtherProblem(Object asyncTaskTag, Object otherTaskProblem) {
        if (shareActivity == null) {
            return;
        }
        setSaveEnabled(true);
        // The unboxing cast requires an Integer; any other problem object throws
        // ClassCastException.
        int problem = (int) otherTaskProblem;
        shareActivity.getAcls().remove(newAcl);
        if (problem == 242) {
            dialogHelper.showMessageWithButtonListener(shareActivity.getString(R.string.dialog_error),
                    shareActivity.getString(R.string.space_is_full), shareActivity.getString(R.string.Btn_confirm), null);
        } else if (problem == 245) {
            dialogHelper.showMessageWithButtonListener(shareActivity.getString(R.string.dialog_error),
                    shareActivity.getString(R.string.access_file_permission_denied), shareActivity.getString(R.string.Btn_confirm), null);
        } else {
            dialogHelper.showMessageWithButton(shareActivity.getString(R.string.dialog_error), shareActivity.getString(R.string.dialog_na_server_fail), shareActivity.getString(R.string.Btn_confirm));
        }
        dialogHelper.show();
    }

    @Override
    public void taskSuccess(Object taskTag, Object extraData) {
        if (shareActivity == null) {
            return;
        }
        setSaveEnabled(true);
        // Only SetAclTask results are processed; any other tag just re-enables save.
        if (taskTag.equals(SetAclTask.TAG)) {
            SetAclResponse setAclResponse = (SetAclResponse) extraData;
            ArrayList<Acl> acls = setAclResponse.getAcls();
            // The server's returned list replaces the activity's ACLs.
            shareActivity.setAcls(acls);
            boolean isInvalidAccount = false;
            ArrayList<String> memberInvalid = setAclResponse.getInvalidUserId();
            if (memberInvalid != null && memberInvalid.size() > 0) {
                for (int i = 0; i < memberInvalid.size(); i++) {
                    String invalidId = memberInvalid.get(i);
                    String memberId = memberIdEdit.getText().toString();
                    String regularDomain = ConfigResources.getAccountRegular(shareActivity);
                    if (!LinkUtils.isNullOrEmpty(regularDomain) && !memberId.contains("@")) {
                        memberId += "@" + regularDomain;
                    }
                    if (invalidId.equals(memberId)) {
                        isInvalidAccount = true;
                        break;
                    }
                }

                if (isInvalidAccount) {
                    DialogUtils.showMessageDialog(shareActivity,
                            shareActivity.getString(R.string.dialog_collaboratedsharing_id_unexist_title),
                            shareActivity.getString(R.string.dialog_collaboratedsharing_id_unexist_mesg));
                }
            }

            // Sends the notification only for an accepted, non-empty id; the empty-string and
            // length checks test the same thing.
            if (!isInvalidAccount && !memberIdEdit.getText().toString().equals("") &&
                    memberIdEdit.getText().toString().length() > 0) {
                shareActivity.sendShareNotification(memberIdEdit.getText().toString(), shareActivity.displayName);
            }
            // Closes this screen after a SetAclTask success, whether or not the id was reported
            // invalid.
            shareActivity.onBackPressed();
        }
    }

    private void addMember() {
        // A new list holding the same Acl objects, so appending does not touch the activity's
        // list. Changes to the elements themselves are still visible through the activity's list.
        ArrayList nonMembers = new ArrayList(shareActivity.getAcls());
        // Cap check. With shareGroup 5 and five entries, the field is cleared and a warning shown.
        // A negative shareGroup disables the cap, and 0 blocks every addition.
        if (nonMembers.size() >= apiConfig.shareGroup && apiConfig.shareGroup >= 0) {
            memberIdEdit.setText("");
            DialogUtils.showNamedButtonDialog(shareActivity, shareActivity.getString(R.string.dialog_warning), shareActivity.getString(R.string.collaborators_reach_maximun),
                    shareActivity.getString(R.string.Btn_confirm), null);
        } else {
            boolean isAccountNotExist = true;
            accountId = memberIdEdit.getText().toString();
            // Exact match on the raw typed text, before submitMemberAcls appends any domain.
            for (Acl acl : (ArrayList<Acl>) nonMembers) {
                if (acl.shareForUserid.equals(accountId)) {
                    isAccountNotExist = false;
                }
            }

            if (isAccountNotExist) {
                // The new entry takes the current privilege selection.
                newAcl = new Acl();
                newAcl.shareForUserid = accountId;
                newAcl.privilege = (privilege);
                newAcl.entityModeContributor = (contributorMode);
                newAcl.entityModeTeamMember = (teamMemberMode);
                nonMembers.add(newAcl);
                submitMemberAcls(nonMembers, nonMemberPrivilege);
            } else {
                Toast.makeText(shareActivity, shareActivity.getString(R.string.note_account_already_member), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void readArguments() {
        // apiConfig is loaded even with no bundle; without a bundle the other fields keep their
        // defaults of 0 and false.
        apiConfig = ASUSWebstorage.getApiConfig("0");
        Bundle bundle = getArguments();
        if (bundle != null) {
            nonMemberPrivilege = bundle.getInt("non_member_privilege");
            folderQuota = bundle.getLong("folderquota");
            isGroupAware = bundle.getBoolean("isgroupaware");
            isFromShare = bundle.getBoolean("isFromShare");
        }
    }

    /**
     * When either mode is null, only the privilege string is compared. Otherwise entityMode is
     * ignored and only the two modes must match. For example, if both modes equal getCanDownload,
     * the read-only row matches regardless of privilege.
     */
    private boolean isPrivilegeSelected(String entityMode, String privilegeModeContributor, String privilegeModeTeamMember) {
        if (contributorMode == null || teamMemberMode == null) {
            return privilege == null ? false : privilege.equals(entityMode);
        }

        return contributorMode.equals(privilegeModeContributor) && teamMemberMode.equals(privilegeModeTeamMember);
    }

    /**
     * The plain edit row highlights itself and resets the other rows. If the version check passes,
     * it reveals the manager row and leaves the sheet open so the switch can be used; otherwise it
     * dismisses the sheet.
     */
    private void selectPrivilege(String entityMode, String privilegeModeContributor, String privilegeModeTeamMember) {
        if (privilegeModeContributor.equals(ConfigResources.getCanEditNotShare(shareActivity)) && privilegeModeTeamMember.equals(ConfigResources.getCanEditNotShare(shareActivity))) {
            bottomSheet.findViewById(R.id.cl_share_member_detail_editable).setBackgroundColor(ContextCompat.getColor(shareActivity, R.color.bottom_sheet_clicked));
            ((ImageView) bottomSheet.findViewById(R.id.iv1)).setImageResource(R.drawable.icon_user_editable_clicked);
            TypedValue selectableItemBackground = new TypedValue();
            this.shareActivity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableItemBackground, true);
            bottomSheet.findViewById(R.id.cl_share_member_detail_read_only).setBackgroundResource(selectableItemBackground.resourceId);
            bottomSheet.findViewById(R.id.cl_share_member_detail_upload_only).setBackgroundResource(selectableItemBackground.resourceId);
            bottomSheet.findViewById(R.id.cl_share_member_detail_private_edit).setBackgroundResource(selectableItemBackground.resourceId);
            ((ImageView) bottomSheet.findViewById(R.id.iv2)).setImageResource(R.drawable.icon_user_read_only);
            ((ImageView) bottomSheet.findViewById(R.id.iv3)).setImageResource(R.drawable.icon_share_upload_only);
            ((ImageView) bottomSheet.findViewById(R.id.iv4)).setImageResource(R.drawable.icon_share_private_edit);
            if (isVersionAtLeast("1.6.0")) {
                bottomSheet.findViewById(R.id.cl_share_member_detail_editable_manager).setVisibility(View.VISIBLE);
            } else {
                bottomSheet.findViewById(R.id.cl_share_member_detail_editable_manager).setVisibility(View.GONE);
                bottomSheet.dismiss();
            }
        } else if (privilegeModeContributor.equals(ConfigResources.getCanEdit(shareActivity)) && privilegeModeTeamMember.equals(ConfigResources.getCanEdit(shareActivity))) {
            // The manager row toggles the switch. Going from checked to unchecked downgrades both
            // modes to the plain edit pair; going from unchecked to checked keeps the full-edit
            // pair. A missing switch also keeps the full-edit pair.
            Switch s = bottomSheet.findViewById(R.id.switch1);
            if (s != null) {
                if (s.isChecked()) {
                    privilegeModeTeamMember = privilegeModeContributor = ConfigResources.getCanEditNotShare(shareActivity);
                    s.setChecked(false);
                } else {
                    s.setChecked(true);
                }
            }
        } else {
            // Every other row closes the sheet right away.
            bottomSheet.dismiss();
        }
        // Stored after the branches, so a downgrade from the switch is what addMember later uses.
        privilege = entityMode;
        contributorMode = privilegeModeContributor;
        teamMemberMode = privilegeModeTeamMember;

        // Both edit pairs share one icon. If no pair matches, the icon is left as it was.
        if (isPrivilegeSelected("ff", ConfigResources.getCanEditNotShare(shareActivity), ConfigResources.getCanEditNotShare(shareActivity))
                || isPrivilegeSelected("ff", ConfigResources.getCanEdit(shareActivity), ConfigResources.getCanEdit(shareActivity))) {
            privilegeButton.setImageResource(R.drawable.icon_user_editable_clicked);
        } else if (isPrivilegeSelected("44", ConfigResources.getCanDownload(shareActivity), ConfigResources.getCanDownload(shareActivity))) {
            privilegeButton.setImageResource(R.drawable.icon_user_read_only_clicked);
        } else if (isPrivilegeSelected("f2", ConfigResources.getCanEditNotShare(shareActivity), ConfigResources.getUploadOnly(shareActivity))) {
            privilegeButton.setImageResource(R.drawable.icon_share_upload_only_clicked);
        } else if (isPrivilegeSelected("f4", ConfigResources.getCanEditNotShare(shareActivity), ConfigResources.getReadOnly(shareActivity))) {
            privilegeButton.setImageResource(R.drawable.icon_share_private_edit_clicked);
        }
    }

    /**
     * Highlights only the selected row and relies on the freshly inflated sheet for the default
     * look of the rest.
     */
    private void updatePrivilegeViews(View view) {
        //editable
        View llEditable = view.findViewById(R.id.cl_share_member_detail_editable);
        if (isPrivilegeSelected("ff", ConfigResources.getCanEdit(shareActivity), ConfigResources.getCanEdit(shareActivity))
                || isPrivilegeSelected("ff", ConfigResources.getCanEditNotShare(shareActivity),
                ConfigResources.getCanEditNotShare(shareActivity))) {
            llEditable.setBackgroundColor(ContextCompat.getColor(shareActivity, R.color.bottom_sheet_clicked));
            ((ImageView) view.findViewById(R.id.iv1)).setImageResource(R.drawable.icon_user_editable_clicked);
        }

        //editable manager
        View llEditableManager = view.findViewById(R.id.cl_share_member_detail_editable_manager);
        Switch s = view.findViewById(R.id.switch1);
        // The manager row is shown only when the modes are one of the two edit pairs and the
        // version check passes; the switch is checked for the full-edit pair and unchecked for the
        // plain one.
        if (contributorMode == null || teamMemberMode == null) {
            llEditableManager.setVisibility(View.GONE);
        } else if (contributorMode.equals(ConfigResources.getCanEdit(shareActivity)) && teamMemberMode.equals(ConfigResources.getCanEdit(shareActivity))) {
            if (isVersionAtLeast("1.6.0")) {
                llEditableManager.setVisibility(View.VISIBLE);
                s.setChecked(true);
            } else {
                llEditableManager.setVisibility(View.GONE);
            }
        } else if (contributorMode.equals(ConfigResources.getCanEditNotShare(shareActivity)) && teamMemberMode.equals(ConfigResources.getCanEditNotShare(shareActivity))) {
            if (isVersionAtLeast("1.6.0")) {
                llEditableManager.setVisibility(View.VISIBLE);
                s.setChecked(false);
            } else {
                llEditableManager.setVisibility(View.GONE);
            }
        } else {
            llEditableManager.setVisibility(View.GONE);
        }

        //read only
        View llReadOnly = view.findViewById(R.id.cl_share_member_detail_read_only);
        if (isPrivilegeSelected("44", ConfigResources.getCanDownload(shareActivity), ConfigResources.getCanDownload(shareActivity))) {
            llReadOnly.setBackgroundColor(ContextCompat.getColor(shareActivity, R.color.bottom_sheet_clicked));
            ((ImageView) view.findViewById(R.id.iv2)).setImageResource(R.drawable.icon_user_read_only_clicked);
        }

        //upload only
        View llUploadOnly = view.findViewById(R.id.cl_share_member_detail_upload_only);
        if (isPrivilegeSelected("f2", ConfigResources.getCanEditNotShare(shareActivity), ConfigResources.getUploadOnly(shareActivity))) {
            llUploadOnly.setBackgroundColor(ContextCompat.getColor(shareActivity, R.color.bottom_sheet_clicked));
            ((ImageView) view.findViewById(R.id.iv3)).setImageResource(R.drawable.icon_share_upload_only_clicked);
        }

        //private edit
        View llPrivateEdit = view.findViewById(R.id.cl_share_member_detail_private_edit);
        if (isPrivilegeSelected("f4", ConfigResources.getCanEditNotShare(shareActivity), ConfigResources.getReadOnly(shareActivity))) {
            llPrivateEdit.setBackgroundColor(ContextCompat.getColor(shareActivity, R.color.bottom_sheet_clicked));
            ((ImageView) view.findViewById(R.id.iv4)).setImageResource(R.drawable.icon_share_private_edit_clicked);
        }

        // Configuration can hide rows, and the upload-only and private-edit rows also require a
        // folder. Hiding happens after highlighting, so a hidden row can still hold the current
        // selection.
        if (!ConfigResources.isShareEditOptionShown(shareActivity)) {
            llEditable.setVisibility(View.GONE);
        }
        if (!ConfigResources.isShareReadOnlyOptionShown(shareActivity)) {
            llReadOnly.setVisibility(View.GONE);
        }
        if (!(ConfigResources.isShareUploadOnlyOptionShown(shareActivity) && shareActivity.isFolder)) {
            llUploadOnly.setVisibility(View.GONE);
        }
        if (!(ConfigResources.isSharePrivateEditOptionShown(shareActivity) && shareActivity.isFolder)) {
            llPrivateEdit.setVisibility(View.GONE);
        }

        // Hides the manager row on older versions whatever the branches above did.
        if(!isVersionAtLeast("1.6.0")){
            llEditableManager.setVisibility(View.GONE);
        }
    }

    private void submitMemberAcls(ArrayList<Acl> acls, int nonMemberPrivilege) {
        if (ConfigResources.getAccountRegular(shareActivity) != null) {
            for (int i = 0; i < acls.size(); i++) {
                Acl acl = acls.get(i);
                if (!acl.shareForUserid.contains("@")) {
                    acl.shareForUserid = acl.shareForUserid + "@" + ConfigResources.getAccountRegular(shareActivity);
                }
            }
        }
        // The entry carries the full list, including the new Acl, plus the folder quota and group
        // flag from the arguments.
        EntryInfo2 originalEntry = new EntryInfo2(shareActivity.isFolder, shareActivity.entryId, false, false, false, null, null, isGroupAware, acls, folderQuota);
        List<String> accountIds = new ArrayList<>();
        // Only the newly typed id is sent as the account list, still without any appended domain.
        accountIds.add(accountId);

        // Newer servers validate before SetAclTask runs; older ones go straight to the task with
        // the id list.
        if (isVersionAtLeast("1.8.0")) {
            submitAcls(originalEntry, nonMemberPrivilege, accountIds);
        } else {
            setSaveEnabled(false);
            new SetAclTask(shareActivity, apiConfig, originalEntry, nonMemberPrivilege, 0, shareActivity.getSpaceType(),
                    shareActivity.getParentId(), shareActivity.getDisplayName(), accountIds, isFromShare, this
            ).executeOn(null, null);
        }
    }

    private void showPrivilegeSheet() {
        // Closes any open sheet before replacing the reference, so two sheets are never shown at
        // once.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
        bottomSheet = new BottomSheetDialog(shareActivity);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_share_member_detail, null);
        ((TextView) sheetView.findViewById(R.id.tv_share_member_detail_title)).setText(R.string.space_permission_settings);

        sheetView.findViewById(R.id.cl_share_member_detail_editable).setOnClickListener(this);
        sheetView.findViewById(R.id.cl_share_member_detail_editable_manager).setOnClickListener(this);
        sheetView.findViewById(R.id.cl_share_member_detail_read_only).setOnClickListener(this);
        sheetView.findViewById(R.id.cl_share_member_detail_upload_only).setOnClickListener(this);
        sheetView.findViewById(R.id.cl_share_member_detail_private_edit).setOnClickListener(this);

        // Highlights the current selection before the view is attached to the dialog.
        updatePrivilegeViews(sheetView);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();
    }

    /**
     * Save's color and background track its enabled state, which the text watcher, the submit
     * paths and the callbacks toggle.
     */
    private void setSaveEnabled(boolean enable) {
        if (enable) {
            saveButton.setTextColor(Color.WHITE);
            saveButton.setBackgroundResource(R.drawable.mode_bg_main);
            saveButton.setEnabled(true);
        } else {
            saveButton.setTextColor(Color.parseColor("#6f6f6f"));
            saveButton.setBackgroundResource(R.drawable.mode_bg_gray3);
            saveButton.setEnabled(false);
        }
    }


}
