/*
 * Holds one queued transfer's config, name, selection flag, retry count, byte size (starting at
 * -1) and auth record.
 */
package com.zallenor.asuswebstorage.model;

import com.zallenor.asuswebstorage.data.records.AuthInfo;

import net.obmevia.aws.api.ApiConfig;

public class TransferTask {
	public ApiConfig apiConfig;
	public String name;
	public boolean selected = false;
	public int retryCount = 0;
	public long byteSize = -1;
	public AuthInfo kind;
}
