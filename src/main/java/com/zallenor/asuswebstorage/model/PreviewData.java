/*
 * Immutable pair of a preview URL and its MIME type, set once in the constructor and read through
 * two getters.
 */
package com.zallenor.asuswebstorage.model;

public final class PreviewData {

  private final String previewUrl;
  private final String mimeType;

  public PreviewData(String previewUrl, String mimeType) {
    this.previewUrl = previewUrl;
    this.mimeType = mimeType;
  }

  public final String getMimeType() {
    return this.mimeType;
  }

  public final String getPreviewUrl() {
    return this.previewUrl;
  }
}
