/*
 * Callback pair reporting whether an Intent was selected or canceled.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Intent;

public interface IntentSelectionListener {
    void onIntentSelected(Intent intent);
    void onIntentCanceled(Intent intent);
}
