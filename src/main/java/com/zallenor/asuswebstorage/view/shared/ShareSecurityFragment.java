/*
 * Edits the security options of a share link: a password, an expiry date and, for folders, a space
 * limit. onCreate reads the arguments into the starting state (ACL list, quota, expiry, password
 * flag), and onViewCreated shows that state on the switches and fields. Row taps toggle the
 * switches, and the save button is enabled only while the switches differ from that state. save
 * validates the input, hashes the password and converts the quota from MB to bytes, then
 * shareFolder runs SetAclTask with this fragment as its callback. The host must be
 * ShareSettingActivity, which is held from onAttach until onDetach.
 */
package com.zallenor.asuswebstorage.view.shared;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.model.EntryInfo2;
import com.zallenor.asuswebstorage.task.SetAclTask;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;
import net.obmevia.utility.Md5Util;

/**
 * Row taps arrive through onClick, the picked expiry date through onDateSet and the request result
 * through the TaskCallback methods. The save and date buttons use the separate
 * buttonClickListener.
 */
public class ShareSecurityFragment extends Fragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TaskCallback {
    public final static String TAG = ShareSecurityFragment.class.getSimpleName();
    private Switch passwordSwitch;
    private Switch datelineSwitch;
    private Switch spaceLimitSwitch;
    private View spaceLimitContainer;
    private EditText passwordEdit;
    private EditText spaceLimitEdit;
    private Button datelineButton;
    private View passwordLayout;
    private View datelineLayout;
    private View spaceLimitLayout;
    private Button saveButton;
    /**
     * Fetched in onCreate with key "0"; save reads its capacity as a number of MB.
     */
    private ApiConfig apiConfig;
    /**
     * Built in readArguments, one entry per shared user id; stays null when the arguments have no
     * "shareforuserid" list, and is passed unchanged to EntryInfo2.
     */
    private ArrayList<Acl> acls;
    private String expiredTime;
    /**
     * Whole hours from now until the expiry, as a decimal string. onViewCreated sets it for an
     * existing expiry and onDateSet for a picked date; it is sent only while the dateline switch
     * is on.
     */
    private String remainingHours;
    /**
     * Quota in bytes from the arguments; 0 means the folder had no space limit.
     */
    private long folderQuota;
    private boolean passwordNeeded;
    /**
     * True while the edit box holds the "******" mask for an existing password rather than typed
     * text.
     */
    private boolean passwordPlaceholderShown;
    private boolean groupAware;
    /**
     * 0 hides the password row and shows the space limit for folders; any other value does the
     * reverse. It is also passed to SetAclTask.
     */
    protected int nonMemberPrivilege;
    private ShareSettingActivity activity;
    /**
     * The password is removed only when its switch is off and the box is empty, and the expiry is
     * removed whenever its switch is off. A space-limit switch that is off selects entity mode,
     * sent as 1, otherwise 0. pw and hours become null while their switches are off.
     */
    private void shareFolder(String pw, String hours, long quota) {
        boolean rmPW = !(passwordSwitch.isChecked()) && passwordEdit.getText().toString().isEmpty();
        boolean rmExpTime = !datelineSwitch.isChecked();
        boolean entityMode = !spaceLimitSwitch.isChecked();
        EntryInfo2 info = new EntryInfo2(activity.isFolder, activity.entryId, false, rmPW, rmExpTime,
                passwordSwitch.isChecked() ? pw : null, datelineSwitch.isChecked() ? hours : null, groupAware, acls, quota);
        SetAclTask addAclTask = new SetAclTask(activity, apiConfig, info, nonMemberPrivilege, entityMode ? 1 : 0, null, this);
        // The result comes back through taskSuccess, taskFail or taskOtherProblem.
        addAclTask.executeOn(null, null);
    }
    // True when any switch differs from the settings the fragment was opened with
    private boolean isSettingChanged() {
        // Each starting flag is XORed with its switch. Opened with a password and the switch
        // turned off: true ^ false = true, so a change is reported. Only the switches are
        // compared; text edits enable save through the watcher, the focus listener or onDateSet.
        boolean isPwdChange = passwordNeeded ^ passwordSwitch.isChecked();
        boolean isExTimeChanged = (true && expiredTime!=null && !expiredTime.isEmpty()) ^ datelineSwitch.isChecked();
        boolean isEntityChanged = (folderQuota != 0) ^ spaceLimitSwitch.isChecked();
        // The non-short-circuit OR still evaluates every flag, and any single difference makes the
        // result true.
        return isPwdChange|isExTimeChanged|isEntityChanged;
    }

    private void hideKeyboard() {
        InputMethodManager imm=(InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so nothing is hidden.
        if(imm!=null&&this.activity.getCurrentFocus()!=null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Absent keys default to false or 0.
            groupAware = bundle.getBoolean("isgroupaware");;
            passwordNeeded=bundle.getBoolean("ispasswordneeded", false);
            nonMemberPrivilege = bundle.getInt("non_member_privilege");
            ArrayList<String> shareForUserIds = bundle.getStringArrayList("shareforuserid");
            ArrayList<String> privileges = bundle.getStringArrayList("privilege");
            ArrayList<String> entity_contributors = bundle.getStringArrayList("entity_contributor");
            ArrayList<String> entity_teamMembers = bundle.getStringArrayList("entity_teamMember");
            // The lists are parallel: index i of each list describes user i. The contributor and
            // team-member lists are used only when they are non-empty.
            if (shareForUserIds != null) {
                acls = new ArrayList<>();
                for (int i = 0; i < shareForUserIds.size(); i++) {
                    Acl acl = new Acl();
                    acl.shareForUserid = shareForUserIds.get(i);
                    acl.privilege = privileges.get(i);
                    if (entity_contributors != null&&entity_contributors.size()>0)
                        acl.entityModeContributor = entity_contributors.get(i);
                    if (entity_teamMembers != null&&entity_teamMembers.size()>0)
                        acl.entityModeTeamMember = entity_teamMembers.get(i);
                    acls.add(acl);
                }
            }
            // 0 when the key is absent, which reads as "no limit".
            folderQuota = bundle.getLong("folderquota");
            expiredTime = bundle.getString("expiredtime");
        }
    }
    /**
     * The first focus on the mask clears it so a new password can be typed. Removing the listener
     * keeps later focus changes from wiping the typed text, and the cleared field enables save.
     */
    private void clearPasswordOnFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            passwordEdit.setText("");
            passwordPlaceholderShown = false;
            passwordEdit.setOnFocusChangeListener(null);
            updateSaveButton(true);
        }
    }

    /**
     * Confirm handler of the low-quota warning; the dialog arguments are not used, and
     * remainingHours is read at the time of the click.
     */
    private void shareWithQuota(String pw, long quota, DialogInterface dialogInterface, int i) {
        shareFolder(pw, remainingHours, quota);
    }

    /**
     * The bundle keys are the ones readArguments looks up in onCreate.
     */
    public static ShareSecurityFragment newInstance(Bundle bundle) {
        ShareSecurityFragment fragment = new ShareSecurityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Checks run in order: password, then date, then space limit. Any failing check shows a toast
     * and sends nothing. With the password switch off, the empty string is sent.
     */
    private void save() {
        String encryptedPW;
        if (passwordSwitch.isChecked()) {
            if (passwordEdit.getText().toString().equals("")) {
                Toast.makeText(this.activity, R.string.enter_password, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the MD5 hex of the trimmed password is sent, or null while the placeholder is
            // untouched so the stored password is kept. The empty check above runs on the
            // untrimmed text.
            encryptedPW = passwordPlaceholderShown ? null : Md5Util.md5Hex(passwordEdit.getText().toString().trim());
        } else
            encryptedPW = "";
        // The button keeps its description text until a date is picked, so a match means the
        // dateline is on but has no date.
        if (datelineSwitch.isChecked() && datelineButton.getText().toString().equals(this.activity.getString(R.string.link_expiration_date_description))) {
            Toast.makeText(this.activity, R.string.link_expiration_date_description, Toast.LENGTH_SHORT).show();
        } else {
            if (spaceLimitSwitch.isChecked()) {
                if (spaceLimitEdit.getText().toString().equals(""))
                    Toast.makeText(this.activity, R.string.enter_folder_space, Toast.LENGTH_SHORT).show();
                else {
                    // Entered in MB, sent in bytes
                    long quota = Integer.parseInt(spaceLimitEdit.getText().toString()) * 1024L * 1024L;
                    // The quota in bytes is compared with activity.fiSize. Example: an entry of
                    // 100 gives 104857600; if that is below fiSize, a confirmation dialog is shown
                    // before sending.
                    if (quota >= activity.fiSize || quota < 0) {
                        // On this branch the share is sent only when capacity holds non-blank
                        // text.
                        if (apiConfig.capacity != null && apiConfig.capacity.trim().length() > 0) {
                            long capacity = quota;
                            // Capacity is converted from MB to bytes and the quota is clamped to
                            // it. With capacity "500", the limit is 524288000, so an entry of 800
                            // (838860800) is sent as 524288000.
                            if (quota >= Long.parseLong(apiConfig.capacity) * 1024 * 1024)
                                capacity = Long.parseLong(apiConfig.capacity) * 1024 * 1024;
                            shareFolder(encryptedPW, remainingHours, capacity);
                        }
                    } else
                        DialogUtils.showNamedTwoButtonDialog(activity,
                                activity.getString(R.string.dialog_warning),
                                this.activity.getString(R.string.msg_error_quoda_set_under_exist),
                                this.activity.getString(R.string.Btn_confirm),
                                (dialogInterface, i) -> shareWithQuota(encryptedPW, quota, dialogInterface, i),
                                null, null);
                }
            } else shareFolder(encryptedPW, remainingHours, 0L);
        }
    }
    
    /**
     * The text color, the background and the enabled state change together, so the button never
     * looks enabled while disabled.
     */
    private void updateSaveButton(boolean enable) {
        if (enable){
            saveButton.setTextColor(Color.WHITE);
            saveButton.setBackgroundResource(R.drawable.mode_bg_main);
            this.saveButton.setEnabled(true);
        } else {
            saveButton.setTextColor(ContextCompat.getColor(this.activity, R.color.text2));
            saveButton.setBackgroundResource(R.drawable.mode_bg_gray3);
            this.saveButton.setEnabled(false);
        }
    }

    /**
     * Handles only the save and date buttons; the three setting rows go to the fragment's own
     * onClick.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_share_security_save:
                    // The keyboard is hidden before validation and before the request starts.
                    ShareSecurityFragment.this.hideKeyboard();
                    ShareSecurityFragment.this.save();
                    return;
                case R.id.btn_share_set_dateline:
                    Calendar c = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(activity, android.R.style.Theme_Holo_Dialog,
                            ShareSecurityFragment.this,
                            c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH));
                    // Clears the window background of the Holo-styled dialog.
                    datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Adds 86400000 ms (one day) to the current time, so the earliest date that
                    // can be picked is tomorrow.
                    datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis() + 86400000L);
                    datePickerDialog.show();
                    return;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only view lookups and listeners are set up here; onViewCreated applies the state from
        // the arguments afterwards.
        View root = inflater.inflate(R.layout.fragment_share_security, container, false);
        passwordLayout = root.findViewById(R.id.cl_share_security_password);
        passwordLayout.setOnClickListener(this);
        datelineLayout = root.findViewById(R.id.cl_share_security_dateline);
        datelineLayout.setOnClickListener(this);
        spaceLimitLayout = root.findViewById(R.id.cl_share_security_space_limit);
        spaceLimitLayout.setOnClickListener(this);
        passwordSwitch = root.findViewById(R.id.swh_share_link_password);
        datelineSwitch = root.findViewById(R.id.swh_share_dateline);
        spaceLimitSwitch = root.findViewById(R.id.swh_share_space_limit);
        passwordEdit = root.findViewById(R.id.edt_link_password);
        datelineButton = root.findViewById(R.id.btn_share_set_dateline);
        datelineButton.setOnClickListener(buttonClickListener);
        spaceLimitContainer = root.findViewById(R.id.ll_share_space_limit);
        // setOnClickListener marks the view clickable even with a null listener, so taps on the
        // container are consumed there instead of reaching a parent.
        spaceLimitContainer.setOnClickListener(null);
        spaceLimitEdit = root.findViewById(R.id.edt_space_limit);
        // Any text change enables save, including the setText calls in onViewCreated and onClick.
        // In onClick the later updateSaveButton(isSettingChanged()) overrides it.
        spaceLimitEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ShareSecurityFragment.this.updateSaveButton(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        saveButton = root.findViewById(R.id.btn_share_security_save);
        saveButton.setOnClickListener(buttonClickListener);
        return root;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs before onDetach, so the activity is still set here.
        hideKeyboard();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // The task callbacks check for null here, so a result that arrives after detaching is
        // ignored.
        activity =null;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The state read in onCreate is shown here. Files hide the space-limit row; a folder with
        // a quota gets its switch on and the quota in MB, for example 52428800 shown as 50.
        activity.getSupportActionBar().setTitle(R.string.Share_link_security_settings);
        if (!activity.isFolder)
            spaceLimitLayout.setVisibility(View.GONE);
        else {
            if (folderQuota != 0) {
                spaceLimitSwitch.setChecked(true);
                spaceLimitContainer.setVisibility(View.VISIBLE);
                spaceLimitEdit.setText(String.valueOf(folderQuota / 1024 / 1024));
            }
        }
        // The stored password is not known here, so a mask stands in the field until it is
        // focused.
        if (passwordNeeded) {
            passwordSwitch.setChecked(true);
            passwordEdit.setVisibility(View.VISIBLE);
            passwordEdit.setText("******");
            passwordPlaceholderShown = true;
            passwordEdit.setOnFocusChangeListener((v, hasFocus) -> clearPasswordOnFocus(v, hasFocus));
        }
        // Runs after the quota block and overrides its visibility: any nonzero privilege hides the
        // space-limit row even when a quota was set.
        if (nonMemberPrivilege == 0) {
            passwordLayout.setVisibility(View.GONE);
            if (activity.isFolder)
                spaceLimitLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
            spaceLimitLayout.setVisibility(View.GONE);
        }
        // The hours left are truncated toward zero. An expiry 50 h 30 min ahead gives "50", and an
        // expiry in the past gives a negative value.
        if(expiredTime!=null&&!expiredTime.isEmpty()) {
            datelineSwitch.setChecked(true);
            Date date = null;
            try {
                date = DateFormats.SERVER_TIME.parse(expiredTime);
                long remaining = date.getTime() - new Date(System.currentTimeMillis()).getTime();
                remainingHours = Long.toString(remaining / 1000 / 60 / 60);
            } catch (ParseException e) {
                Logger.error(false, TAG, "輸入的日期格式有誤！", null);
                e.printStackTrace();
            } catch (NullPointerException e) {
                Logger.error(false, TAG, "取得資料錯誤", null);
                e.printStackTrace();
            }
            datelineButton.setText(DateFormats.DISPLAY_DATE.format(date));
            datelineButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row toggles its switch and shows or hides its editor. Turning the password off
        // clears the text. Turning the space limit on refills the starting quota in MB, or an
        // empty field.
        switch (v.getId()) {
            case R.id.cl_share_security_password:
                passwordSwitch.toggle();
                passwordEdit.setVisibility(passwordSwitch.isChecked()?View.VISIBLE:View.GONE);
                if (!this.passwordSwitch.isChecked())
                    passwordEdit.setText("");
                break;
            case R.id.cl_share_security_dateline:
                datelineSwitch.toggle();
                datelineButton.setVisibility(datelineSwitch.isChecked()?View.VISIBLE:View.GONE);
                break;
            case R.id.cl_share_security_space_limit:
                spaceLimitSwitch.toggle();
                spaceLimitContainer.setVisibility(spaceLimitSwitch.isChecked()?View.VISIBLE:View.GONE);
                if (this.spaceLimitSwitch.isChecked()){
                    if(folderQuota != 0)
                        spaceLimitEdit.setText(String.valueOf(folderQuota / 1024 / 1024));
                    else
                        spaceLimitEdit.setText("");
                }
                break;
        }
        // Runs after any setText above, so its result overrides the watcher's enable.
        updateSaveButton(isSettingChanged());
    }
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        //取得現在日期
        Date date = new Date(System.currentTimeMillis());
        //選擇的年份日期
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR,year);
        c.set(Calendar.MONTH,month);
        c.set(Calendar.DAY_OF_MONTH,dayOfMonth);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        Date dial = c.getTime();

        datelineButton.setText(DateFormats.DISPLAY_DATE.format(dial));
        long remaining = dial.getTime() - date.getTime();
        remainingHours = Long.toString(remaining / 1000 / 60 / 60);
        updateSaveButton(true);
    }
    @Override
    public void taskFail(Object detail) {
        if (activity == null) return;
        DialogUtils.showNamedButtonDialog(this.activity,
                this.activity.getString(R.string.dialog_error),
                this.activity.getString(R.string.dialog_na_server_fail),
                this.activity.getString(R.string.Btn_confirm),
                null);
    }
    @Override
    public void taskOtherProblem(Object detail, Object error) {
        if (activity == null) return;
        DialogUtils.showNamedButtonDialog(this.activity,
                this.activity.getString(R.string.dialog_error),
                this.activity.getString(R.string.dialog_na_server_fail),
                this.activity.getString(R.string.Btn_confirm),
                null);
    }
    @Override
    public void taskSuccess(Object result, Object detail) {
        if (activity == null) return;
        activity.onBackPressed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fields of ShareSettingActivity (isFolder, entryId, fiSize) are read throughout, so any
        // other host is rejected.
        if (!(context instanceof ShareSettingActivity))
            throw new RuntimeException(context.toString() + " must instanceof ShareSettingActivity");
        activity = (ShareSettingActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        apiConfig = ASUSWebstorage.getApiConfig("0");
    }
}
