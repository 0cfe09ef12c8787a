/*
 * Shows who an application was shared with: the current user, shown as the applicant, and a list
 * of the other members. onActivityCreated first pulls the entry whose userId matches the signed-in
 * user out of members, then builds the list, then requests nicknames for every id. On success the
 * applicant label and each member's userId are replaced by nicknames and the list is redrawn. Back
 * goes through the activity's dismiss listener to onPopupClick, which pops the back stack.
 * Failures leave ids on screen.
 */
package com.zallenor.asuswebstorage.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.task.ApiTask;
import com.zallenor.asuswebstorage.task.GetNicknamesTask;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.FolderBrowseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.obmevia.aws.api.entity.DPMUser;

public class DpmShareMemberFragment extends FolderBrowseFragment implements TaskCallback {
    public final static String TAG3 = DpmShareMemberFragment.class.getSimpleName();

    private List<DPMUser> members;
    private DPMUser       applicant;
    private RecyclerView  memberList;
    private TextView      applicantText;
    private DpmShareMemberAdapter  memberAdapter;

    /**
     * Keeps the caller's list and changes it: the applicant entry is removed and userIds are later
     * overwritten with nicknames.
     */
    public DpmShareMemberFragment(List<DPMUser> members) {
        this.members = members;
    }


    public OnDismissListener backCallback = () -> {
        popBack();
    };

    /**
     * The applicant id is sent first, then each remaining member; since resolveApplicant has
     * already removed the applicant from members, no id is sent twice.
     */
    private void requestUserNames() {
        List<String> userids = new ArrayList<>();
        if (applicant != null) {
            userids.add(applicant.userId);
        }
        if (members != null && members.size() > 0) {
            for (DPMUser user : members) {
                userids.add(user.userId);
            }
        }
        ApiTask apiTask = new GetNicknamesTask(activity, activity.apiConfig, userids);
        apiTask.setCallback(this);
        apiTask.executeOn(null, null);
    }

    private void popBack() {
        onPopupClick(null);
    }

    public static DpmShareMemberFragment newInstance(Bundle args, List<DPMUser> members) {
        DpmShareMemberFragment fragment = new DpmShareMemberFragment(members);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finds the first member whose userId equals the signed-in user's id, shows it as the
     * applicant and removes it from members.
     */
    private void resolveApplicant() {
        if (members == null || members.size() <= 0) {
            return;
        }

        for (DPMUser member : members) {
            if (member.userId.equals(activity.apiConfig.userid)) {
                applicant = member;
                members.remove(member);
                // Leaving the loop right after remove is required; continuing the for-each over a
                // java.util list such as ArrayList would throw ConcurrentModificationException.
                break;
            }
        }
        if (applicant != null) {
            applicantText.setText(applicant.userId);
        }
    }

    private void setupMemberList() {
        memberList.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context,
                R.drawable.line_very_light_pink));
        memberList.addItemDecoration(dividerItemDecoration);
        // Must run after resolveApplicant so the adapter gets the list without the applicant.
        memberAdapter = new DpmShareMemberAdapter(members);
        memberList.setAdapter(memberAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dpm_share_member,
                    container, false);
        }
        applicantText = rootView.findViewById(R.id.tv_applicant);
        memberList = rootView.findViewById(R.id.rv_share_members);

        context = getActivity();
        activity = (BaseDrawerActivity) getActivity();
        return rootView;
    }

    @Override
    protected void onPopupClick(View v) {
        super.onPopupClick(v);

        activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Locks the drawer while this screen is shown, unlike the history list which unlocks it.
        this.activity.setDrawerLocked(true);
        this.activity.getSupportActionBar().setTitle(getString(R.string.file_approval_management_menu1));
        this.activity.browseType = -531;
        this.activity.apiConfig = ASUSWebstorage.getApiConfig("0");
        // Registers backCallback with the activity so its dismiss event pops this fragment.
        this.activity.setDownloadListener(backCallback);

        // Order matters: applicant removal, then list, then nickname request, which reads both
        // applicant and members.
        resolveApplicant();
        setupMemberList();
        requestUserNames();
    }

    @Override
    public void taskFail(Object paramObject1) {
        // do nothing
    }

    @Override
    public void taskOtherProblem(Object paramObject1, Object paramObject2) {
        // do nothing
    }

    @Override
    public void taskSuccess(Object paramObject1, Object paramObject2) {
        // Only the nickname task's result is handled; the map is keyed by user id.
        if (paramObject1.equals(GetNicknamesTask.TAG)) {
            Map<String, String> nicknameMap = (Map<String, String>) paramObject2;
            String nickname = applicant != null ? nicknameMap.get(applicant.userId) : null;
            // The applicant label is updated for any non-null nickname, even a blank one, while
            // members below need a non-blank one.
            if (nickname != null) {
                applicantText.setText(nickname);
            }
            if (members != null && members.size() > 0) {
                for (DPMUser member : members) {
                    nickname = nicknameMap.get(member.userId);
                    if (nickname != null && !nickname.trim().equals("")) {
                        // Overwrites the id with the nickname, so from here on this entry's userId
                        // no longer matches the user's real id.
                        member.userId = nickname;
                    }
                }
                if (memberAdapter != null) {
                    memberAdapter.setMembers(members);
                    memberAdapter.notifyDataSetChanged();
                } else {
                    // Falls back to building the list if the adapter was never created.
                    setupMemberList();
                }
            }
        }
    }
}
