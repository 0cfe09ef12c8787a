/*
 * Supplies the FilePreviewViewModel class name as a string key; get() delegates to the static
 * getKey(), which fails through Dagger Preconditions on null.
 */
package com.zallenor.asuswebstorage.viewmodel;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FilePreviewViewModelKeyProvider implements Provider<String> {
  @Override
  public String get() {
    return getKey();
  }

  public static String getKey() {
    return Preconditions.checkNotNullFromProvides(FilePreviewViewModelClassName.getClassName());
  }
}
