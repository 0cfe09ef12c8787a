/*
 * Shows the member search results handed in by the caller and, when the toolbar add action is
 * chosen, turns the selected members into new ACL entries, appends them to a copy of the host
 * activity's list and submits the whole list. Submission takes one of two paths depending on the
 * stored server version: from "1.8.0" on (as judged by isVersionGreater) the list first goes
 * through AclsValidateCoroutine, otherwise SetAclTask runs at once. Both paths end in the
 * TaskCallback methods, where success replaces the activity's ACLs, notifies each newly added
 * member and pops back to the members list. The host must be a ShareSettingActivity, and because
 * the activity field is cleared on detach, each callback checks it before touching the UI.
 */
package com.zallenor.asuswebstorage.view.shared;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.api.AclsValidateCoroutine;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.model.EntryInfo2;
import com.zallenor.asuswebstorage.task.SetAclTask;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.shared.members.SearchMemberAdapter;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.SearchMember;
import net.obmevia.aws.api.entity.SetAclResponse;

public class ShareMemberAddFragment extends Fragment implements TaskCallback {
    private ApiConfig apiConfig;
    private ShareSettingActivity activity;
    TextView noResultView;
    RecyclerView resultsView;
    SearchMemberAdapter adapter;
    private String searchKey;
    /**
     * Set only through the one-argument constructor; when it is null or empty, showMemberList
     * shows the no-result view and no adapter is created.
     */
    private List<SearchMember> searchMembers;
    private long folderQuota;
    private int nonMemberPrivilege;
    private boolean isGroupAware;
    private AlertDialogHelper dialog;
    /**
     * Holds the entries created by the latest addSelectedMembers call, so taskSuccess can notify
     * just those members and not the ones already on the list.
     */
    private List<Acl> newAcls;

    /**
     * Leaves searchMembers null, so a fragment built this way shows only the no-result view.
     */
    public ShareMemberAddFragment() {
    }

    public ShareMemberAddFragment(List<SearchMember> searchMembers) {
        this.searchMembers = searchMembers;
    }

    /**
     * Works on a shallow copy of the activity's ACL list, so the activity's list itself is
     * replaced only when the server reply reaches taskSuccess.
     */
    private void addSelectedMembers() {
        ArrayList<Acl> acls = new ArrayList<>(activity.getAcls());
        newAcls = new ArrayList<>();

        // The limit is checked against the existing entries only, before any are added; with
        // shareGroup 5, five existing entries show the warning, while four existing plus three
        // selected still go ahead. A negative shareGroup turns the check off.
        if (apiConfig.shareGroup >= 0 && acls.size() >= apiConfig.shareGroup) {
            DialogUtils.showNamedButtonDialog(activity,
                    activity.getString(R.string.dialog_warning),
                    activity.getString(R.string.collaborators_reach_maximun),
                    activity.getString(R.string.Btn_confirm), null);
        } else {
            // 檢查acls內是否存在selected contacts中的useid
            List<String> userIds = new ArrayList<>();
            // stays true when every selected member is already in the acl list
            boolean hasProblem = true;
            // Each selected member is matched against the current entries by shareForUserid with a
            // linear scan; members already present are skipped, and the toast below appears only
            // when every selected member was skipped.
            for (Integer key : adapter.getSelectedMembers().keySet()) {
                SearchMember sm = adapter.getSelectedMembers().get(key);

                boolean isFound = false;
                if (sm != null) {
                    for (Acl acl : acls) {
                        if (acl.shareForUserid.equals(sm.getUserId())) {
                            isFound = true;
                            break;
                        }
                    }
                }

                if (!isFound) {
                    Acl acl = new Acl();
                    if (sm != null) {
                        acl.shareForUserid = sm.getUserId();
                    }
                    // New entries all receive the same fixed privilege and mode codes; members
                    // cannot pick their own level here.
                    acl.privilege = "44";
                    acl.entityModeContributor = "20";
                    acl.entityModeTeamMember = "20";

                    acls.add(acl);
                    if (sm != null) {
                        userIds.add(sm.getUserId());
                    }
                    // The same Acl object goes into the submitted list and into newAcls, so later
                    // changes to it show up in both.
                    newAcls.add(acl);
                    hasProblem = false;
                }
            }

            if (!hasProblem) {
                submitAcls(acls, nonMemberPrivilege, userIds);
            } else {
                Toast.makeText(activity, activity.getString(R.string.note_account_already_member), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Appends "@" and the account domain to every user id that lacks an "@", when ConfigResources
     * returns a domain; with domain "d", "u1" becomes "u1@d" while "u2@x" stays unchanged. The Acl
     * objects are shared with the activity's list and with newAcls, so they are changed in place.
     */
    private void submitAcls(ArrayList<Acl> acls, int nonMemberPrivilege, List<String> userIds) {
        EntryInfo2 entry;

        String shareDomainId = ConfigResources.getAccountRegular(activity);
        if (shareDomainId != null) {
            for (int i = 0; i < acls.size(); i++) {
                Acl acl = acls.get(i);
                if (!acl.shareForUserid.contains("@")) {
                    acl.shareForUserid += "@" + shareDomainId;
                }
            }
        }

        // Bundles the target entry id, the group-aware flag, the full ACL list and the folder
        // quota into the request body used by both submission paths.
        entry = new EntryInfo2(activity.isFolder, activity.entryId, false,
                false, false,
                null,
                null,
                isGroupAware,
                acls,
                folderQuota);

        if (isApiVersionAtLeast("1.8.0")) {
            runAclRequest(entry, nonMemberPrivilege, userIds);
        } else {
            new SetAclTask(activity, apiConfig, entry, nonMemberPrivilege, 0, activity.getSpaceType(), activity.getParentId(),
                    activity.getDisplayName(),
                    userIds,
                    this).executeOn(null, null);

        }
    }

    /**
     * Reads the stored server version from AppPreferences and returns whatever isVersionGreater
     * reports for it against the given version.
     */
    private boolean isApiVersionAtLeast(String version) {
        String irVersion = AppPreferences.getIrVersion(activity);
        return ASUSWebstorage.isVersionGreater(irVersion, version);
    }

    /**
     * Both callback objects are given this fragment; runAclTask and handleValidateResult are the
     * public methods that lead back into this class.
     */
    private void runAclRequest(EntryInfo2 entry, int nonMemberPrivilege, List<String> userIds) {
        new AclsValidateCoroutine().callApi(
                activity,
                entry,
                new MemberListResultCallback(this, entry, nonMemberPrivilege),
                new ResultCodeCallback(this)
        );
    }

    /**
     * Sends the checked entry with SetAclTask; the null check is needed because the validation
     * result can arrive after the fragment has been detached.
     */
    kotlin.Unit onAclsSet(EntryInfo2 entryInfo2, int nonMemberPrivilege, List<String> userIds) {
        if (activity == null) return null;
        new SetAclTask(activity, apiConfig,
                entryInfo2, nonMemberPrivilege, 0, activity.getSpaceType(), activity.getParentId(),
                activity.getDisplayName(),
                userIds,
                this).executeOn(null, null);
        return null;
    }

    kotlin.Unit onValidateResult(Integer resultCode) {
        // The four listed codes go to taskOtherProblem, which shows a permission-denied message
        // only for 245 and the generic server failure for the other three; every other code goes
        // to taskFail.
        switch (resultCode) {
            case 218:
            case 219:
            case 242:
            case 245:
                taskOtherProblem("AclsValidateCoroutine", resultCode);
                break;
            default:
                taskFail("AclsValidateCoroutine");
                break;
        }
        return null;
    }

    /**
     * Returns kotlin.Unit, always null here, so the method fits a Unit-returning function type.
     */
    public kotlin.Unit runAclTask(EntryInfo2 entry, int nonMemberPrivilege, List<String> userIds) {
        onAclsSet(entry, nonMemberPrivilege, userIds);
        return null;
    }

    public kotlin.Unit handleValidateResult(Integer resultCode) {
        onValidateResult(resultCode);
        return null;
    }

    /**
     * Runs once per view from onViewCreated; adapter stays null when there are no results, and
     * onOptionsItemSelected relies on that to ignore the add action.
     */
    private void showMemberList() {
        if (searchMembers != null && searchMembers.size() > 0) {
            noResultView.setVisibility(View.GONE);
            resultsView.setVisibility(View.VISIBLE);
            adapter = new SearchMemberAdapter(activity, searchMembers);
            resultsView.addItemDecoration(new DividerItemDecoration(activity,
                    DividerItemDecoration.VERTICAL));
            resultsView.setLayoutManager(new LinearLayoutManager(activity));
            resultsView.setAdapter(adapter);
        } else {
            noResultView.setVisibility(View.VISIBLE);
            resultsView.setVisibility(View.GONE);
        }
    }

    public static ShareMemberAddFragment newInstance(Bundle args, List<SearchMember> searchMembers) {
        ShareMemberAddFragment fragment = new ShareMemberAddFragment(searchMembers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // These keys are read only when arguments were set, as newInstance does; otherwise the
        // fields keep their zero, false or null defaults.
        Bundle args = getArguments();
        if (args != null) {
            nonMemberPrivilege = args.getInt("non_member_privilege");
            folderQuota = args.getLong("folderquota");
            isGroupAware = args.getBoolean("isgroupaware");
            searchKey = args.getString("search_key");
        }

        // activity is already set here because onAttach runs before onCreate in the fragment
        // lifecycle.
        dialog = new AlertDialogHelper(activity);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_member_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        apiConfig = ASUSWebstorage.getApiConfig("0");

        View v = inflater.inflate(R.layout.fragment_search_member_results, container, false);
        noResultView = v.findViewById(R.id.tv_search_member_no_result);
        resultsView = v.findViewById(R.id.rv_search_member_results);
        // When a query is known, the no-result text names it through a format string.
        if (searchKey != null && searchKey.length() > 0) {
            noResultView.setText(String.format(getString(R.string.aty_search_result_null), searchKey));
        }
        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that task callbacks arriving after detach return early instead of using a
        // gone activity.
        activity = null;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_add) {
            // Nothing is submitted while the list is empty or no member is selected, but the item
            // still counts as handled.
            if (adapter != null && !adapter.getSelectedMembers().isEmpty()) {
                addSelectedMembers();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showMemberList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ShareSettingActivity)
            this.activity = (ShareSettingActivity) context;
        else {
            throw new RuntimeException(context.toString()
                    + " must implement ShareSettingActivity");
        }
    }

    @Override
    public void taskFail(Object taskType) {
        if (activity == null) return;
        // handle error
        dialog.showMessageWithButton(activity.getString(R.string.dialog_error),
                activity.getString(R.string.dialog_na_server_fail),
                activity.getString(R.string.Btn_confirm));
        dialog.show();
    }

    @Override
    public void taskOtherProblem(Object taskType, Object result) {
        if (activity == null) return;
        // The unboxing cast expects an Integer result code, as onValidateResult passes.
        int errorCode = (int) result;
        if (errorCode == 245) {
            dialog.showMessageWithButtonListener(activity.getString(R.string.dialog_error),
                    activity.getString(R.string.access_file_permission_denied),
                    activity.getString(R.string.Btn_confirm),
                    null);
        } else {
            dialog.showMessageWithButton(activity.getString(R.string.dialog_error),
                    activity.getString(R.string.dialog_na_server_fail),
                    activity.getString(R.string.Btn_confirm));
        }
        dialog.show();
    }

    @Override
    public void taskSuccess(Object taskType, Object result) {
        if (activity == null) return;
        // Only a SetAclTask result is handled; other task types are ignored.
        if (taskType.equals(SetAclTask.TAG)) {
            SetAclResponse taskResult = (SetAclResponse) result;
            ArrayList<Acl> aclList = taskResult.getAcls();
            activity.setAcls(aclList);
            // 檢查回傳物件的InvalidIdList, invaild list為空(size==0)表示有效
            // 如果有invalid的id則要跳訊息提示
            ArrayList<String> invaildUserIds = taskResult.getInvalidUserId();
            // Any invalid id shows a dialog and skips every share notification, but the screen
            // still pops back below.
            if(invaildUserIds != null && invaildUserIds.size() > 0) {
                DialogUtils.showMessageDialog(activity,
                        activity.getString(R.string.dialog_collaboratedsharing_id_unexist_title),
                        activity.getString(R.string.dialog_collaboratedsharing_id_unexist_mesg));
            } else if(!adapter.getSelectedMembers().isEmpty() && newAcls != null && newAcls.size()> 0) {
                // Ids here already carry the domain suffix added in submitAcls, since newAcls
                // holds those same objects.
                for(Acl acl : newAcls) {
                    activity.sendShareNotification(acl.shareForUserid, activity.displayName);
                }
                newAcls.clear();
                newAcls = null;
            }
            // With flags 0, entries above ShareMembersFragment.TAG are popped and that fragment
            // itself stays on top.
            getParentFragmentManager().popBackStack(ShareMembersFragment.TAG, 0);
        }
    }
}
