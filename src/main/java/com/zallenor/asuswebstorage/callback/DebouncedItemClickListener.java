/*
 * Item-click listener that drops clicks arriving within 500 ms of the previous one and passes the
 * rest to onDebouncedItemClick, which subclasses implement.
 */
package com.zallenor.asuswebstorage.callback;

import android.view.View;
import android.widget.AdapterView;

import com.zallenor.asuswebstorage.utility.Logger;

public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {
    private static final String TAG = DebouncedItemClickListener.class.getSimpleName();

    private static final long MINIMUM_DELAY = 500L;
    private long lastClickTime;

    /**
     * Marked final so subclasses cannot skip the time check.
     */
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        long delta = System.currentTimeMillis() - lastClickTime;
        // The time is updated even for ignored clicks, so a steady stream of clicks less than 500
        // ms apart is ignored in full.
        lastClickTime = System.currentTimeMillis();

        if (delta < MINIMUM_DELAY) {
            Logger.debug(true, TAG, "onClick Clicked too quickly: ignored", null);
            return;
        }

        onDebouncedItemClick(adapterView, view, i, id);
    }

    public abstract void onDebouncedItemClick(AdapterView<?> adapterView, View view, int i, long id);
}
