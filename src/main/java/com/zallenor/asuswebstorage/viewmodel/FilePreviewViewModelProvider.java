package com.zallenor.asuswebstorage.viewmodel;

public final class FilePreviewViewModelProvider implements f.a.a {
  /**
   * Builds a new instance on every call, with no arguments.
   */
  public static FilePreviewViewModel create() {
    return new FilePreviewViewModel();
  }
}
