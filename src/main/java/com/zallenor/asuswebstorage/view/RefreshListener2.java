/*
 * A callback interface with a single onRefresh method; MessageCenterFragment implements it with a
 * lambda that reruns reloadData.
 */
package com.zallenor.asuswebstorage.view;

public interface RefreshListener2 {
	void onRefresh();
}
