package com.zallenor.asuswebstorage.viewmodel;

public final class FilePreviewViewModelKeyProvider implements f.a.a {
  public static String getKey() {
    // Changing the class name string also changes this key.
    return e.b.b_2.c(FilePreviewViewModelClassName.getClassName());
  }
}
