/*
 * Parameterless callback that asks its implementer to refresh.
 */
package com.zallenor.asuswebstorage.view;

public interface OnRefreshListener {

    void onRefresh();
}
