/*
 * Listener interface with one method that receives the MenuItem that was selected.
 */
package com.zallenor.asuswebstorage.view;

import android.view.MenuItem;

public interface MenuSelectListener {
    public void onMenuSelected(MenuItem item);
}
