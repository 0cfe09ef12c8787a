/*
 * Returns the fully qualified FilePreviewViewModel class name as a constant string.
 */
package com.zallenor.asuswebstorage.viewmodel;

public final class FilePreviewViewModelClassName {
  public static String getClassName() {
    return "com.zallenor.asuswebstorage.viewmodel.FilePreviewViewModel";
  }
}
