/*
 * Adds nothing to TouchImageView; its two constructors let it be created in code or inflated from
 * XML with attributes, so layouts can name this class.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zallenor.asuswebstorage.view.component.TouchImageView;

/**
 * The zoomable image of the preview layouts (fragment_file_preview, item_pdf).
 */
public class ZoomView extends TouchImageView {

    public ZoomView(Context context) {
        super(context);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
