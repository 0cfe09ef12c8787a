/*
 * Shows the details of one file-approval application whose ID comes from the fragment arguments.
 * onActivityCreated locks the drawer, sets the title, registers backListener with the activity,
 * binds views in initViews (which also reads applicationId) and then starts DpmDetailsTask through
 * loadDetail, so initViews must run first. When the task reports success, taskSuccess keeps the
 * share URL and decrypted password, applyVisibility shows or hides sections for the application
 * type and state, and bindDetail fills in the text and the state button. The copy buttons put the
 * stored shareUrl or password on the clipboard, and the share member row opens
 * DpmShareMemberFragment with the stored users list.
 */
package com.zallenor.asuswebstorage.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.task.DpmDetailsTask;
import com.zallenor.asuswebstorage.utility.APIUtility;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.FolderBrowseFragment;

import java.util.List;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.DPMDetailsResponse;
import net.obmevia.aws.api.entity.DPMUser;

public class DpmDetailFragment extends FolderBrowseFragment implements TaskCallback {
    /**
     * Used as the back stack entry name when openShareMembers pushes the member list, so popping
     * returns to this fragment.
     */
    public static final String TAG18 = DpmDetailFragment.class
            .getSimpleName();

    /**
     * Assigned only in the PRI_DL branch of bindDetail and handed unchanged to
     * DpmShareMemberFragment; it stays null until such a response is bound.
     */
    private List<DPMUser> users;
    /**
     * Holds the decrypted form of acl.password; it stays null when the response has no ACL or no
     * password, and copyPassword copies whatever is stored.
     */
    private String password;
    /**
     * Only overwritten when a response carries a non-null shareUrl, so a missing URL keeps the
     * previous value.
     */
    private String shareUrl;
    /**
     * Read from the "applicationID" argument in initViews and sent to DpmDetailsTask by
     * loadDetail.
     */
    private String applicationId;
    private TextView nameText;
    private TextView categoryText;
    private TextView createdTimeText;
    private TextView shareMemberText;
    private TextView expiredTimeText;
    private TextView downloadCountText;
    private TextView noteText;
    private TextView stateWarningText;
    private Button stateButton;
    private Button copyLinkButton;
    private Button copyPasswordButton;
    private LinearLayout shareMemberLayout;
    private LinearLayout securitySettingLayout;
    private LinearLayout noteLayout;
    private LinearLayout operateLayout;

    /**
     * Handed to the activity through setDownloadListener in onActivityCreated; when it fires,
     * onBackAction pops this fragment off the back stack.
     */
    public OnDismissListener backListener = () -> onBackAction();


    private void onShareMemberClick(View view) {
        openShareMembers();
    }

    private void onCopyLinkClick(View view) {
        copyShareLink();
    }

    private void onCopyPasswordClick(View view) {
        copyPassword();
    }

    /**
     * Reuses the popup handler with a null view because no view started this action; onPopupClick
     * then pops the back stack.
     */
    private void onBackAction() {
        onPopupClick(null);
    }

    /**
     * Needs applicationId from initViews and context and drawerActivity from onCreateView; the
     * result comes back through this fragment's taskSuccess, taskFail or taskOtherProblem.
     */
    private void loadDetail() {
        DpmDetailsTask task = new DpmDetailsTask(context, drawerActivity.apiConfig, applicationId);
        task.setCallback(this);
        task.execute();
    }

    /**
     * The bundle must hold an "applicationID" string, because initViews reads it through
     * getArguments() and loadDetail sends it to the task.
     */
    public static DpmDetailFragment newInstance(Bundle bundle) {
        DpmDetailFragment dpmDetailFragment = new DpmDetailFragment();
        dpmDetailFragment.setArguments(bundle);
        return dpmDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates only while rootView is still null, so a later onCreateView call on the same
        // instance returns the existing view with its bound state.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_dpm_detail_view,
                    container, false);
        }
        // context is used later by loadDetail and bindDetail for resources, so it has to be set
        // before onActivityCreated starts the load.
        context = getActivity();
        // The result of getActivity() must be a BaseDrawerActivity, or the cast throws ClassCastException.
        drawerActivity = (BaseDrawerActivity) getActivity();

        return rootView;
    }

    @Override
    protected void onPopupClick(View view) {
        super.onPopupClick(view);
        // After the parent handling, popping the back stack removes this fragment and shows the
        // entry below it.
        drawerActivity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        drawerActivity.setDrawerLocked(true);
        drawerActivity.getSupportActionBar().setTitle(
                getString(R.string.file_approval_management_menu1));
        drawerActivity.browseType = -530;
        drawerActivity.setDownloadListener(backListener);
        // initViews has to come before loadDetail: it sets applicationId for the task and the view
        // fields that taskSuccess writes to.
        initViews();
        loadDetail();
    }

    private void copyShareLink() {
        // Copies the current shareUrl as plain text labelled "copyShareLink", then confirms with a
        // long toast.
        ClipboardManager clipboard = (ClipboardManager) drawerActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("copyShareLink", shareUrl);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(drawerActivity, R.string.msg_selected_content, Toast.LENGTH_LONG).show();
    }

    private void copyPassword() {
        ClipboardManager clipboard = (ClipboardManager) drawerActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Same flow as copyShareLink, but with the decrypted password stored by taskSuccess.
        ClipData clip = ClipData.newPlainText("copyPassword", password);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(drawerActivity, R.string.msg_selected_content, Toast.LENGTH_LONG).show();
    }

    private void openShareMembers() {
        // Replaces the main fragment with the member list and adds the transaction to the back
        // stack under TAG18, so Back returns here; commitAllowingStateLoss lets the commit go
        // through even after the activity state is saved, at the risk of losing it on restore.
        drawerActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainFragment,
                        DpmShareMemberFragment.newInstance(new Bundle(), users),
                        DpmShareMemberFragment.TAG3).addToBackStack(TAG18).commitAllowingStateLoss();
    }

    @Override
    public void taskSuccess(Object task, Object result) {
        // The task result is cast directly, so a result of any other type throws
        // ClassCastException.
        DPMDetailsResponse resp = (DPMDetailsResponse) result;
        if (resp.shareUrl != null) {
            shareUrl = resp.shareUrl;
        }
        if (resp.acl != null && resp.acl.password != null) {
            // Decrypts with the product name and device type from ApiCookies; the plain text is
            // kept only in this field.
            password = APIUtility.getInstance().decryptPasswordFunction(resp.acl.password, ApiCookies.productName, ApiCookies.deviceType);
        }
        // applyVisibility runs before bindDetail; both switch on resp.type, so a type other than
        // the three handled ones leaves the inflated layout and category text as they are.
        applyVisibility(resp.type, resp.state);
        bindDetail(resp);
    }

    /**
     * A failed load changes nothing on screen; the views keep their inflated content.
     */
    @Override
    public void taskFail(Object task) {

    }

    /**
     * Other problems are handled the same way as taskFail: no view is updated.
     */
    @Override
    public void taskOtherProblem(Object task, Object errorObject) {

    }

    private void bindDetail(DPMDetailsResponse resp) {
        // The filename and note arrive Base64-encoded; the decoded bytes become a String in the
        // platform default charset.
        String filename = new String(util.bytes.Base64Util.decode(resp.filename));
        nameText.setText(filename);
        String createTime = DateFormats.format(DateFormats.CREATED_TIME_FORMAT, resp.createdDttmMillis);
        createdTimeText.setText(createTime);
        String note = new String(util.bytes.Base64Util.decode(resp.note));
        noteText.setText(note);
        switch (resp.type) {
            case "PRI_DL":
                categoryText.setText(R.string.file_download_application_private);
                users = resp.acl.users;
                // Shows one fewer than the users list size, for example four users in acl.users
                // display as "3".
                String shareCount = String.format(context.getString(R.string.members_share_count), String.valueOf(users.size() - 1));
                shareMemberText.setText(shareCount);
                // The date is always formatted, then replaced with the unlimited text when
                // expiryDttmMillis is 0.
                String expiredTime = DateFormats.format(DateFormats.EXPIRY_FORMAT, resp.acl.expiryDttmMillis);
                String expiredTimeFormat = String.format("%s %s", context.getString(R.string.present_expire), expiredTime);
                if (resp.acl.expiryDttmMillis == 0) {
                    String unlimitExpiredTime = getString(R.string.brireria_unlimited_expireddate);
                    expiredTimeFormat = String.format("%s %s", context.getString(R.string.present_expire), unlimitExpiredTime);
                }
                expiredTimeText.setText(expiredTimeFormat);

                // A countToClose of 5 shows "<limit label>: 5"; 0 means no limit and shows the
                // same unlimited string used for the expiry date.
                if (resp.acl.countToClose != 0) {
                    String downloadLimitCount = String.format("%s: %s", context.getString(R.string.file_download_application_link_download_limits), resp.acl.countToClose);
                    downloadCountText.setText(downloadLimitCount);
                } else {
                    String unlimitCount = getString(R.string.brireria_unlimited_expireddate);
                    String downloadLimitTime = String.format("%s: %s", context.getString(R.string.file_download_application_link_download_limits), unlimitCount);
                    downloadCountText.setText(downloadLimitTime);
                }
                break;
            case "PUB_DL":
                categoryText.setText(R.string.file_download_application_public);
                // PUB_DL repeats the expiry and download-limit logic of PRI_DL but sets no member
                // count and leaves users untouched.
                String expiredTime2 = DateFormats.format(DateFormats.EXPIRY_FORMAT, resp.acl.expiryDttmMillis);
                String expiredTimeFormat2 = String.format("%s %s", context.getString(R.string.present_expire), expiredTime2);
                if (resp.acl.expiryDttmMillis == 0) {
                    String unlimitExpiredTime = getString(R.string.brireria_unlimited_expireddate);
                    expiredTimeFormat2 = String.format("%s %s", context.getString(R.string.present_expire), unlimitExpiredTime);
                }
                expiredTimeText.setText(expiredTimeFormat2);

                if (resp.acl.countToClose != 0) {
                    String downloadLimitCount = String.format("%s: %s", context.getString(R.string.file_download_application_link_download_limits), resp.acl.countToClose);
                    downloadCountText.setText(downloadLimitCount);
                } else {
                    String unlimitCount = getString(R.string.brireria_unlimited_expireddate);
                    String downloadLimitTime = String.format("%s: %s", context.getString(R.string.file_download_application_link_download_limits), unlimitCount);
                    downloadCountText.setText(downloadLimitTime);
                }
                break;
            // Only the category is set here, because applyVisibility hides the member, security
            // and operate sections for this type.
            case "PVC_PASS":
                categoryText.setText(R.string.file_application_sensitive_files2);
                break;
        }
        // Only WAIT_SIGN_OFF shows the warning text; each known state picks its own label and
        // background drawable for the state button.
        switch (resp.state) {
            case "WAIT_SIGN_OFF":
                stateWarningText.setVisibility(View.VISIBLE);
                stateButton.setText(R.string.file_application_user_review_message);
                stateButton.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_wait_sign_off));
                break;
            case "REJECTED":
                stateWarningText.setVisibility(View.GONE);
                stateButton.setText(R.string.file_application_reject_status);
                stateButton.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_rejected));
                break;
            case "APPLY_FAILED":
                stateWarningText.setVisibility(View.GONE);
                stateButton.setText(R.string.file_application_fail_status);
                stateButton.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_apply_failed));
                break;
            case "CANCELED":
                stateWarningText.setVisibility(View.GONE);
                stateButton.setText(R.string.file__application_cancel_status);
                stateButton.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_canceled));
                break;
            case "APPROVED":
                stateWarningText.setVisibility(View.GONE);
                stateButton.setText(R.string.file_application_approves_status);
                stateButton.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_approved));
                break;
            // An unrecognised state hides the button; the known states never set it back to
            // VISIBLE, so a reused view keeps it hidden.
            default:
                stateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view this fragment writes to and wires the member row and the two copy
     * buttons; getArguments() must be non-null, as newInstance ensures.
     */
    private void initViews() {
        shareMemberLayout = (LinearLayout) rootView.findViewById(R.id.ll_dpm_share_member);
        shareMemberLayout.setOnClickListener(view -> onShareMemberClick(view));
        securitySettingLayout = (LinearLayout) rootView.findViewById(R.id.ll_dpm_security_setting);
        noteLayout = (LinearLayout) rootView.findViewById(R.id.ll_dpm_note);
        operateLayout = (LinearLayout) rootView.findViewById(R.id.ll_dpm_operate);
        nameText = (TextView) rootView.findViewById(R.id.tv_detail_name_value);
        categoryText = (TextView) rootView.findViewById(R.id.tv_detail_category_value);
        createdTimeText = (TextView) rootView.findViewById(R.id.tv_detail_created_time_value);
        shareMemberText = (TextView) rootView.findViewById(R.id.tv_detail_share_member_value);
        expiredTimeText = (TextView) rootView.findViewById(R.id.tv_detail_expired_time_value);
        downloadCountText = (TextView) rootView.findViewById(R.id.tv_detail_download_count_value);
        noteText = (TextView) rootView.findViewById(R.id.tv_detail_note_value);
        stateWarningText = (TextView) rootView.findViewById(R.id.tv_detail_state_warning);
        stateButton = (Button) rootView.findViewById(R.id.btn_dpm_state);
        copyLinkButton = (Button) rootView.findViewById(R.id.btn_copy_link);
        copyLinkButton.setOnClickListener(view -> onCopyLinkClick(view));
        copyPasswordButton = (Button) rootView.findViewById(R.id.btn_copy_password);
        copyPasswordButton.setOnClickListener(view -> onCopyPasswordClick(view));
        applicationId = getArguments().getString("applicationID");
    }

    /**
     * Switches sections on or off by application type; state must be non-null for the PRI_DL and
     * PUB_DL cases because it is compared with state.equals.
     */
    private void applyVisibility(String type, String state) {
        switch (type) {
            case "PRI_DL":
                shareMemberLayout.setVisibility(View.VISIBLE);
                securitySettingLayout.setVisibility(View.VISIBLE);
                noteLayout.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_split_line3).setVisibility(View.VISIBLE);
                // For a private download the operate row appears only when APPROVED, and even then
                // the copy-password button is hidden, leaving only copy link.
                if (state.equals("APPROVED")) {
                    operateLayout.setVisibility(View.VISIBLE);
                    copyPasswordButton.setVisibility(View.GONE);
                } else {
                    operateLayout.setVisibility(View.GONE);
                }
                break;
            case "PUB_DL":
                shareMemberLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_split_line1).setVisibility(View.GONE);
                securitySettingLayout.setVisibility(View.VISIBLE);
                noteLayout.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_split_line3).setVisibility(View.VISIBLE);
                // Public downloads keep the copy-password button as inflated, so both copy actions
                // show once the application is approved.
                if (state.equals("APPROVED")) {
                    operateLayout.setVisibility(View.VISIBLE);
                } else {
                    operateLayout.setVisibility(View.GONE);
                }
                break;
            // Sensitive-file applications keep only the note section and hide every other section
            // along with its split line.
            case "PVC_PASS":
                shareMemberLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_split_line1).setVisibility(View.GONE);
                securitySettingLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_split_line2).setVisibility(View.GONE);
                noteLayout.setVisibility(View.VISIBLE);
                operateLayout.setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_split_line4).setVisibility(View.GONE);
                break;
        }
    }
}
