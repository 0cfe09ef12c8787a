/*
 * Four named file filter modes; the enum holds only these constants and has no fields or behavior.
 */
package com.zallenor.asuswebstorage.utility;

public enum FileFilterMode {
    ALL,
    FROM_NOW,
    ALL_NOT_VIDEO,
    FROM_NOW_NOT_VIDEO
}
