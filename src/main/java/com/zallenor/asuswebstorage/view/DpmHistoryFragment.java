/*
 * Shows a paged, filterable list of DPM applications and opens the detail screen for a tapped row.
 * onCreateView binds the views and the hosting activity. onActivityCreated sets the API config,
 * builds the list, requests page 1 and wires three buttons that each open a bottom sheet of
 * choices. A choice stores a server filter code and calls reloadData, which resets paging and asks
 * for page 1 again; the adapter's load-more listener asks for the next page. Each request carries
 * requestGeneration as it was when sent, and callbacks for any older generation are dropped.
 */
package com.zallenor.asuswebstorage.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.callback.TaskCallback;
import com.zallenor.asuswebstorage.task.DpmHistoryTask;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.FolderBrowseFragment;
import com.zallenor.asuswebstorage.view.adapter.DpmHistoryAdapter;
import com.zallenor.asuswebstorage.view.adapter.MenuAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obmevia.aws.api.entity.DPMApplication;
import net.obmevia.aws.api.entity.DPMHistoryResponse;

public class DpmHistoryFragment extends FolderBrowseFragment implements TaskCallback {
    public final static String TAG2 = DpmHistoryFragment.class.getSimpleName();

    DpmHistoryAdapter adapter;
    ImageView emptyImage;
    TextView emptyText;
    Button categoryButton;
    Button timeButton;
    Button stateButton;
    LinearLayout historyContent;
    RelativeLayout emptyMessageBlock;
    private int categoryFilterIndex;
    private int timeFilterIndex;
    private int stateFilterIndex;
    private String categoryFilter;
    private String timeFilter;
    private String stateFilter;
    protected String[] categoryItems;
    protected String[] timeItems;
    protected String[] stateItems;
    private BottomSheetDialog bottomSheet;

    /**
     * Last page requested; set to 1 by setupList and reloadData and raised by one on each
     * load-more.
     */
    private int page = 0;

    /**
     * Raised on every fresh load (setupList, reloadData) but not on load-more, so page requests
     * share the generation of the load that started them.
     */
    private int requestGeneration = 0;

    /**
     * Rows shown by the adapter, in the order openApplicationDetail indexes them; may end with one
     * "LoadMore" placeholder row.
     */
    private List<DPMApplication> applications = new ArrayList<DPMApplication>();

    public DpmHistoryAdapter.LoadMoreListener loadMoreListener = new DpmHistoryAdapter.LoadMoreListener() {
        @Override
        public boolean onLoadMore() {
            // Bumped before the request, so the page-number check in taskSuccess sees the page
            // this response belongs to.
            page++;

            DpmHistoryTask availableTask = new DpmHistoryTask(context, activity.apiConfig, timeFilter, categoryFilter, stateFilter, page);
            // Uses the current generation, so if a reload happens before this page returns, the
            // answer is ignored instead of being appended to the new list.
            availableTask.setCallback(callbackFor(requestGeneration));
            availableTask.execute();

            return false;
        }
    };

    /**
     * Shared by all three filter sheets; the type string passed to each MenuAdapter selects the
     * switch branch, and position indexes both the code mapping and the label array.
     */
    public MenuAdapter.OnMenuItemClickListener filterSelectListener = new MenuAdapter.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(View view, int position, String type) {
            switch (type) {
                case "FILTER_TYPE_CATEGORY":
                    // Positions map to fixed server codes, e.g. position 2 of the category sheet
                    // sends "PRI_DL"; a position with no branch leaves the previous code in place.
                    if (position == 0) {
                        categoryFilter = "all";
                    } else if (position == 1) {
                        categoryFilter = "PUB_DL";
                    } else if (position == 2) {
                        categoryFilter = "PRI_DL";
                    } else if (position == 3) {
                        categoryFilter = "PVC_PASS";
                    }

                    // Position 0 ("all") keeps the default button background; any other position
                    // swaps in a different drawable.
                    if (position == 0) {
                        categoryButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_select_all));
                    } else {
                        categoryButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_intro_register));
                    }
                    // The button label is taken from the same string-array resource the sheet
                    // lists, so both must keep the same order as the code mapping above.
                    categoryButton.setText(categoryItems[position]);
                    break;
                case "FILTER_TYPE_TIME":
                    if (position == 0) {
                        timeFilter = "all";
                    } else if (position == 1) {
                        timeFilter = "today";
                    } else if (position == 2) {
                        timeFilter = "yesterday";
                    } else if (position == 3) {
                        timeFilter = "lastSevenDay";
                    } else if (position == 4) {
                        timeFilter = "lastMonth";
                    }

                    if (position == 0) {
                        timeButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_select_all));
                    } else {
                        timeButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_intro_register));
                    }
                    timeButton.setText(timeItems[position]);
                    break;
                case "FILTER_TYPE_STATE":

                    if (position == 0) {
                        stateFilter = "all";
                    } else if (position == 1) {
                        stateFilter = "WAIT_SIGN_OFF";
                    } else if (position == 2) {
                        stateFilter = "APPROVED";
                    } else if (position == 3) {
                        stateFilter = "APPLY_FAILED";
                    } else if (position == 4) {
                        stateFilter = "REJECTED";
                    } else if (position == 5) {
                        stateFilter = "CANCELED";
                    }

                    if (position == 0) {
                        stateButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_select_all));
                    } else {
                        stateButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_intro_register));
                    }
                    stateButton.setText(stateItems[position]);
                    break;
            }

            // All three current filters are sent, so picking a value in one sheet keeps the values
            // chosen in the other two; the list starts again from page 1.
            bottomSheet.dismiss();
            reloadData();
        }
    };

    public DpmHistoryAdapter.OnItemClickListener itemClickListener2 = new DpmHistoryAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position, View view) {

            // Guards against taps before the adapter has items; the position is then looked up in
            // applications.
            if (adapter != null && adapter.getItems() != null) {
                openApplicationDetail(position);
            }
        }
    };


    private void openApplicationDetail(int position) {
        // The adapter position must match the index in applications; a tap on the "LoadMore" row
        // would pass an item whose id was never set.
        DPMApplication applicationFile = applications.get(position);

        Bundle bundle = new Bundle();
        // The detail fragment receives only the application id under "applicationID" and loads the
        // rest itself.
        bundle.putString("applicationID", applicationFile.id);


        Fragment fragment = DpmDetailFragment.newInstance(bundle);
        // Added to the back stack under TAG2, so Back returns to this list.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, fragment, DpmDetailFragment.TAG).addToBackStack(TAG2).commit();
    }

    private void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Wraps this fragment so a response is forwarded only if no newer load has started. Example:
     * reloadData raises the generation from 3 to 4 while a page-2 request tagged 3 is still
     * running; when it returns, 3 != 4 and the result is dropped.
     */
    private TaskCallback callbackFor(final int generation) {
        return new TaskCallback() {
            @Override
            public void taskSuccess(Object paramObject1, Object paramObject2) {
                if (generation == requestGeneration) {
                    DpmHistoryFragment.this.taskSuccess(paramObject1, paramObject2);
                }
            }

            @Override
            public void taskFail(Object params1) {
                if (generation == requestGeneration) {
                    DpmHistoryFragment.this.taskFail(params1);
                }
            }

            @Override
            public void taskOtherProblem(Object paramObject1, Object paramObject2) {
                if (generation == requestGeneration) {
                    DpmHistoryFragment.this.taskOtherProblem(paramObject1, paramObject2);
                }
            }
        };
    }

    public static DpmHistoryFragment newInstance() {
        DpmHistoryFragment fragment = new DpmHistoryFragment();
        return fragment;
    }

    /**
     * First load: binds the list views, resets all filters to "all" and requests page 1; it needs
     * activity.apiConfig, which onActivityCreated sets just before calling this.
     */
    private void setupList() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this::reloadData);

        fileRecyclerView = (RecyclerView) rootView.findViewById(R.id.s_dpm_recycler_view);
        fileRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // A fresh list is created here, not reused, so a recreated view never shows rows from an
        // earlier load.
        applications = new ArrayList<DPMApplication>();


        adapter = new DpmHistoryAdapter(context, new ArrayList<DPMApplication>(), activity.apiConfig);
        adapter.setOnItemClickListener(itemClickListener2);
        adapter.setLoadMoreListener(loadMoreListener);
        adapter.setItems(applications);
        fileRecyclerView.setAdapter(adapter);

        categoryFilterIndex = 0;
        timeFilterIndex = 0;
        stateFilterIndex = 0;
        categoryFilter = "all";
        timeFilter = "all";
        stateFilter = "all";

        // Page 1 and a new generation make any request still in flight from an earlier setup
        // stale.
        page = 1;
        requestGeneration++;

        DpmHistoryTask availableTask = new DpmHistoryTask(context, activity.apiConfig, timeFilter, categoryFilter, stateFilter, page);
        availableTask.setCallback(callbackFor(requestGeneration));
        availableTask.execute();
    }


    /**
     * Drives the swipe spinner and also sets the shared UploadTaskManager isUploading flag, which
     * other code can read.
     */
    private void setLoading(boolean loading) {
        UploadTaskManager.getInstance().isUploading = loading;
        if (loading) {
            if (!swipeRefresh.isRefreshing()) {
                android.os.Handler handler = new android.os.Handler();
                // Starts the spinner from a posted message on the current thread's looper rather
                // than directly; skipped if it is already spinning.
                handler.postDelayed(() -> showRefreshing(), 0);
            }
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Closes any open sheet before building a new one, so the single bottomSheet field always
     * refers to the sheet on screen and filterSelectListener dismisses the right one.
     */
    private void showCategoryFilter() {
        if (this.bottomSheet != null && this.bottomSheet.isShowing()) {
            this.bottomSheet.dismiss();
        }

        View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_dpm_select, null);
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.rv_dpm_bottom_sheet_item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));

        List<String> categoryItemList = Arrays.asList(this.categoryItems);
        // "FILTER_TYPE_CATEGORY" must match the case label in filterSelectListener or a pick
        // changes nothing.
        MenuAdapter menuAdapter = new MenuAdapter(this.context, categoryItemList, "FILTER_TYPE_CATEGORY");
        menuAdapter.setOnMenuItemClickListener(this.filterSelectListener);
        recyclerView.setAdapter(menuAdapter);

        this.bottomSheet = new BottomSheetDialog(this.context);
        this.bottomSheet.setContentView(dialogView);
        this.bottomSheet.show();
    }

    private void showStateFilter() {
        if (this.bottomSheet != null && this.bottomSheet.isShowing()) {
            this.bottomSheet.dismiss();
        }

        View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_dpm_select, null);
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.rv_dpm_bottom_sheet_item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));

        List<String> stateItemList = Arrays.asList(this.stateItems);
        // The state sheet lists stateItems and is tagged "FILTER_TYPE_STATE"; otherwise built the
        // same way as the category sheet.
        MenuAdapter menuAdapter = new MenuAdapter(this.context, stateItemList, "FILTER_TYPE_STATE");
        menuAdapter.setOnMenuItemClickListener(this.filterSelectListener);
        recyclerView.setAdapter(menuAdapter);

        this.bottomSheet = new BottomSheetDialog(this.context);
        this.bottomSheet.setContentView(dialogView);
        this.bottomSheet.show();
    }

    private void showTimeFilter() {
        if (this.bottomSheet != null && this.bottomSheet.isShowing()) {
            this.bottomSheet.dismiss();
        }

        View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_dpm_select, null);
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.rv_dpm_bottom_sheet_item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));

        List<String> timeItemList = Arrays.asList(this.timeItems);
        // The time sheet lists timeItems and is tagged "FILTER_TYPE_TIME"; otherwise built the
        // same way as the category sheet.
        MenuAdapter menuAdapter = new MenuAdapter(this.context, timeItemList, "FILTER_TYPE_TIME");
        menuAdapter.setOnMenuItemClickListener(this.filterSelectListener);
        recyclerView.setAdapter(menuAdapter);

        this.bottomSheet = new BottomSheetDialog(this.context);
        this.bottomSheet.setContentView(dialogView);
        this.bottomSheet.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across calls; view references are looked up again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dpm_history_view,
                    container, false);
        }

        historyContent = (LinearLayout) rootView.findViewById(R.id.s_dpm_history_content);
        emptyMessageBlock = (RelativeLayout) rootView.findViewById(R.id.s_dmp_history_empty_msg_block);

        emptyImage = (ImageView) rootView.findViewById(R.id.s_dmp_history_empty_img);
        emptyText = (TextView) rootView.findViewById(R.id.s_dmp_history_empty_txt1);

        categoryButton = (Button) rootView.findViewById(R.id.btn_dpm_category);
        timeButton = (Button) rootView.findViewById(R.id.btn_dpm_time);
        stateButton = (Button) rootView.findViewById(R.id.btn_dpm_state);

        // context and activity are assigned here, so the setup in onActivityCreated depends on
        // this having run first.
        context = getActivity();
        activity = (BaseDrawerActivity) getActivity();
        return rootView;
    }

    @Override
    protected void initTransferTask() {

    }

    /**
     * Starts over from page 1 with the current three filters, keeping filters chosen earlier; used
     * both by the swipe gesture and by a filter pick.
     */
    @Override
    protected void reloadData() {
        super.reloadData();

        setLoading(true);
        page = 1;
        // The adapter is given the new empty list at once, so old rows vanish before the response
        // arrives.
        applications = new ArrayList<>();
        adapter.setItems(applications);
        // Invalidates every outstanding callback, including load-more pages of the previous list.
        requestGeneration++;

        DpmHistoryTask availableTask = new DpmHistoryTask(context, activity.apiConfig, timeFilter, categoryFilter, stateFilter, page);
        availableTask.setCallback(callbackFor(requestGeneration));
        availableTask.execute();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.activity.setDrawerLocked(false);
        this.activity.getSupportActionBar().setTitle(getString(R.string.file_approval_management_menu1));
        this.activity.browseType = -529;
        // The API config is replaced before setupList, which reads activity.apiConfig for its
        // first request.
        this.activity.apiConfig = ASUSWebstorage.getApiConfig("0");

        setupList();
        this.initTransferTask();

        this.categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryFilter();
            }
        });

        this.timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeFilter();
            }
        });

        this.stateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStateFilter();
            }
        });

        // The label arrays are loaded after the first request is sent; they are read only when a
        // filter button is tapped.
        this.categoryItems = context.getResources().getStringArray(R.array.dpm_category_item_menu);
        this.timeItems = context.getResources().getStringArray(R.array.dpm_time_item_menu);
        this.stateItems = context.getResources().getStringArray(R.array.dpm_state_item_menu);

    }

    @Override
    public void taskFail(Object params1) {
        // Expects params1 to be the HTTP status as a string, e.g. "404".
        int errCode = Integer.parseInt((String) params1);
        // The empty view is shown for every failure code, not only 404.
        this.historyContent.setVisibility(View.GONE);
        this.emptyMessageBlock.setVisibility(View.VISIBLE);
        showEmptyView(context, R.id.s_dmp_history_empty_img, R.drawable.empty_dpm_history, R.id.s_dmp_history_empty_txt1, context.getString(R.string.file_application_empty_message), -1, "");

        // 404 also clears the loaded rows; 401 and 403 call refreshConfig instead and leave the
        // rows in memory.
        if (errCode == 404) {
            this.applications = new ArrayList<>();
            this.adapter.setItems(applications);
            this.adapter.notifyDataSetChanged();

            this.historyContent.setVisibility(View.GONE);
            this.emptyMessageBlock.setVisibility(View.VISIBLE);
            showEmptyView(context, R.id.s_dmp_history_empty_img, R.drawable.empty_dpm_history, R.id.s_dmp_history_empty_txt1, context.getString(R.string.file_application_empty_message), -1, "");
        } else if (errCode == 401) {
            refreshConfig();

        } else if (errCode == 403) {
            refreshConfig();

        }
        setLoading(false);
    }

    /**
     * Stops the spinner and leaves the list and empty view as they were.
     */
    @Override
    public void taskOtherProblem(Object paramObject1, Object paramObject2) {
        setLoading(false);
    }

    @Override
    public void taskSuccess(Object paramObject1, Object paramObject2) {
        // A null response only stops the spinner; the rows and placeholder stay as they are.
        if (paramObject2 != null) {
            // drop the trailing entry, expected to be the "LoadMore" placeholder
            if (applications.size() > 0 && "LoadMore".equals(applications.get(applications.size() - 1).type)) {
                applications.remove(applications.size() - 1);
            }
            // Example: page 1 returns 20 rows with hasNext true, giving 21 entries (20 +
            // "LoadMore"); page 2 returns 5 with hasNext false, the placeholder is removed first
            // and the list ends with 25 rows and no placeholder.
            DPMHistoryResponse response = (DPMHistoryResponse) paramObject2;
            List<DPMApplication> newApplications = response.applications;
            // An empty page leaves rows loaded earlier in place. The empty view appears only when
            // page 1 comes back empty.
            if (newApplications.isEmpty()) {
                if (page == 1) {
                    this.historyContent.setVisibility(View.GONE);
                    this.emptyMessageBlock.setVisibility(View.VISIBLE);
                    showEmptyView(context, R.id.s_dmp_history_empty_img, R.drawable.empty_dpm_history, R.id.s_dmp_history_empty_txt1, context.getString(R.string.file_application_empty_message), -1, "");
                }
            } else {

                this.historyContent.setVisibility(View.VISIBLE);
                this.emptyMessageBlock.setVisibility(View.GONE);
                applications.addAll(newApplications);
            }

            // placeholder row that lets the adapter request the next page
            if (response.hasNext) {
                DPMApplication item = new DPMApplication();
                item.type = "LoadMore";
                applications.add(item);
            }
            // Hands the whole list to the adapter again and redraws every row, since rows were
            // both removed and added.
            adapter.setItems(applications);
            adapter.notifyDataSetChanged();

        }
        setLoading(false);
    }

}
