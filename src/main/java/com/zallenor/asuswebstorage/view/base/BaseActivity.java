/*
 * Base activity that, once a layout is set, overlays a watermark with the signed-in account's user
 * id when the watermark setting is on.
 */
package com.zallenor.asuswebstorage.view.base;

import androidx.appcompat.app.AppCompatActivity;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.utility.WatermarkHelper;

import net.obmevia.aws.api.ApiConfig;

/**
 * 這類別不需要給 Launcher 用. 只是個 Base class.
 * 用來統一在這裡攔截.
 * */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        if(ConfigResources.isWatermarkEnabled(this)) {

            final ApiConfig apiConfig = ASUSWebstorage.getApiConfig("0");
            // No watermark is drawn when there is no config or when the user id is null or empty.
            if(apiConfig != null && apiConfig.userid != null && !apiConfig.userid.isEmpty()) {
                final String account = apiConfig.userid;
                WatermarkHelper.getInstance().showWatermark(this, account);
            }
        }
    }
}
