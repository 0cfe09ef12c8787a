package com.zallenor.asuswebstorage.view.folder;

/**
 * The object from HiltFragment.generatedComponent() is cast to this type, so it must implement it.
 */
public interface FragmentInjector {
    void inject(FilePreviewFragment fragment);
}
