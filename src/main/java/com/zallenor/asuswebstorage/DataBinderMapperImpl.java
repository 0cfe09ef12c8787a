/*
 * Maps layout resource ids to data-binding classes, checking each inflated root's tag before
 * building a binding. The layoutIds table turns a layout id into a case number 1 to 10, and
 * getDataBinder picks the binding class for that case; an unknown layout gives null.
 * fragment_file_preview also has a landscape root tag, which binds to
 * FragmentFilePreviewBindingAltImpl. getLayoutId runs the reverse lookup from tag to layout id
 * through layoutTags, which the second static block builds from layoutIds and LAYOUT_NAMES.
 */
package com.zallenor.asuswebstorage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.databinding.ActivityFilePreviewBindingImpl;
import com.zallenor.asuswebstorage.databinding.ActivityIab2BindingImpl;
import com.zallenor.asuswebstorage.databinding.ActivityMailVerifyBindingImpl;
import com.zallenor.asuswebstorage.databinding.ActivitySettingUploadBindingImpl;
import com.zallenor.asuswebstorage.databinding.ActivityThemeBindingImpl;
import com.zallenor.asuswebstorage.databinding.AutoUploadTimeBindingImpl;
import com.zallenor.asuswebstorage.databinding.CameraUploadBindingImpl;
import com.zallenor.asuswebstorage.databinding.FragmentFilePreviewBindingAltImpl;
import com.zallenor.asuswebstorage.databinding.FragmentFilePreviewBindingImpl;
import com.zallenor.asuswebstorage.databinding.OptimizedBindingImpl;
import com.zallenor.asuswebstorage.databinding.PdfBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Capacity 10, one entry per layout; a missing key reads as 0, which getDataBinder treats as
     * not handled.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(10);
    /** Layout names by case number - 1, as they appear in the root tags. */
    private static final String[] LAYOUT_NAMES = {"activity_file_preview", "activity_iab2",
            "activity_mail_verify", "activity_setting_upload", "activity_theme",
            "dialog_select_auto_upload_time", "fragment_file_preview", "item_auto_upload_progress",
            "item_iab_product2", "item_pdf"};
    static {
        // Numbers start at 1 so that 0 can mean absent, and LAYOUT_NAMES[n - 1] must name the
        // layout given number n.
        layoutIds.put(R.layout.activity_file_preview, 1);
                layoutIds.put(R.layout.activity_iab2, 2);
                layoutIds.put(R.layout.activity_mail_verify, 3);
                layoutIds.put(R.layout.activity_setting_upload, 4);
                layoutIds.put(R.layout.activity_theme, 5);
                layoutIds.put(R.layout.dialog_select_auto_upload_time, 6);
                layoutIds.put(R.layout.fragment_file_preview, 7);
                layoutIds.put(R.layout.item_auto_upload_progress, 8);
                layoutIds.put(R.layout.item_iab_product2, 9);
                layoutIds.put(R.layout.item_pdf, 10);
            }
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Size 1: the only dependency is the data-binding library's base-adapters mapper.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Example: R.layout.item_pdf gives 10, so case 10 runs; an id not in the table gives 0 and
        // falls through to return null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // Without a tag the layout variant cannot be matched, so an untagged root of a known
            // layout is an error rather than a null result.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1:
                // The tag must be the layout folder and name followed by _0; any other tag on a
                // root of this layout throws.
                if ("layout/activity_file_preview_0".equals(tag)) {
                    return new ActivityFilePreviewBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_file_preview is invalid. Received: " + tag);
                case  2:
                if ("layout/activity_iab2_0".equals(tag)) {
                    return new ActivityIab2BindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_iab2 is invalid. Received: " + tag);
                case  3:
                if ("layout/activity_mail_verify_0".equals(tag)) {
                    return new ActivityMailVerifyBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_mail_verify is invalid. Received: " + tag);
                case  4:
                if ("layout/activity_setting_upload_0".equals(tag)) {
                    return new ActivitySettingUploadBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_setting_upload is invalid. Received: " + tag);
                case  5:
                if ("layout/activity_theme_0".equals(tag)) {
                    return new ActivityThemeBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_theme is invalid. Received: " + tag);
                case  6:
                if ("layout/dialog_select_auto_upload_time_0".equals(tag)) {
                    return new AutoUploadTimeBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_select_auto_upload_time is invalid. Received: " + tag);
                case  7:
                // The landscape tag is checked first; both tags share one layout id and differ
                // only in binding class.
                if ("layout-land/fragment_file_preview_0".equals(tag)) {
                    return new FragmentFilePreviewBindingAltImpl(bindingComponent, view);
                }
                if ("layout/fragment_file_preview_0".equals(tag)) {
                    return new FragmentFilePreviewBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_file_preview is invalid. Received: " + tag);
                case  8:
                if ("layout/item_auto_upload_progress_0".equals(tag)) {
                    return new CameraUploadBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_auto_upload_progress is invalid. Received: " + tag);
                case  9:
                if ("layout/item_iab_product2_0".equals(tag)) {
                    return new OptimizedBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_iab_product2 is invalid. Received: " + tag);
                case  10:
                if ("layout/item_pdf_0".equals(tag)) {
                    return new PdfBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_pdf is invalid. Received: " + tag);
            }
        }
        // Null tells the caller this mapper has no binding for the id.
        return null;
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array gives null.
        if(views == null || views.length == 0) {
            return null;
        }
        // Only the first view's tag is checked, and only for known layouts; every path then
        // returns null.
        if(layoutIds.get(layoutId) > 0) {
            if(views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
    @Override
    public int getLayoutId(String tag) {
        // The inverse of the tag check above: a root tag such as "layout/item_pdf_0" names its layout.
        Integer layoutId = tag == null ? null : layoutTags.get(tag);
        return layoutId == null ? 0 : layoutId;
    }
    /**
     * Capacity 11: ten portrait tags from the loop plus the landscape fragment tag. Static
     * initializers run in textual order, so layoutIds is already filled when the block below reads
     * it.
     */
    private static final HashMap<String, Integer> layoutTags = new HashMap<String, Integer>(11);
    static {
        for (int i = 0; i < layoutIds.size(); i++) {
            int id = layoutIds.keyAt(i);
            // Example: for item_pdf valueAt gives 10, LAYOUT_NAMES[9] is item_pdf, and the key
            // becomes layout/item_pdf_0.
            layoutTags.put("layout/" + LAYOUT_NAMES[layoutIds.valueAt(i) - 1] + "_0", id);
        }
        // Added separately because the loop builds only layout/ tags; both fragment tags map to
        // the same id.
        layoutTags.put("layout-land/fragment_file_preview_0", R.layout.fragment_file_preview);
    }
    @Override
    public String convertBrIdToString(int localId) {
        // These layouts declare no variables, so the only BR id is 0, "_all".
        return localId == 0 ? "_all" : null;
    }
}
