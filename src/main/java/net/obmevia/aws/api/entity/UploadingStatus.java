/*
 * A single static flag shared by the whole process; it starts false.
 */
package net.obmevia.aws.api.entity;

/** Whether an upload is running (kept by the Uploader). */
public class UploadingStatus {
    public static boolean isUploading;
}
