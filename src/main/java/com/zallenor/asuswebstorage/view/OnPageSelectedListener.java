/*
 * Callback that receives the index of a newly selected page.
 */
package com.zallenor.asuswebstorage.view;

public interface OnPageSelectedListener {

    void onPageSelected(int position);
}
