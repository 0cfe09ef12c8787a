package com.zallenor.asuswebstorage.view.component;

/**
 * Implemented by the object returned from HiltInjectActivity.generatedComponent(), which casts to this type and
 * calls inject at most once per activity.
 */
public interface FilePreviewInjector {
    void inject(FilePreviewActivity activity);
}
