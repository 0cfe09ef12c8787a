/*
 * Shows and edits the comments on one entry. onCreate reads the entry from the extras, wires the
 * list adapter and the send button, then starts the first load. Every task reports back through
 * TaskCallback. taskSuccess tells them apart by sender tag: a comment load replaces the list,
 * while a successful post or delete triggers a fresh load. Any failure shows an error dialog
 * without retrying. All tasks use the API config stored under "0".
 */
package com.zallenor.asuswebstorage.view.message;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.task.EntryCommentsTask;
import com.zallenor.asuswebstorage.task.RemoveMessageTask;
import com.zallenor.asuswebstorage.task.ShareEntryTask;
import com.zallenor.asuswebstorage.view.adapter.MessageAdapter;
import com.zallenor.asuswebstorage.view.base.BaseActivity;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;

/**
 * The comments on one file or folder (extras DisplayName, Owner, EntryId, IsFolder, as
 * AppNavigator.openEntry puts them): lists them, posts a new one (the users the entry is shared
 * with get a message-centre notice) and deletes the user's own.
 */
public class FilesMessageListActivity extends BaseActivity implements TaskCallback {
    public static final String TAG = FilesMessageListActivity.class.getSimpleName();

    private ApiConfig apiConfig;
    private final MessageInfoModel entry = new MessageInfoModel();
    private ArrayList<MessageEntryInfoModel> comments = new ArrayList<>();
    private MessageAdapter adapter;
    private TextView emptyText;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_message_list);
        // Looked up once; every task here gets this same configuration.
        apiConfig = ASUSWebstorage.getApiConfig("0");

        entry.setFname(getIntent().getStringExtra("DisplayName"));
        entry.setOwner(getIntent().getStringExtra("Owner"));
        entry.setEntryId(getIntent().getStringExtra("EntryId"));
        // A missing IsFolder extra is treated as a file.
        entry.setIsFolder(getIntent().getBooleanExtra("IsFolder", false));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The name arrives URL-encoded; decode returns an empty string for a null name.
            getSupportActionBar().setTitle(decode(entry.getFname()));
        }

        emptyText = findViewById(R.id.tv_message_empty);
        input = findViewById(R.id.et_message_input);
        RecyclerView list = findViewById(R.id.rv_message_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with this empty list; taskSuccess later gives it the loaded one.
        adapter = new MessageAdapter(this, apiConfig, comments);
        adapter.setOnDeleteMessageListener((position, view) -> {
            // position indexes comments, which is always the list last given to the adapter, so
            // the two stay in step.
            RemoveMessageTask task = new RemoveMessageTask(this, apiConfig, entry, comments.get(position));
            task.setCallback(this);
            task.executeOn(null, null);
        });
        list.setAdapter(adapter);
        findViewById(R.id.btn_message_send).setOnClickListener(v -> send());

        loadComments();
    }

    private void loadComments() {
        EntryCommentsTask task = new EntryCommentsTask(this, apiConfig, entry.getEntryId(), entry.isFolder());
        task.setCallback(this);
        task.executeOn(null, null);
    }

    private void send() {
        String text = input.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the field as it is.
        if (text.isEmpty()) {
            return;
        }
        ShareEntryTask task = new ShareEntryTask(this, apiConfig, entry, text);
        task.setCallback(this);
        task.executeOn(null, null);
    }

    /**
     * For example, "a%20b" becomes "a b", and "+" becomes a space. A malformed escape such as
     * "%zz" throws IllegalArgumentException, and the raw name is returned.
     */
    private static String decode(String name) {
        if (name == null) {
            return "";
        }
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return name;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void taskSuccess(Object sender, Object result) {
        if (EntryCommentsTask.TAG.equals(sender)) {
            // Assumes EntryCommentsTask delivers an ArrayList of MessageEntryInfoModel; any other
            // result type would fail on its first use as one.
            comments = (ArrayList<MessageEntryInfoModel>) result;
            adapter.setMessages(comments);
            adapter.notifyDataSetChanged();
            emptyText.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            // A posted or deleted comment: the list is loaded again from the server.
            if (ShareEntryTask.TAG.equals(sender)) {
                // The field is cleared only after a successful post, so text from a failed post
                // stays for another try.
                input.setText("");
            }
            loadComments();
        }
    }

    @Override
    public void taskFail(Object sender) {
        // The same dialog for every task, with no detail from the failure.
        DialogUtils.showMessageDialog(this, getString(R.string.dialog_error), getString(R.string.dialog_na_server_fail));
    }

    @Override
    public void taskOtherProblem(Object sender, Object result) {
        // A non-null result is appended in parentheses after the message, for example "...
        // (result)".
        DialogUtils.showMessageDialog(this, getString(R.string.dialog_error),
                getString(R.string.dialog_na_server) + (result != null ? " (" + result + ")" : ""));
    }
}
