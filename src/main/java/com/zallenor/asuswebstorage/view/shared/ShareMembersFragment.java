/*
 * Shows who owns a shared entry and who it is shared with, and lets a user with management rights
 * change or remove a member's permission. The host ShareSettingActivity holds the full access
 * list; onViewCreated splits it into the entry matching the owner id (myAcl) and the other members
 * (acls), and the RecyclerView is built from acls. Tapping a member opens a bottom sheet, and the
 * chosen option becomes a privilege code plus a contributor/team-member profile pair. The edited
 * list, with myAcl appended, is sent through SetAclTask, and the fragment rebuilds its lists from
 * the server's reply. Nickname and ACL task results both return through the TaskCallback methods,
 * which share the acls, myAcl and selectedAcl fields.
 */
package com.zallenor.asuswebstorage.view.shared;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.model.EntryInfo2;
import com.zallenor.asuswebstorage.task.GetNicknamesTask;
import com.zallenor.asuswebstorage.task.SetAclTask;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.shared.members.ShareMemberAdapter;
import util.bytes.Base64Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.SetAclResponse;

public class ShareMembersFragment extends Fragment implements ShareMemberAdapter.ShareMemberListener, TaskCallback, View.OnClickListener {

    public static final String TAG = ShareMembersFragment.class.getSimpleName();
    private TextView ownerText;
    private ImageView ownerAvatar;
    private RecyclerView membersList;
    private ShareSettingActivity activity;
    private ShareMemberAdapter adapter;
    /**
     * Members shown in the list. The entry matching the owner id is excluded and held in myAcl
     * instead. Adapter positions index into this list.
     */
    private ArrayList<Acl> acls;
    private AlertDialogHelper alertDialog;
    private ApiConfig apiConfig;
    /**
     * Starts as an empty Acl so it can still be appended to outgoing lists if no entry matched the
     * owner id.
     */
    private Acl myAcl = new Acl();
    private long folderQuota;
    private boolean isGroupAware;
    /**
     * Read from the arguments and passed unchanged to every SetAclTask, as are folderQuota,
     * isGroupAware and fromShare.
     */
    private int nonMemberPrivilege;
    private boolean fromShare;
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    /**
     * The member whose sheet was opened last. It is set in showMemberDetail, read by onClick,
     * hasPrivilege and updatePrivilege, and cleared after a successful save.
     */
    private Acl selectedAcl;

    /**
     * readArguments reads this bundle, and the same bundle is passed on to the add-member and
     * search-member screens.
     */
    public static ShareMembersFragment newInstance(Bundle bundle) {
        ShareMembersFragment shareMembersFragment = new ShareMembersFragment();
        shareMembersFragment.setArguments(bundle);
        return shareMembersFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The fragment calls host methods and fields (getAcls, ownerId, isFolder, entryId), so any
        // other host is rejected at attach time.
        if (context instanceof ShareSettingActivity) {
            this.activity = (ShareSettingActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ShareSettingActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // tells the activity that this fragment contributes to the options menu
        // Must run before anything reads apiConfig, including canManage in onCreateOptionsMenu.
        // activity is already set because onAttach runs first.
        readArguments();
        alertDialog = new AlertDialogHelper(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only managers get the add item; the search item also needs the config switch.
        if (canManage()) {
            if (ConfigResources.isSearchMemberEnabled(activity)) {
                inflater.inflate(R.menu.search_menu, menu);
            }
            inflater.inflate(R.menu.share_member_add, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_members, container, false);

        ownerText = rootView.findViewById(R.id.tv_share_owner);
        ownerAvatar = rootView.findViewById(R.id.iv_share_member_owner);
        membersList = rootView.findViewById(R.id.rv_share_members);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Task callbacks check for a null activity, so results that arrive after detaching are
        // dropped.
        activity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.toolbar_add) {
            activity.goAddMember(getArguments());
            return true;
        } else if (item.getItemId() == R.id.menu_search) {
            activity.goSearchMember(getArguments());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, for example after coming back from adding a member, so member
        // nicknames are requested again.
        loadNicknames();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.getSupportActionBar().setTitle(R.string.sharing_setting_item_collaborator);

        // When the current user is the owner, their own nickname is shown, or the user id if the
        // nickname is null or empty. Otherwise the owner id is shown and nicknames are requested.
        if (activity.getOwnerId() != null && activity.getOwnerId().equals(apiConfig.userid)) {
            ownerText.setText(apiConfig.nickname != null && !apiConfig.nickname.isEmpty() ? apiConfig.nickname : apiConfig.userid);
        } else {
            if (activity.getOwnerId() != null) {
                ownerText.setText(activity.getOwnerId());
                loadNicknames();
            }
        }


        List<Acl> acls = activity.getAcls();
        // This matches the owner exactly, while buildAclList ignores case, so an id that differs
        // only in case gets no avatar here.
        for (Acl acl : acls) {
            if (acl.shareForUserid.equals(activity.getOwnerId())) {
                if (acl.shareForAvatarID != null) {
                    loadAvatar(ownerAvatar, acl.shareForAvatarID);
                }
            }
        }
        // Must come before setupRecyclerView, because the adapter is built from acls.
        buildAclList();
        setupRecyclerView();
    }

    @Override
    public void onMemberDelete(int position) {
        if (canManage()) {
            // The copy leaves acls unchanged until the server replies. The owner entry is re-added
            // because the request carries the whole list. For example, with acls [A, B, C],
            // deleting position 1 sends [A, C, myAcl].
            ArrayList<Acl> nAcls = new ArrayList<>(acls);
            nAcls.remove(position);
            nAcls.add(myAcl);
            saveAcls(nAcls, nonMemberPrivilege);
        }
    }

    @Override
    public void onMemberClick(int position) {
        if (canManage()) {
            showMemberDetail(position);
        }
    }

    @Override
    public void onClick(View v) {
        // The sheet is dismissed before any choice is handled, including choices that end up
        // sending nothing.
        bottomSheet.dismiss();

        String privilege = "ff";
        String c_profile = "";
        String t_profile = "";
        // Each option maps to a privilege code and a contributor/team-member profile pair. If
        // selectedAcl already holds that pair, or that code when it has no pair, the method
        // returns and no request is sent. The "ff" and empty defaults are always replaced before
        // updatePrivilege is reached.
        switch (v.getId()) {
            case R.id.cl_share_member_detail_editable:
                privilege = "ff";
                if (!hasPrivilege("ff",
                        ConfigResources.getCanEditNotShare(activity),
                        ConfigResources.getCanEditNotShare(activity))) {
                    c_profile = ConfigResources.getCanEditNotShare(activity);
                    t_profile = ConfigResources.getCanEditNotShare(activity);
                } else {
                    return;
                }
                break;
            case R.id.cl_share_member_detail_editable_manager:
                // The switch is looked up inside the clicked row. The row toggles between the
                // CanEdit pair and the CanEditNotShare pair, both with code "ff", and saves
                // straight away without the hasPrivilege check.
                Switch manager_switch = v.findViewById(R.id.switch1);
                if (manager_switch.isChecked()) {
                    updatePrivilege("ff",
                            ConfigResources.getCanEditNotShare(activity),
                            ConfigResources.getCanEditNotShare(activity));
                    manager_switch.setChecked(false);
                } else {
                    updatePrivilege("ff",
                            ConfigResources.getCanEdit(activity),
                            ConfigResources.getCanEdit(activity));
                    manager_switch.setChecked(true);
                }
                return;
            case R.id.cl_share_member_detail_read_only:
                privilege = "44";
                if (!hasPrivilege("44",
                        ConfigResources.getCanDownload(activity),
                        ConfigResources.getCanDownload(activity))) {
                    c_profile = ConfigResources.getCanDownload(activity);
                    t_profile = ConfigResources.getCanDownload(activity);
                } else {
                    return;
                }
                break;
            case R.id.cl_share_member_detail_upload_only:
                privilege = "f2";
                if (!hasPrivilege("f2",
                        ConfigResources.getCanEditNotShare(activity),
                        ConfigResources.getUploadOnly(activity))) {
                    c_profile = ConfigResources.getCanEditNotShare(activity);
                    t_profile = ConfigResources.getUploadOnly(activity);
                } else {
                    return;
                }
                break;
            case R.id.cl_share_member_detail_private_edit:
                privilege = "f4";
                if (!hasPrivilege("f4",
                        ConfigResources.getCanEditNotShare(activity),
                        ConfigResources.getReadOnly(activity))) {
                    c_profile = ConfigResources.getCanEditNotShare(activity);
                    t_profile = ConfigResources.getReadOnly(activity);
                } else {
                    return;
                }
                break;
            default:
                return;
        }

        updatePrivilege(privilege, c_profile, t_profile);
    }

    @Override
    public void taskFail(Object key) {
        if (activity == null) return;
        // Nickname failures are silent; only other tasks show an error dialog.
        if (key.equals(GetNicknamesTask.TAG)) {
            return;
        }
        alertDialog.showMessageWithButton(activity.getString(R.string.dialog_error),
                activity.getString(R.string.dialog_na_server_fail),
                activity.getString(R.string.Btn_confirm));
        alertDialog.show();
    }

    @Override
    public void taskOtherProblem(Object key, Object errorCode) {
        if (activity == null) return;
        if (key.equals(GetNicknamesTask.TAG))
            return;
        // errorCode is expected to arrive boxed as an Integer.
        int code = (int) errorCode;
        // 245: no permission for this entry
        if (code == 245) {
            // Only this code gets the permission-denied text, with no button listener; every other
            // code gets the generic server-failure text.
            alertDialog.showMessageWithButtonListener(activity.getString(R.string.dialog_error),
                    activity.getString(R.string.access_file_permission_denied),
                    activity.getString(R.string.Btn_confirm), null);
        } else {
            alertDialog.showMessageWithButton(activity.getString(R.string.dialog_error),
                    activity.getString(R.string.dialog_na_server_fail),
                    activity.getString(R.string.Btn_confirm));
        }
        alertDialog.show();
    }

    @Override
    public void taskSuccess(Object key, Object result) {
        if (activity == null) return;
        // The reply holds the full new list. It is split again into the owner entry and the
        // members, this time matching the id of the current myAcl exactly.
        if (key.equals(SetAclTask.TAG)) {
            SetAclResponse response = ((SetAclResponse) result);
            ArrayList<Acl> nacls = response.getAcls();
            acls = new ArrayList<>();
            if(selectedAcl != null) {
                selectedAcl = null;
            }
            for (Acl acl : nacls) {
                if (acl.shareForUserid.equals(myAcl.shareForUserid)) {
                    myAcl = acl;
                } else {
                    if (acl.shareForNickName == null) {
                        // Nicknames the reply lacks are copied from the activity's previous list
                        // when they are not blank. This has to happen before setAcls below
                        // replaces that list, or the old names would be lost.
                        for (Acl acl_old : activity.getAcls()) {
                            if (acl_old.shareForUserid.equals(acl.shareForUserid)) {
                                if (acl_old.shareForNickName != null &&
                                        !acl_old.shareForNickName.trim().equals("")) {
                                    acl.shareForNickName = acl_old.shareForNickName;
                                }
                            }
                        }
                    }
                    acls.add(acl);
                }
            }
            // The activity stores the whole reply, owner entry included, while acls excludes it.
            activity.setAcls(nacls);
            setupRecyclerView();
        } else {
            if (key.equals(GetNicknamesTask.TAG)) {
                // The map goes from user id to nickname. Missing or blank names leave the existing
                // nickname in place.
                Map<String, String> nickNames = (Map<String, String>) result;
                if (activity.getAcls() != null && activity.getAcls().size() > 0) {
                    for (Acl acl : activity.getAcls()) {
                        String nickname = nickNames.get(acl.shareForUserid);
                        if (nickname != null && !nickname.trim().equals("")) {
                            acl.shareForNickName = nickname;
                        }
                    }
                    if (adapter != null) {
                        // Setting the adapter again makes the list rebind, so updated nicknames
                        // are shown. If no adapter exists yet, the list is built instead.
                        membersList.setAdapter(adapter);
                    } else {
                        setupRecyclerView();
                    }
                }
            }
        }
    }


    private void updatePrivilege(@NonNull String privilege,
                                 @NonNull String c_profile,
                                 @NonNull String t_profile) {
        // selectedAcl must have been set by showMemberDetail. Its entry is searched for among the
        // members plus the owner entry.
        int index = -1;
        // the current user's own entry is sent back together with the members
        ArrayList<Acl> nAcls = new ArrayList<>(acls);
        // nAcls is a copy of acls, so myAcl is appended only to the list that is sent, not to the
        // fragment's own member list.
        nAcls.add(myAcl);
        for (int i = 0; i < nAcls.size(); i++) {
            if (nAcls.get(i).shareForUserid.equals(selectedAcl.shareForUserid)) {
                index = i;
                break;
            }
        }
        // The copied list shares its Acl objects with acls, so this edit also changes the object
        // shown in the list before the server confirms it.
        nAcls.get(index).privilege = privilege;
        nAcls.get(index).entityModeContributor = c_profile;
        nAcls.get(index).entityModeTeamMember = t_profile;

        saveAcls(nAcls, nonMemberPrivilege);
    }


    /**
     * Compares the version stored in preferences, passed first, with requiredVersion. Here it
     * gates the manager toggle on "1.6.0".
     */
    private boolean isFeatureSupported(@NonNull String requiredVersion) {
        return ASUSWebstorage.isVersionGreater(AppPreferences.getIrVersion(activity), requiredVersion);
    }

    private boolean hasPrivilege(String privilege,
                                 String c_profile, String t_profile) {
        // The profile pair takes precedence: the privilege code is only checked when either
        // profile is null, and false is returned when the code is null too. For example, with both
        // profiles CanEdit and code "ff", hasPrivilege("ff", CanEditNotShare, CanEditNotShare) is
        // false.
        if (selectedAcl.entityModeContributor != null && selectedAcl.entityModeTeamMember != null) {
            return selectedAcl.entityModeContributor.equals(c_profile) &&
                    selectedAcl.entityModeTeamMember.equals(t_profile);
        } else if (selectedAcl.privilege != null) {
            return selectedAcl.privilege.equals(privilege);
        }

        return false;
    }

    private boolean canManage() {
        // The owner can always manage. Anyone else needs their own entry in the host's list to
        // hold CanEdit in the profile that applies to them.
        if (activity.ownerId != null && activity.ownerId.equals(apiConfig.userid)) {
            return true;
        } else {
            String c_profile = null;
            String t_profile = null;
            // If several entries match the current user, the last one wins.
            for (Acl acl : activity.getAcls()) {
                if (acl.shareForUserid.equals(apiConfig.userid)) {
                    c_profile = acl.entityModeContributor;
                    t_profile = acl.entityModeTeamMember;
                }
            }

            // The current user is judged by the contributor profile if they are the host's
            // contributorId, and otherwise by the team-member profile. A null profile means no
            // management rights.
            if (activity.contributorId.equals(apiConfig.userid)) {
                if (c_profile != null) {
                    return c_profile.equals(ConfigResources.getCanEdit(activity));
                } else {
                    return false;
                }
            } else {
                if (t_profile != null) {
                    return t_profile.equals(ConfigResources.getCanEdit(activity));
                } else {
                    return false;
                }
            }
        }
    }

    private void loadNicknames() {
        List<String> userids = new ArrayList<>();
        // The owner id goes first. Entries equal to it are skipped so it is not requested twice.
        // Results arrive in taskSuccess or taskFail.
        userids.add(activity.getOwnerId());
        if (activity.getAcls() != null && activity.getAcls().size() > 0) {
            for (Acl acl : activity.getAcls()) {
                if (!acl.shareForUserid.equals(activity.getOwnerId())) {
                    userids.add(acl.shareForUserid);
                }
            }
        }
        ApiTask apiTask = new GetNicknamesTask(activity, apiConfig, userids);
        apiTask.setCallback(this);
        apiTask.executeOn(null, null);
    }

    private void readArguments() {
        // Loaded even without arguments; the other fields then keep their defaults of 0 and false.
        apiConfig = ASUSWebstorage.getApiConfig("0");
        Bundle args = getArguments();
        if (args != null) {
            nonMemberPrivilege = args.getInt("non_member_privilege");
            folderQuota = args.getLong("folderquota");
            isGroupAware = args.getBoolean("isgroupaware");
            fromShare = args.getBoolean("isFromShare", false);
        }
    }

    private void setupRecyclerView() {
        // Builds a new adapter over the current acls each time it is called. It needs membersList,
        // so it can only run after onCreateView.
        membersList.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration divider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(activity, R.drawable.line_very_light_pink));
        membersList.addItemDecoration(divider);
        adapter = new ShareMemberAdapter(activity, acls, activity.getOwnerId(), this);
        membersList.setAdapter(adapter);
    }

    private void buildAclList() {
        if (activity.getAcls() != null) {
            acls = new ArrayList<>();
            for (Acl acl : activity.getAcls()) {
                // Matching ignores case, so an owner id "Bob@x" picks out the entry "bob@x" as
                // myAcl. If the host's list is null, acls keeps its previous value.
                if (acl.shareForUserid.toLowerCase().equals(activity.getOwnerId().toLowerCase())) {
                    myAcl = acl;
                } else {
                    acls.add(acl);
                }
            }
        }
    }

    private void showMemberDetail(int index) {
        // Only one sheet is kept; an open one is closed before a new one is built.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }

        bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(activity);

        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_share_member_detail, null);

        TextView title = bottomSheetView.findViewById(R.id.tv_share_member_detail_title);
        // Set before the check below, so tapping one's own entry still changes selectedAcl, but no
        // sheet is shown and that entry cannot be edited from here.
        selectedAcl = acls.get(index);
        ApiConfig config = ASUSWebstorage.getApiConfig("0");
        if (selectedAcl.shareForUserid.equals(config.userid)) {
            return;
        }
        title.setText(String.format(activity.getString(R.string.shares_setting_permissions), selectedAcl.shareForUserid));

        // Every option row sends its clicks to onClick, which tells them apart by view id.
        bottomSheetView.findViewById(R.id.cl_share_member_detail_editable).setOnClickListener(this);
        bottomSheetView.findViewById(R.id.cl_share_member_detail_editable_manager).setOnClickListener(this);
        bottomSheetView.findViewById(R.id.cl_share_member_detail_read_only).setOnClickListener(this);
        bottomSheetView.findViewById(R.id.cl_share_member_detail_upload_only).setOnClickListener(this);
        bottomSheetView.findViewById(R.id.cl_share_member_detail_private_edit).setOnClickListener(this);
        updatePermissionViews(bottomSheetView);

        bottomSheet.setContentView(bottomSheetView);
        bottomSheet.show();
    }

    private void updatePermissionViews(@NonNull View view) {
        // The view is inflated fresh for each sheet, so highlighting is only ever applied here and
        // never cleared.
        final ColorStateList selectedColorStateList = ColorStateList.valueOf(
                ContextCompat.getColor(activity, (R.color.Main)));

        View view_EDITABLE = view.findViewById(R.id.cl_share_member_detail_editable);
        View view_EDITABLE_MANAGER = view.findViewById(R.id.cl_share_member_detail_editable_manager);
        // The editable row is highlighted for either the CanEdit pair or the CanEditNotShare pair,
        // since both use code "ff" and the manager switch tells them apart.
        if (hasPrivilege("ff",
                ConfigResources.getCanEdit(activity), ConfigResources.getCanEdit(activity)) ||
                hasPrivilege("ff",
                        ConfigResources.getCanEditNotShare(activity), ConfigResources.getCanEditNotShare(activity))) {
            ((ImageView) view.findViewById(R.id.iv1)).setImageTintList(selectedColorStateList);
            ((TextView) view.findViewById(R.id.tv1_1)).setTextColor(ContextCompat.getColor(activity, (R.color.Main)));
            ((TextView) view.findViewById(R.id.tv1_2)).setTextColor(ContextCompat.getColor(activity, (R.color.Main)));
        }

        Switch switch1 = (Switch) view.findViewById(R.id.switch1);
        // The manager row appears only when both profiles are CanEdit (switch on) or both are
        // CanEditNotShare (switch off), and the stored version passes the "1.6.0" check.
        if (selectedAcl.entityModeContributor != null && selectedAcl.entityModeTeamMember != null) {
            if (selectedAcl.entityModeContributor.equals(ConfigResources.getCanEdit(activity)) &&
                    selectedAcl.entityModeTeamMember.equals(ConfigResources.getCanEdit(activity))) {
                if (isFeatureSupported("1.6.0")) {
                    view_EDITABLE_MANAGER.setVisibility(View.VISIBLE);
                    switch1.setChecked(true);
                } else {
                    view_EDITABLE_MANAGER.setVisibility(View.GONE);
                }
            } else if (selectedAcl.entityModeContributor.equals(ConfigResources.getCanEditNotShare(activity)) &&
                    selectedAcl.entityModeTeamMember.equals(ConfigResources.getCanEditNotShare(activity))) {
                if (isFeatureSupported("1.6.0")) {
                    view_EDITABLE_MANAGER.setVisibility(View.VISIBLE);
                    switch1.setChecked(false);
                } else {
                    view_EDITABLE_MANAGER.setVisibility(View.GONE);
                }
            } else {
                view_EDITABLE_MANAGER.setVisibility(View.GONE);
            }
        } else {
            view_EDITABLE_MANAGER.setVisibility(View.GONE);
        }

        View view_READ_ONLY = view.findViewById(R.id.cl_share_member_detail_read_only);
        if (hasPrivilege("44",
                ConfigResources.getCanDownload(activity), ConfigResources.getCanDownload(activity))) {
            ((ImageView) view.findViewById(R.id.iv2)).setImageTintList(selectedColorStateList);
            ((ImageView) view.findViewById(R.id.iv2)).setImageResource(R.drawable.icon_user_read_only_clicked_new);
            ((TextView) view.findViewById(R.id.tv2_1)).setTextColor(ContextCompat.getColor(activity, (R.color.Main)));
            ((TextView) view.findViewById(R.id.tv2_2)).setTextColor(ContextCompat.getColor(activity, (R.color.Main)));
        }

        View view_UPLOAD_ONLY = view.findViewById(R.id.cl_share_member_detail_upload_only);
        if (hasPrivilege("f2",
                ConfigResources.getCanEditNotShare(activity), ConfigResources.getUploadOnly(activity))) {
            ((ImageView) view.findViewById(R.id.iv3)).setImageTintList(selectedColorStateList);
            ((TextView) view.findViewById(R.id.tv3_1)).setTextColor(ContextCompat.getColor(activity, (R.color.Main)));
            ((TextView) view.findViewById(R.id.tv3_2)).setTextColor(ContextCompat.getColor(activity, (R.color.Main)));
        }

        View view_PRIVATE = view.findViewById(R.id.cl_share_member_detail_private_edit);
        if (hasPrivilege("f4",
                ConfigResources.getCanEditNotShare(activity), ConfigResources.getReadOnly(activity))) {
            ((ImageView) view.findViewById(R.id.iv4)).setImageTintList(selectedColorStateList);
            ((TextView) view.findViewById(R.id.tv4_1)).setTextColor(ContextCompat.getColor(activity, (R.color.Main)));
            ((TextView) view.findViewById(R.id.tv4_2)).setTextColor(ContextCompat.getColor(activity, (R.color.Main)));
        }


        // Config flags hide options after highlighting. Upload-only and private-edit are also
        // hidden for anything that is not a folder.
        if (!ConfigResources.isShareEditOptionShown(activity)) {
            view_EDITABLE.setVisibility(View.GONE);
        }

        if (!ConfigResources.isShareReadOnlyOptionShown(activity)) {
            view_READ_ONLY.setVisibility(View.GONE);
        }

        if (!ConfigResources.isShareUploadOnlyOptionShown(activity) || !activity.isFolder) {
            view_UPLOAD_ONLY.setVisibility(View.GONE);
        }

        if (!ConfigResources.isSharePrivateEditOptionShown(activity) || !activity.isFolder) {
            view_PRIVATE.setVisibility(View.GONE);
        }

        if (!isFeatureSupported("1.6.0")) {
            view_EDITABLE_MANAGER.setVisibility(View.GONE);
        }
    }

    private void saveAcls(@NonNull ArrayList<Acl> acls, int nonMemberPrivilege) {
        // When an account suffix is configured, each user id without "@" gets "@" plus the suffix,
        // for example "alice" becomes "alice@corp". This changes the Acl objects themselves,
        // including those still held in acls and myAcl.
        String regular = ConfigResources.getAccountRegular(activity);
        if (regular != null) {
            for (int i = 0; i < acls.size(); i++) {
                Acl acl = acls.get(i);
                if (!acl.shareForUserid.contains("@")) {
                    acl.shareForUserid = acl.shareForUserid + "@" + ConfigResources.getAccountRegular(activity);
                }
            }
        }

        // The list is wrapped in an EntryInfo2 with the host's folder flag, entry id, group
        // setting and quota. The result returns to this fragment's taskSuccess or taskFail.
        EntryInfo2 entryInfo = new EntryInfo2(activity.isFolder, activity.entryId, false, false, false,
                null, null, isGroupAware, acls, folderQuota);
        SetAclTask apiTask = new SetAclTask(activity, apiConfig, entryInfo, nonMemberPrivilege,
                0, activity.getSpaceType(), fromShare, this);
        apiTask.executeOn(null, null);
    }

    private void loadAvatar(@NonNull ImageView view, String userid) {
        ApiConfig config = ASUSWebstorage.getApiConfig("0");
        String url;
        try {
            // The id passed in fills the ac field of a fixed descriptor, which is Base64-encoded
            // and placed in the URL with the relay host, token and product sid.
            String desc = "ac=" + userid + ",st=0,pv=1";
            desc = Base64Util.encode(desc, "UTF-8");
            url = "https://%s/webrelay/getuseravatar/%s/%s.jpg?dis=%s&ecd=1&fue=0";
            url = String.format(url, config.getWebRelay(), config.getToken(), desc, ASUSWebstorage.getProductSid());

        } catch (UnsupportedEncodingException e) {
            // With a null URL, Glide shows the fallback icon instead of loading anything.
            url = null;
            e.printStackTrace();
        }

        // Disk and memory caching are both turned off, so the avatar is fetched again on every
        // load. The image is then cropped to a circle.
        RequestBuilder requestBuilder = Glide.with(activity).load(url)
                .error(R.drawable.icon_user).fallback(R.drawable.icon_user).placeholder(R.drawable.icon_user).diskCacheStrategy(DiskCacheStrategy.NONE).
                skipMemoryCache(true);
        requestBuilder.apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new CircleCrop())).into(view);
    }
}
