/*
 * Lets the user enter a member search query in a toolbar SearchView and runs SearchMemberTask for
 * queries of at least two characters, with a progress dialog shown meanwhile. The task answers
 * through onSearchResult or onSearchFailed: both dismiss the progress dialog first, then a result
 * hands the fragment's arguments, extended with the query under "search_key", plus the returned
 * members to the host activity, while a failure shows a server-error dialog. The search view is
 * rebuilt each time the options menu is created, using apiConfig set up in onCreate.
 */
package com.zallenor.asuswebstorage.view.shared;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.task.SearchMemberTask;
import com.zallenor.asuswebstorage.view.FileTaskHolder;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.SearchMemberListResponse;

/**
 * 搜尋好友
 */
public class ShareSearchFragment extends Fragment implements SearchMemberTask.SearchCallback {
    /**
     * Set in onAttach and cleared in onDetach; the task callbacks return early while it is null.
     */
    private ShareSettingActivity activity;
    private ApiConfig apiConfig;
    /**
     * Kept as a field so the task callbacks, which run later, can dismiss it.
     */
    protected AlertDialog progressDialog;
    private SearchView searchView;
    /**
     * Recorded at submit time so the result screen gets the query that produced the results.
     */
    private String searchKey;

    /**
     * Colors the text, hint and close button, then opens the search field expanded and focused
     * with the search IME action.
     */
    private void setupSearchView(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_search_view);
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchItem.getActionView();
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(ContextCompat.getColor(activity, R.color.card_background));
        searchEditText.setTextColor(ContextCompat.getColor(activity, R.color.card_background));

        ImageView closeButtonImage = searchView.findViewById(R.id.search_close_btn);
        closeButtonImage.setColorFilter(ContextCompat.getColor(activity, R.color.card_background));
        // Clearing goes through clearSearchText so that text is left alone while a file task is
        // running.
        closeButtonImage.setOnClickListener(view -> clearSearchText(view));

        // set cursor color
        try {
            // Sets a private TextView field through reflection; any exception is swallowed, so the
            // search view still works when the field is absent.
            Field cursor = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursor.setAccessible(true);
            cursor.set(searchView.findViewById(R.id.search_src_text), 0);
        } catch (Exception e) {
        }

        // setIconified(false) and onActionViewExpanded open the field right away, so the user can
        // type without tapping the search icon first.
        searchView.setIconified(false);
        searchView.onActionViewExpanded();
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.requestFocusFromTouch();
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search_member_input_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Returning false leaves typing to the default handling; searches run only on
                // submit.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                activity.hideKeyBoard();
                // 檢查
                if (query.length() < 2) {
                    AlertDialogHelper dialog = new AlertDialogHelper(activity);
                    dialog.showMessageWithButtonListener(getString(R.string.search_too_short_title),
                            getString(R.string.search_too_short_messahe),//search key length limit message
                            getString(R.string.app_yes), view1 -> dialog.dismiss());
                    dialog.show();
                } else {
                    // The cancel listener does nothing, so cancelling the dialog does not stop the
                    // task and its callback still arrives.
                    progressDialog = DialogUtils.showCancelableDialog(activity, R.layout.dialog_progress,
                            getString(R.string.app_name),
                            false,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                    setSearchKey(query);
                    new SearchMemberTask(apiConfig, ShareSearchFragment.this).execute(query);
                }
                // Returning true tells the SearchView the submit was handled here.
                return true;
            }
        });
    }

    private void clearSearchText(View view) {
        if (!FileTaskHolder.getInstance().running) {
            EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
            searchEditText.setText("");
        }
    }

    public static ShareSearchFragment newInstance(Bundle args) {
        ShareSearchFragment fragment = new ShareSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items already in the menu so only the search menu remains before its view is
        // set up.
        menu.clear();
        inflater.inflate(R.menu.search_result_menu, menu);
        setupSearchView(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_member, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        apiConfig = ASUSWebstorage.getApiConfig("0");
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    @Override
    public void onSearchResult(SearchMemberListResponse result) {
        // Dismissed before the activity check so the dialog goes away even after detach;
        // exceptions from dismissing are caught and printed.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (activity == null) return;
        Bundle args = getArguments();

        // The original arguments bundle is extended rather than copied, so the results screen gets
        // every original key plus the query.
        args.putString("search_key", searchKey);
        if (result.getData() != null) {
            activity.goSearchMemberResults(args, result.getData());
        } else {
            // A null data list becomes an empty list, so the results screen always receives a
            // list.
            activity.goSearchMemberResults(args, new ArrayList<>());
        }

    }

    @Override
    public void onSearchFailed() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (activity == null) return;
        // A failure leaves the user on the search screen, so the query can be submitted again.
        AlertDialogHelper dialog = new AlertDialogHelper(activity);
        dialog.showMessage(getString(R.string.dialog_error), getString(R.string.dialog_svr_err));
        dialog.show();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host throws at attach time, since the callbacks need ShareSettingActivity
        // methods.
        if (context instanceof ShareSettingActivity)
            this.activity = (ShareSettingActivity) context;
        else {
            throw new RuntimeException(context.toString()
                    + " must implement ShareSettingActivity");
        }
    }
}
