/*
 * Builds a new FilePreviewViewModel on every get() call through the static create(), keeping no
 * instance.
 */
package com.zallenor.asuswebstorage.viewmodel;

import javax.inject.Provider;

public final class FilePreviewViewModelProvider implements Provider<FilePreviewViewModel> {
  @Override
  public FilePreviewViewModel get() {
    return create();
  }

  public static FilePreviewViewModel create() {
    return new FilePreviewViewModel();
  }
}
