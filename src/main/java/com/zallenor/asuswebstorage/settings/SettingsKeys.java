/*
 * The password key is a fixed prefix plus the package name, read when the class loads.
 */
package com.zallenor.asuswebstorage.settings;

import com.zallenor.asuswebstorage.ASUSWebstorage;

public class SettingsKeys {

    public final static String passwordKey =
            "aws_setting_pwd_key" + ASUSWebstorage.appContext.getPackageName();
}
