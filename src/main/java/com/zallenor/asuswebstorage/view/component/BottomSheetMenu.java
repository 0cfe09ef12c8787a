/*
 * Builds and controls two Material bottom sheets for file actions: a grid menu sheet and a page
 * sheet for the selected entry. showMenuSheet and showPageSheet only construct their dialogs; the
 * matching show...IfHidden method displays them, and the hide and query methods need the dialog to
 * be built already. A click in either sheet passes the tapped entry's icon resource and position,
 * together with the current selectedItem, to the inherited onMenuItemClick, then dismisses that
 * sheet. setSelectedItem must run before showPageSheet, which reads the entry's name, icon, star
 * flag and file id.
 */
package com.zallenor.asuswebstorage.view.component;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.ShareKey;
import com.zallenor.asuswebstorage.model.MenuEntry;
import com.zallenor.asuswebstorage.view.adapter.BottomSheetAdapter;
import com.zallenor.asuswebstorage.view.adapter.MenuListAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

public class BottomSheetMenu extends FileItemActions {
    /**
     * Each show... call creates a new dialog. Both fields are null until then, so the hide, query
     * and IfHidden methods throw NullPointerException if they run first.
     */
    private BottomSheetDialog menuDialog;
    private BottomSheetDialog pageDialog;
    /**
     * Read when an item is clicked, not when the sheet was built, so changing it while a sheet is
     * open changes which entry the action receives.
     */
    private FileEntry selectedItem;

    private BottomSheetAdapter gridAdapter;
    private RecyclerView menuRecycler;
    private MenuListAdapter listAdapter;

    public BottomSheetMenu(Context context) {
        super(context);
    }

    private void setupGridView(View sheetView, final List<MenuEntry> items) {
        RecyclerView recyclerView = sheetView.findViewById(R.id.rv_bottom_sheet_item_list);
        gridAdapter = new BottomSheetAdapter(R.layout.item_fab_bottom_sheet,items);
        // Three columns; for example, seven entries lay out as rows of 3, 3 and 1.
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(gridAdapter);
        gridAdapter.setOnItemClickListener((view, position) -> onGridItemClick(items, view, position));
    }

    private void setupListView(View sheetView, final List<MenuEntry> items, boolean isStar, boolean isOffline) {
        menuRecycler = sheetView.findViewById(R.id.listMenuBottomSheetPageView);
        listAdapter = new MenuListAdapter(context, R.layout.item_menu_bottom_sheet_list, items, isStar, isOffline);
        LinearLayoutManager menuLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        menuLayoutManager.setAutoMeasureEnabled(true);
        menuRecycler.setLayoutManager(menuLayoutManager);
        menuRecycler.setHasFixedSize(true);
        menuRecycler.setFocusable(false);
        menuRecycler.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener(new MenuListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The entry's icon resource, not its text, is handed on to onMenuItemClick along
                // with the list position.
                int resId = items.get(position).iconRes;
                onMenuItemClick(selectedItem, resId, position);
                pageDialog.dismiss();
            }
        });
    }

    private void onGridItemClick(List<MenuEntry> items, View view, int position) {
        int resId = items.get(position).iconRes;
        onMenuItemClick(selectedItem, resId, position);
        menuDialog.dismiss();
    }

    public void hideMenuSheet() {
        if (menuDialog.isShowing()){
            menuDialog.dismiss();
        }
    }

    public void hidePageSheet() {
        if (pageDialog.isShowing()) {
            pageDialog.dismiss();
        }
    }

    public FileEntry getSelectedItem() {
        return selectedItem;
    }

    public boolean isPageSheetShowing() {
        return pageDialog.isShowing();
    }

    public void showMenuSheet(final List<MenuEntry> items) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The full screen height in pixels becomes the peek height, so the menu sheet opens
        // showing its whole content up to the screen height.
        int height = metrics.heightPixels;
        View sheetView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_menu_bottom_sheet, null, false);
        sheetView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        menuDialog = new BottomSheetDialog(context);
        menuDialog.setContentView(sheetView);
        // setContentView wraps the inflated view in the dialog's sheet container, and that parent
        // is what BottomSheetBehavior and the gravity change act on.
        View par = (View) sheetView.getParent();
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(par);
        sheetView.measure(0, 0);
        behavior.setPeekHeight(height);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) par.getLayoutParams();
        // Anchors the sheet container to the top of the coordinator, centred horizontally.
        layoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        par.setLayoutParams(layoutParams);
        // The dialog is built but not shown; callers display it with showMenuSheetIfHidden.
        setupGridView(sheetView, items);
    }

    public void setSelectedItem(FileEntry selectedItem) {
        this.selectedItem = selectedItem;
    }

    public void showPageSheet(final List<MenuEntry> items) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        View sheetView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_menu_bottom_sheet_page, null, false);
        TextView itemTitle = sheetView.findViewById(R.id.listMenuBottomSheetItemTitle);
        ImageView imageView = sheetView.findViewById(R.id.listMenuBottomSheetItemImg);
        boolean isOffline;
        int resIcon;
        // A share collection's displayName is parsed as a ShareKey. Its path, when not null,
        // becomes the title rendered as HTML, and a folder icon replaces the entry's own icon.
        if (selectedItem.isShareCollection()) {
            ShareKey shareKey = new ShareKey(selectedItem.displayName);
            String title = shareKey.getPath();

            String showTitle = (title == null) ? selectedItem.displayName : title;
            itemTitle.setText(Html.fromHtml(showTitle), TextView.BufferType.SPANNABLE);
            resIcon = R.drawable.icon_folder;
        } else {
            itemTitle.setText(selectedItem.displayName);
            resIcon = selectedItem.iconRes;
        }
        imageView.setImageResource(resIcon);
        sheetView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pageDialog = new BottomSheetDialog(context);
        pageDialog.setContentView(sheetView);
        View par = (View) sheetView.getParent();
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(par);
        sheetView.measure(0, 0);
        // Integer math evaluates (height * 1) / 2, so 1920 px gives a 960 px peek and the page
        // sheet opens at half the screen height.
        behavior.setPeekHeight(height * 1/2);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) par.getLayoutParams();
        layoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        par.setLayoutParams(layoutParams);

        // The entry counts as offline when the app-wide file cache holds a value under its file
        // id.
        isOffline = (ASUSWebstorage.fileCache.get(selectedItem.fileId) != null);
        setupListView(sheetView, items, selectedItem.starred, isOffline);
    }

    /**
     * Requires showMenuSheet to have built menuDialog; calling this while the sheet is visible
     * does nothing.
     */
    public void showMenuSheetIfHidden() {
        if (!menuDialog.isShowing()){
            menuDialog.show();
        }
    }

    public void showPageSheetIfHidden() {
        if (!pageDialog.isShowing()) {
            pageDialog.show();
        }
    }
}
