/*
 * Single-method callback that hands an Intent to its implementer.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Intent;

public interface IntentResultListener {

    void onResult(Intent intent);
}
