/*
 * Callback that is handed an ApiConfig object.
 */
package com.zallenor.asuswebstorage.callback;

import net.obmevia.aws.api.ApiConfig;

public interface ApiConfigCallback {
	void onApiConfig(ApiConfig apiConfig);
}
