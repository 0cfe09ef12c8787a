package com.zallenor.asuswebstorage.viewmodel;

import com.zallenor.asuswebstorage.preview.FilePreviewRepository;

public final class FilePreviewViewModelInjector {
  public static void injectCallback(FilePreviewViewModel instance, FilePreviewRepository callback) {
    // Writes the field directly, so repository must not be private.
    instance.repository = callback;
  }
}
