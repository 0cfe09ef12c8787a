/*
 * Shows a FilePreviewFragment inside the activity_file_preview layout, handing the launching
 * intent's extras to it as its arguments. The fragment is added only on first creation; after
 * recreation the fragment manager brings back the existing one.
 */
package com.zallenor.asuswebstorage.view.component;

import android.os.Bundle;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.databinding.ActivityFilePreviewBinding;
import com.zallenor.asuswebstorage.view.folder.FilePreviewFragment;

/**
 * Hosts FilePreviewFragment for the entry at ASUSWebstorage.lastOpenedIndex of activeTasks. The
 * intent's extras (nowBrowseType) become the fragment's arguments.
 */
public class FilePreviewActivity extends HiltInjectActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityFilePreviewBinding binding = ActivityFilePreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // On recreation the fragment and its arguments are restored by the fragment manager, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // A copy of the extras, or an empty bundle when there are none, so the fragment always
            // gets non-null arguments.
            Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            FilePreviewFragment fragment = new FilePreviewFragment();
            fragment.setArguments(arguments);
            // replace rather than add, so the fragment container R.id.fragment never holds more
            // than this one.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
        }
    }
}
